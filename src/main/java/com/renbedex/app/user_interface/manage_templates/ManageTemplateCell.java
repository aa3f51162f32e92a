/*
 * Draws one swipeable row for a template: name, fitted signer emails, last local update date and
 * time, and a coloured category label. Dragging the front layer left reveals up to two buttons,
 * trash when the template is cached and download or refresh when it is the user's own and the
 * device is connected. Touch events move the layer, and on release it snaps open or closed around
 * half the menu width. The isMenuShowing flag is shared by the animations, the touch handler,
 * click handling and a network-change receiver that is registered only while the cell is attached.
 * Button clicks go to a weakly held listener and are logged to analytics.
 */
package com.renbedex.app.user_interface.manage_templates;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ManageTemplateCell extends FrameLayout implements View.OnClickListener {

  // /////////////////////////////////////////////////////////////////////////
  // Constants
  // /////////////////////////////////////////////////////////////////////////
  public enum Button {
    TRASH,
    DOWNLOAD,
    REFRESH,
    NONE;

    public String getIcon() {
      switch (this) {
        case TRASH:
          return "q";
        case DOWNLOAD:
          return "I";
        case REFRESH:
          return "n";
        default:
          return "";
      }
    }
  }

  private enum TouchMode {
    NONE,
    TAP,
    MOVE
  }

  /**
   * Fired from onClick with the cell itself, so the receiver can read the row's template through
   * getTemplate.
   */
  interface ManageTemplateCellListener {
    void manageTemplateCell_onTrashTemplateAction(ManageTemplateCell cell);
    void manageTemplateCell_onDownloadTemplateAction(ManageTemplateCell cell);
  }

  /**
   * Milliseconds, used both for sliding the front layer and for resizing the button views.
   */
  private final long ANIMATION_DURATION = 200;
  /**
   * Finger travel in dp below which a touch still counts as a tap; it is converted to pixels on
   * every move event.
   */
  private final float MAX_DISTANCE_FOR_TAP_DP = 15;

  // /////////////////////////////////////////////////////////////////////////
  // Instance Variables
  // /////////////////////////////////////////////////////////////////////////
  private Boolean isMenuShowing = false;
  private BroadcastReceiver networkChangeListener = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Reopening recomputes the menu width, since canDownload depends on connectivity. For
      // example, going offline with a template that is the user's own but not cached shrinks the
      // width from 70 to 0 dp, so the layer slides back to 0 and isMenuShowing becomes false.
      if (isMenuShowing != null && isMenuShowing) {
        openMenuAnimated(true, null);
      }
    }
  };
  private WeakReference<ManageTemplateCellListener> listener;

  private Template template;

  private LinearLayout frontLayer;
  private LinearLayout dateTimeBlock;
  private TextView trashTextView;
  private TextView downloadTextView;
  private TextView templateNameTextView;
  private TextView templateFilterTextView;
  private TextView templateEmailsTextView;
  private TextView templateCachedDateTextView;
  private TextView templateCachedTimeTextView;
  private View templateFilterView;


  private Typeface eslFont;
  private Typeface roboto;

  // Touches
  private TouchMode touchMode = TouchMode.NONE;

  @Nullable
  private Point initialTouch;
  /**
   * The front layer's translation at ACTION_DOWN; the drag adds the finger's horizontal offset to
   * it, so a drag that starts on an open row continues from the open position.
   */
  private float initialTranslationX = 0;

  // /////////////////////////////////////////////////////////////////////////
  // Instance creation
  // /////////////////////////////////////////////////////////////////////////

  public ManageTemplateCell(@NonNull Context context) {
    // This constructor and the attribute-set constructors leave both fonts null, so setupUI keeps
    // whatever fonts the layout defines.
    super(context);
    initialize(context);
  }

  public ManageTemplateCell(@NonNull Context context, Typeface eslFont, Typeface roboto) {
    super(context);
    this.eslFont = eslFont;
    this.roboto = roboto;

    initialize(context);
  }

  public ManageTemplateCell(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public ManageTemplateCell(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ManageTemplateCell(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initialize(context);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Refits the signer emails on each layout pass, because how much text fits depends on the
    // view's laid-out size.
    if (template != null) {
      String emailText = Util.getStringThatFitsView(templateEmailsTextView, template.getSignerEmails(), 0);
      templateEmailsTextView.setText(emailText);
    }
  }

  // /////////////////////////////////////////////////////////////////////////
  // Life cycle
  // /////////////////////////////////////////////////////////////////////////
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // The receiver is registered only while the cell is attached and is removed in
    // onDetachedFromWindow, so detached cells stop reacting to network changes.
    LocalBroadcastManager.getInstance(getContext())
        .registerReceiver(networkChangeListener,
            new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkChangeListener);
  }

  // /////////////////////////////////////////////////////////////////////////
  // Getters / Setters
  // /////////////////////////////////////////////////////////////////////////

  public void setListener(ManageTemplateCellListener listener) {
    this.listener = new WeakReference<>(listener);
  }

  public void setTemplate(Template template) {
    this.template = template;
    updateForTemplate(template);
  }

  public Template getTemplate() {
    return template;
  }

  // /////////////////////////////////////////////////////////////////////////
  // View Stuff
  // /////////////////////////////////////////////////////////////////////////

  private void initialize(Context context) {
    // In a layout editor preview nothing is inflated or set up, and every view field stays null.
    if (isInEditMode()) {
      return;
    }

    getReferences(context);
    setupListeners();
    setupUI();
  }

  private void getReferences(Context context) {
    // Inflating with this as the root attaches the layout as children of the cell, so the ids are
    // looked up under the cell itself.
    View view = inflate(context, R.layout.cell_template_manage, this);

    //Layouts
    frontLayer = view.findViewById(R.id.manageTemplateCell_frontLayer);
    dateTimeBlock = view.findViewById(R.id.manageTemplateCell_dateTimeBlock);

    //TextViews
    downloadTextView = view.findViewById(R.id.manageTemplateCell_downloadTextView);
    trashTextView = view.findViewById(R.id.manageTemplateCell_deleteTextView);
    templateNameTextView = view.findViewById(R.id.manageTemplateCell_templateNameTextView);
    templateFilterTextView = view.findViewById(R.id.manageTemplateCell_templateFilterNameTextView);
    templateCachedDateTextView = view.findViewById(R.id.manageTemplateCell_dateTextView);
    templateCachedTimeTextView = view.findViewById(R.id.manageTemplateCell_timeTextView);
    templateEmailsTextView = view.findViewById(R.id.manageTemplateCell_emailsTextView);

    //Views
    templateFilterView = view.findViewById(R.id.manageTemplateCell_templateFilterView);

  }

  private void setupListeners() {
    // Buttons listeners
    downloadTextView.setOnClickListener(this);
    trashTextView.setOnClickListener(this);

    // Click to close menu
    frontLayer.setOnClickListener(this);
  }

  private void setupUI() {
    // Font styling
    if (eslFont != null) {
      downloadTextView.setTypeface(eslFont);
      trashTextView.setTypeface(eslFont);
    }

    if (roboto != null) {
      templateNameTextView.setTypeface(roboto);
      templateFilterTextView.setTypeface(roboto);
      templateEmailsTextView.setTypeface(roboto);
      templateCachedDateTextView.setTypeface(roboto);
      templateCachedTimeTextView.setTypeface(roboto);
    }
  }


  /**
   * The template must be non-null, because it is dereferenced without a check. This method also
   * runs from setTemplate on every bind.
   */
  public void updateForTemplate(Template template) {

    // Manage Template Name
    templateNameTextView.setText(template.getName());

    // Manage Emails
    String emailText = Util.getStringThatFitsView(templateEmailsTextView, template.getSignerEmails(), 0);
    templateEmailsTextView.setText(emailText);

    // Manage Date & Time
    if (template.getLastLocalUpdate() == null) {
      // With no local update, the date and time block is hidden with INVISIBLE, so it keeps its
      // layout space.
      dateTimeBlock.setVisibility(INVISIBLE);
    }
    else {
      dateTimeBlock.setVisibility(VISIBLE);

      Date lastUpdate = template.getLastLocalUpdate();
      if (lastUpdate != null) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

        String updateDateStr = dateFormat.format(lastUpdate);
        String updateTimeStr = timeFormat.format(lastUpdate);

        templateCachedDateTextView.setText(updateDateStr);
        templateCachedTimeTextView.setText(updateTimeStr);
      }
    }

    // Filter Manage
    int filterBackgroundColor = ContextCompat.getColor(getContext(), R.color.templates_all);
    String filterTextColor = getContext().getResources().getString(R.string.template_filter_all);

    if (template.isMine()){
      filterBackgroundColor = ContextCompat.getColor(getContext(), R.color.templates_mine);
      filterTextColor = getContext().getResources().getString(R.string.template_filter_mine);
    }

    if (template.isShared()){
      filterBackgroundColor = ContextCompat.getColor(getContext(), R.color.templates_shared);
      filterTextColor = getContext().getResources().getString(R.string.template_filter_shared);
    }

    // 3 Icons Stuff
    if (template.isCached()) {
      filterBackgroundColor = ContextCompat.getColor(getContext(), R.color.templates_offline);
      filterTextColor = getContext().getResources().getString(R.string.template_filter_offline);

      // For an already cached template, the download button shows the refresh icon instead of the
      // download one.
      downloadTextView.setText(Button.REFRESH.getIcon());
    }
    else {
      downloadTextView.setText(Button.DOWNLOAD.getIcon());
    }

    templateFilterView.setBackgroundColor(filterBackgroundColor);
    templateFilterTextView.setText(filterTextColor);

    // Not Animated
    manageMenuButtons(false, null);
  }

  /**
   * Adds 70 dp for each available button, giving 0, 70 or 140. Callers convert the result to
   * pixels. It follows the same rules as manageMenuButtons.
   */
  private float getCurrentMenuWidth() {
    float width = 0;

    if (canDelete()) {
      width += 70;
    }

    if (canDownload()) {
      width += 70;
    }

    return width;
  }

  public void snapFrontViewToItsPlaceAnimated(boolean animated, @Nullable Runnable completion) {
    // The threshold is half the menu width. With both buttons the menu is 140 dp, so a layer
    // dragged further left than -70 dp opens and anything less closes.
    if (frontLayer.getTranslationX() < -Util.convertDpToPixel(getCurrentMenuWidth() / 2f)) {
      openMenuAnimated(animated, completion);
    }
    else {
      closeMenuAnimated(animated, completion);
    }

    // Touch state is cleared whichever way the layer snaps, so the next gesture starts fresh.
    resetTouchProperties();
  }

  private void openMenuAnimated(boolean animated, @Nullable final Runnable completion) {
    // The open position is the menu width as a negative pixel translation, sliding the front layer
    // left to uncover the buttons.
    final float newTranslation = -Util.convertDpToPixel(getCurrentMenuWidth());

    final Runnable endAction = new Runnable() {
      @Override
      public void run() {
        frontLayer.setTranslationX(newTranslation);
        // When the menu width is zero the target is 0, so opening with no buttons counts as
        // closed.
        isMenuShowing = newTranslation != 0;

        if (completion != null) {
          completion.run();
        }
      }
    };

    // The animation is skipped when the layer is already at its target, so endAction runs at once
    // and isMenuShowing is never left null waiting for an animation that will not run.
    animated &= frontLayer.getTranslationX() != newTranslation;

    // The buttons are resized before the slide starts, with no completion; the caller's completion
    // is run only by the translation's endAction.
    manageMenuButtons(animated, null);

    if (animated) {
      // Stays null until withEndAction fires, which blocks front-layer clicks and network
      // reopening while the layer moves.
      isMenuShowing = null;
      frontLayer.animate().setDuration(ANIMATION_DURATION).translationX(newTranslation).withEndAction(endAction);
    }
    else {
      endAction.run();
    }
  }

  /**
   * Public so the adapter can close recycled cells without animation before rebinding them.
   */
  public void closeMenuAnimated(boolean animated, @Nullable final Runnable completion) {
    final float newTranslation = 0;
    final Runnable endAction = new Runnable() {
      @Override
      public void run() {
        frontLayer.setTranslationX(newTranslation);
        isMenuShowing = false;

        if (completion != null) {
          completion.run();
        }
      }
    };

    // Same shortcut as when opening: no animation if the layer is already at 0.
    animated &= frontLayer.getTranslationX() != newTranslation;

    if (animated) {
      isMenuShowing = null;
      frontLayer.animate().setDuration(ANIMATION_DURATION).translationX(newTranslation).withEndAction(endAction);
    }
    else {
      endAction.run();
    }
  }

  private void manageMenuButtons(boolean animated, @Nullable Runnable runnable) {
    // Trash appears only for cached templates, and download only for the user's own templates
    // while the device is connected. The download view's resize carries the completion.
    float trashWidth = canDelete() ? 70 : 0;
    float downloadWidth = canDownload() ? 70 : 0;

    ViewUtil.setViewWidthAnimated(trashTextView, trashWidth, animated, ANIMATION_DURATION, null);
    ViewUtil.setViewWidthAnimated(downloadTextView, downloadWidth, animated, ANIMATION_DURATION, runnable);
  }

  private boolean canDelete() {
    return template != null && template.isCached();
  }

  private boolean canDownload() {
    // Reads connectivity at each call, so the menu width can change between calls without the
    // template changing.
    return (template != null) && template.isMine() && Reachability.getSharedInstance().isConnected();
  }

  // /////////////////////////////////////////////////////////////////////////
  // Touch Handling
  // /////////////////////////////////////////////////////////////////////////
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Pixel distance from the ACTION_DOWN point to the current one, or 0 when no touch is
    // recorded; only ACTION_MOVE uses it.
    float distance = 0;

    if (initialTouch != null) {
      Point currentTouch = new Point((int) event.getX(), (int) event.getY());
      distance = Util.distanceBetweenPoints(initialTouch, currentTouch);
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        initialTouch = new Point((int) event.getX(), (int) event.getY());
        // Every gesture starts as a tap, and it becomes a drag only later in ACTION_MOVE.
        touchMode = TouchMode.TAP;
        initialTranslationX = frontLayer.getTranslationX();
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Only drags snap here; a plain tap leaves the front layer where it is.
        if (touchMode == TouchMode.MOVE) {
          snapFrontViewToItsPlaceAnimated(true, null);
        }
        resetTouchProperties();
        break;

      case MotionEvent.ACTION_MOVE:
        // A touch becomes a drag once it passes 15 dp and at least one button exists. It then
        // stays a drag until reset, even if the finger comes back near the start.
        if (distance > Util.convertDpToPixel(MAX_DISTANCE_FOR_TAP_DP) && getCurrentMenuWidth() > 0) {
          touchMode = TouchMode.MOVE;
        }

        if (touchMode == TouchMode.MOVE) {
          // Only horizontal motion counts. For example, a touch down at x=300 with the layer at 0,
          // moved to x=200, gives a translation of -100 px.
          float deltaX = (event.getX() - initialTouch.x);

          frontLayer.setTranslationX(initialTranslationX + deltaX);
          // Marked as in between while dragging, so clicks and network reopening are ignored.
          isMenuShowing = null;
        }

        break;

      default:
        // Any other action also snaps the layer and clears touch state.
        snapFrontViewToItsPlaceAnimated(true, null);
        resetTouchProperties();
    }

    // The result comes from FrameLayout's own handling of the event.
    return super.onTouchEvent(event);
  }

  /**
   * Public so the adapter can clear a recycled cell. initialTranslationX is left alone because the
   * next ACTION_DOWN overwrites it.
   */
  public void resetTouchProperties() {
    //resetting the data
    initialTouch = null;
    touchMode = TouchMode.NONE;
  }

  // /////////////////////////////////////////////////////////////////////////
  // OnClickListener Methods
  // /////////////////////////////////////////////////////////////////////////
  @Override
  public void onClick(View view) {

    // Dispatches on the id of one of the three views registered in setupListeners.
    switch (view.getId()) {
      case R.id.manageTemplateCell_deleteTextView:
        // The listener is notified only if it is set and still referenced, but the analytics event
        // is logged either way.
        if ((listener != null) && (listener.get() != null)) {
          listener.get().manageTemplateCell_onTrashTemplateAction(ManageTemplateCell.this);
        }
        AnalyticsTracker.logEvent(AnalyticsTracker.Event.TEMPLATES_REMOVE_DOWNLOADED_BUTTON);
        break;

      case R.id.manageTemplateCell_downloadTextView:
        if ((listener != null) && (listener.get() != null)) {
          listener.get().manageTemplateCell_onDownloadTemplateAction(ManageTemplateCell.this);
        }

        // Analytics tells a refresh from a first download by the template's cached state at the
        // time of the click.
        if (template != null && template.isCached()) {
          AnalyticsTracker.logEvent(AnalyticsTracker.Event.TEMPLATES_REFRESH_DOWNLOADED_BUTTON);

        }
        else {
          AnalyticsTracker.logEvent(AnalyticsTracker.Event.TEMPLATES_DOWNLOAD_BUTTON);
        }
        break;

      case R.id.manageTemplateCell_frontLayer:
        // Taps on the front layer are ignored while it is animating or being dragged.
        if (isMenuShowing == null) {
          return;
        }

        closeMenuAnimated(true, null);
        break;
    }
  }
}
