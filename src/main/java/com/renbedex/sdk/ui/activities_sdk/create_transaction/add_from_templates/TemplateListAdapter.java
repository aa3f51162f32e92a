/*
 * Shows a list of Template objects as rows, reusing recycled TemplateCell views where it can and
 * creating new ones where it cannot. Each bound cell gets its position, its template and this
 * adapter as its listener. Download and tap events from the cells are passed on, with this adapter
 * added, to a single listener that is held weakly.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.add_from_templates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbedex.sdk.datamodel.manage.Template;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*package*/ class TemplateListAdapter extends BaseAdapter implements TemplateCell.TemplateCellListener {

	/*package*/ interface TemplateListAdapterListener {
		void templateListAdapter_cellTapAction(int position, TemplateCell cell, TemplateListAdapter adapter);
		void templateListAdapter_downloadAction(int position, TemplateCell cell, TemplateListAdapter adapter);
	}
	
	private Context context;
	/**
	 * Backing list that getCount, getItem and getView read directly; setTemplates replaces the
	 * reference without copying it.
	 */
	private ArrayList<Template> templates;
	
	/*package*/ TemplateListAdapter(Context context, ArrayList<Template> templates) {
		super();
		this.context = context;
		this.templates = templates;
	}
	
	/**
	 * Only swaps the reference, so the list redraws only after notifyDataSetChanged is called on
	 * this adapter.
	 */
	public void setTemplates(ArrayList<Template> templates) {
		this.templates = templates;
	}
	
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
		// The row id is the position itself, so ids follow the list order and do not stay fixed
		// for a template when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled view of another type cannot be cast to TemplateCell, so it is replaced by a
		// fresh cell.
		if ((v == null) || ((v instanceof TemplateCell) == false)) {
			v = new TemplateCell(context);
		}
		TemplateCell cell = (TemplateCell)(v);
		
		// Listener and position are set on every bind because a recycled cell still holds the
		// values of the row it showed before.
		cell.setListener(this);
		cell.setPosition(position);
		cell.setTemplate(templates.get(position));
				
		return v;
	}
	
	/**
	 * Held weakly, so this adapter does not keep its listener alive; events are dropped if no
	 * listener was set or it has been collected.
	 */
	private WeakReference<TemplateListAdapterListener> listener;
	public void setListener(TemplateListAdapterListener l) {
		listener = new WeakReference<TemplateListAdapterListener>(l);
	}

	@Override
	public void templateCell_didSelectDownload(int position, TemplateCell cell) {
		if ((listener != null) && (listener.get() != null)) {
			listener.get().templateListAdapter_downloadAction(position, cell, this);
		}
	}

	@Override
	public void templateCell_didSelectTemplate(Template template, TemplateCell cell) {
		if ((listener != null) && (listener.get() != null)) {
			// The row index comes from the position stored on the cell in getView, not from the
			// template argument.
			listener.get().templateListAdapter_cellTapAction(cell.getPosition(), cell, this);
		}
	}
}
