/*
 * Backs a list of templates with swipeable rows, reusing recycled rows and resetting them before
 * binding each template. Fonts are loaded once and shared with every new row. Trash and download
 * actions from any row come back to this adapter, which passes them to a single listener if one is
 * still reachable.
 */
package com.renbedex.app.user_interface.manage_templates;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbedex.app.R;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.List;

public class ManageTemplateAdapter extends BaseAdapter implements ManageTemplateCell.ManageTemplateCellListener {

  private List<Template> templates;
  /**
   * Held weakly so the adapter does not keep the listener alive; both forwarding methods silently
   * drop the event once it is unset or has been collected.
   */
  private WeakReference<ManageTemplateCell.ManageTemplateCellListener> listener;
  private Context context;
  private Typeface eslFont;
  private Typeface robotoFont;

  // /////////////////////////////////////////////////////////////////////////
  // Instance creation
  // /////////////////////////////////////////////////////////////////////////
  public ManageTemplateAdapter(Context context, List<Template> templates) {
    this.context = context;
    this.templates = templates;
    // Loaded once per adapter and handed to every cell created in getView, instead of loading the
    // fonts again for each row.
    eslFont = Util.getFontFromResources(R.raw.ios_esl_font);
    robotoFont = Util.getFontFromResources(R.raw.roboto_regular);
  }

  // /////////////////////////////////////////////////////////////////////////
  // Getters / Setters
  // /////////////////////////////////////////////////////////////////////////

  public void setListener(ManageTemplateCell.ManageTemplateCellListener listener) {
    this.listener = new WeakReference<>(listener);
  }

  // /////////////////////////////////////////////////////////////////////////
  // BaseAdapter Methods
  // /////////////////////////////////////////////////////////////////////////
  @Override
  public int getCount() {
    return templates.size();
  }

  @Override
  public Object getItem(int position) {
    return templates.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The row position doubles as the id, so an id follows the position rather than the template.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Template template = templates.get(position);

    // A non-null convertView is a row this adapter built earlier, so the cast relies on the list
    // using only ManageTemplateCell rows.
    ManageTemplateCell cell = (ManageTemplateCell) convertView;
    if (convertView == null) {
      cell = new ManageTemplateCell(context, eslFont, robotoFont);
    }

    // A recycled cell can still be open or mid-drag from the row it showed before; closing it
    // without animation and clearing its touch state first keeps the new row from appearing
    // swiped.
    cell.closeMenuAnimated(false, null);
    cell.resetTouchProperties();
    // The cell reports to the adapter, which relays each event to whatever listener was given to
    // setListener.
    cell.setListener(this);
    // Binding last recomputes the name, emails, label and button widths for this row's template.
    cell.setTemplate(template);

    return cell;
  }

  // /////////////////////////////////////////////////////////////////////////
  // ManageTemplateCellListener Methods
  // /////////////////////////////////////////////////////////////////////////
  @Override
  public void manageTemplateCell_onTrashTemplateAction(ManageTemplateCell cell) {
    ManageTemplateCell.ManageTemplateCellListener target = (listener != null) ? listener.get() : null;
    if (target != null) {
      target.manageTemplateCell_onTrashTemplateAction(cell);
    }
  }

  @Override
  public void manageTemplateCell_onDownloadTemplateAction(ManageTemplateCell cell) {
    ManageTemplateCell.ManageTemplateCellListener target = (listener != null) ? listener.get() : null;
    if (target != null) {
      target.manageTemplateCell_onDownloadTemplateAction(cell);
    }
  }
}
