/*
 * Runs a sliding side panel that lists signer roles in an expandable list and, in the
 * SIGNERS_AND_FIELDS type, preparation form fields that the user can drag out onto the host's
 * page. The host supplies data through setRoles, which builds the SidePanelAdapter, and through
 * setCurrentRoleIndex and setPreparationFields, and it receives taps, drops and length conversions
 * through SidePanelViewListener. Every mode change passes through applyNewModeToPanel, which
 * slides the panel, then moves the detached menu button, and only then commits the new mode,
 * visibility and group expansion. Touches are first classified in onInterceptTouchEvent into a
 * TouchMode, and onTouchEvent then drags the panel or the field preview. The touch fields
 * (touchMode, initialTouchLocation, touchedView, currentDraggedField) live for one gesture and are
 * cleared by resetTouchProperties, while lastPanelMode carries the mode to restore after a field
 * drag.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.side_panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.R;
import com.renbedex.sdk.backend.datastore.system.UserPreparationField;
import com.renbedex.sdk.ui.custom_views_and_fragments.custom_widgets.AnimatedExpandableListView;
import com.renbedex.sdk.ui.models.Approval;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.ui.models.Role;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

/**
 * Acts as its own click, group click, child click, expand and collapse listener (wired in
 * setupListeners) and as the adapter's listener (wired in setRoles).
 */
@Keep
public class SidePanelView extends FrameLayout implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener, SidePanelAdapter.SidePanelAdapterListener {
    /**
     * Callbacks to the host; the host converts field lengths to pixels, judges whether a drop
     * position is acceptable and receives taps and drops.
     */
    @Keep
    public interface SidePanelViewListener {
        void sidePanelOnRoleTapped(SidePanelView view, Role role);

        void sidePanelOnUserPreparationFormFieldTapped(SidePanelView view, UserPreparationField field);

        /**
         * Called by updateSizeOfDraggedFieldLayout and updateSizeOfDashedLines to turn a field
         * type's standard width or height into the pixel length used for the dragged preview and
         * the guide dashes.
         */
        float sidePanel_getConvertedLengthForPreparationField(float length);

        /**
         * Asked on every move of a field drag, to show or hide the guide dashes, and again on
         * release; callers pass the preview's top-left corner in this view's coordinates, then its
         * width and height in the int slots.
         */
        boolean sidePanelIsFieldCoordinatesValid(UserPreparationField field, Point point, int i, int i2);

        /**
         * Called by reportReleaseOfDraggedField only after sidePanelIsFieldCoordinatesValid
         * returned true for the same point and size.
         */
        void sidePanelOnPreparationFormFieldReleased(UserPreparationField field, Point point, int i, int i2);

        /**
         * Used by onChildClick: fields that are not signature types may only be tapped when this
         * returns non-null.
         */
        @Nullable
        Approval sidePanel_getCurrentApproval(SidePanelView view);

        /**
         * Called on each ACTION_DOWN that reaches onInterceptTouchEvent, before any drag is
         * classified.
         */
        void sidePanel_userInteractionBegan(SidePanelView view);
    }

    /**
     * Each mode maps to a horizontal offset of the panel layout; onTouchEvent and
     * snapPanelToItsPlace also use these offsets as drag bounds and snap targets.
     */
    @Keep
    public enum PanelMode {
        DISMISSED,
        MINIMIZED,
        MAXIMIZED,
        GONE;

        /**
         * Converts dp to pixels on each call. DISMISSED and GONE share -258dp, so GONE differs
         * only by the alpha and visibility that applyNewModeToPanel sets; MINIMIZED sits 62dp to
         * the right of DISMISSED.
         */
        public float getTranslationX() {
            switch (this) {
                case DISMISSED:
                    return -Util.convertDpToPixel(258.0f);
                case MAXIMIZED:
                    return 0.0f;
                case MINIMIZED:
                    return -Util.convertDpToPixel(196.0f);
                case GONE:
                    return -Util.convertDpToPixel(258.0f);
                default:
                    return 0.0f;
            }
        }
    }

    /**
     * Chooses the list layout: with SIGNERS_ONLY the minimized panel keeps the roles group (0)
     * open, and with SIGNERS_AND_FIELDS it opens group 1 and collapses the roles group.
     */
    @Keep
    public enum PanelType {
        SIGNERS_ONLY,
        SIGNERS_AND_FIELDS
    }

    /**
     * Chooses which end of the dragged preview shows the field icon; draggedFieldModeForTouch sets
     * it from the half of the view the finger is in.
     */
    @Keep
    private enum DraggedFieldMode {
        LEFT_ICON_SHOWING,
        RIGHT_ICON_SHOWING
    }

    /**
     * Set while classifying a gesture in onInterceptTouchEvent, read in onTouchEvent, and returned
     * to NONE by resetTouchProperties.
     */
    @Keep
    private enum TouchMode {
        NONE,
        DRAGGING_SIDE_PANEL,
        DRAGGING_FORM_FIELD
    }

    /**
     * Duration in milliseconds of the panel slide, the panel fade and the detached menu button
     * slide.
     */
    private final long ANIMATION_DURATION;
    private AnimatedExpandableListView listView;
    private SidePanelViewListener listener;
    private TextView titleTextView;
    private Button menuButton;
    private Button menuButtonForModeDismissed;
    private TextView topMenuIconTextView;
    private TextView detachedMenuIconTextView;
    private FrameLayout detachedMenuButtonLayout;
    private LinearLayout draggedFieldLayout;
    private TextView draggedFieldLeftTextView;
    private TextView draggedFieldRightTextView;
    private View draggedFieldCenterView;
    private View verticalDashes;
    private View horizontalDashes;
    private View rootView;
    private LinearLayout sidePanel;
    private ArrayList<Role> roles;
    private ArrayList<UserPreparationField> preparationFields;
    private SidePanelAdapter sidePanelAdapter;
    private final long DRAGGED_FIELD_ANIMATION_DURATION;
    private final float maxDistanceForTapGestureInPixels;
    /**
     * Changes only in the final completion of applyNewModeToPanel, so during an animated change it
     * still holds the previous mode.
     */
    private PanelMode mode;
    /**
     * Saved just before a field drag dismisses the panel, and passed back to applyNewModeToPanel
     * when that drag ends.
     */
    private PanelMode lastPanelMode;
    private PanelType type;
    private DraggedFieldMode draggedFieldMode;
    /**
     * A NOT_DETERMINED placeholder whenever no field is being dragged; it is replaced by the
     * touched cell's field when a drag starts.
     */
    private UserPreparationField currentDraggedField;
    @Nullable
    private Point initialTouchLocation;
    @Nullable
    private Integer currentRoleIndex;
    private TouchMode touchMode;
    @Nullable
    private View touchedView;

    /**
     * All four constructors assign the same defaults before initialize, because initialize at once
     * runs a non-animated mode change that writes mode and reads type and the adapter.
     */
    public SidePanelView(Context context) {
        super(context);
        this.ANIMATION_DURATION = 150;
        this.DRAGGED_FIELD_ANIMATION_DURATION = 300;
        this.maxDistanceForTapGestureInPixels = 20;
        this.mode = PanelMode.MAXIMIZED;
        this.lastPanelMode = this.mode;
        this.type = PanelType.SIGNERS_ONLY;
        this.draggedFieldMode = DraggedFieldMode.RIGHT_ICON_SHOWING;
        // Placeholder so currentDraggedField is non-null before any drag; resetTouchProperties
        // puts back an equal placeholder.
        this.currentDraggedField = new UserPreparationField(Field.FieldType.NOT_DETERMINED, "");
        this.touchMode = TouchMode.NONE;
        initialize(context);
    }

    public SidePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ANIMATION_DURATION = 150;
        this.DRAGGED_FIELD_ANIMATION_DURATION = 300;
        this.maxDistanceForTapGestureInPixels = 20;
        this.mode = PanelMode.MAXIMIZED;
        this.lastPanelMode = this.mode;
        this.type = PanelType.SIGNERS_ONLY;
        this.draggedFieldMode = DraggedFieldMode.RIGHT_ICON_SHOWING;
        this.currentDraggedField = new UserPreparationField(Field.FieldType.NOT_DETERMINED, "");
        this.touchMode = TouchMode.NONE;
        initialize(context);
    }

    public SidePanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.ANIMATION_DURATION = 150;
        this.DRAGGED_FIELD_ANIMATION_DURATION = 300;
        this.maxDistanceForTapGestureInPixels = 20;
        this.mode = PanelMode.MAXIMIZED;
        this.lastPanelMode = this.mode;
        this.type = PanelType.SIGNERS_ONLY;
        this.draggedFieldMode = DraggedFieldMode.RIGHT_ICON_SHOWING;
        this.currentDraggedField = new UserPreparationField(Field.FieldType.NOT_DETERMINED, "");
        this.touchMode = TouchMode.NONE;
        initialize(context);
    }

    @TargetApi(21)
    public SidePanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.ANIMATION_DURATION = 150;
        this.DRAGGED_FIELD_ANIMATION_DURATION = 300;
        this.maxDistanceForTapGestureInPixels = 20;
        this.mode = PanelMode.MAXIMIZED;
        this.lastPanelMode = this.mode;
        this.type = PanelType.SIGNERS_ONLY;
        this.draggedFieldMode = DraggedFieldMode.RIGHT_ICON_SHOWING;
        this.currentDraggedField = new UserPreparationField(Field.FieldType.NOT_DETERMINED, "");
        this.touchMode = TouchMode.NONE;
        initialize(context);
    }

    /**
     * Delegates to applyNewModeToPanel with no completion; when animated, getMode returns the old
     * mode until the slide finishes.
     */
    public void setMode(PanelMode mode, boolean animated) {
        applyNewModeToPanel(mode, animated, null);
    }

    /**
     * If no adapter exists yet, the type is only stored; setRoles passes it to the adapter it
     * creates.
     */
    public void setType(PanelType type) {
        this.type = type;
        if (this.sidePanelAdapter != null) {
            this.sidePanelAdapter.setPanelType(type);
        }
    }

    /**
     * A null list is ignored and the previous roles and adapter stay. Each non-null call builds a
     * fresh adapter from the current type and currentRoleIndex, so values set earlier through
     * setType or setCurrentRoleIndex carry over.
     */
    public void setRoles(@Nullable ArrayList<Role> roles) {
        if (roles != null) {
            this.roles = roles;
            this.sidePanelAdapter = new SidePanelAdapter(getContext(), this.type, this.roles, this.currentRoleIndex);
            this.listView.setAdapter(this.sidePanelAdapter);
            this.sidePanelAdapter.setListener(this);
        }
    }

    /**
     * Clamps into 0..size-1; with 3 roles an index of 7 becomes 2 and -1 becomes 0. Null selects 0
     * when roles exist and otherwise leaves the old value; a non-null index with no roles clears
     * it to null. The roles must already be set for the index to be kept.
     */
    public void setCurrentRoleIndex(@Nullable Integer index) {
        if (index == null) {
            if (this.roles != null) {
                if (this.roles.size() > 0) {
                    this.currentRoleIndex = Integer.valueOf(0);
                }
            }
        } else if (this.roles != null && this.roles.size() > 0) {
            this.currentRoleIndex = Integer.valueOf(Math.min(Math.max(0, index.intValue()), this.roles.size() - 1));
        } else {
            this.currentRoleIndex = null;
        }
        if (this.sidePanelAdapter != null) {
            this.sidePanelAdapter.setCurrentRoleIndex(this.currentRoleIndex);
        }
    }

    /**
     * The list is stored even when no adapter exists; when one exists it is handed over and the
     * list is redrawn.
     */
    public void setPreparationFields(ArrayList<UserPreparationField> preparationFields) {
        this.preparationFields = preparationFields;
        if (this.sidePanelAdapter != null) {
            this.sidePanelAdapter.setPreparationFields(preparationFields);
            this.sidePanelAdapter.notifyDataSetChanged();
        }
    }

    public void setListener(SidePanelViewListener listener) {
        this.listener = listener;
    }

    public PanelMode getMode() {
        return this.mode;
    }

    /**
     * Reads the index from the adapter rather than from currentRoleIndex, so it reflects
     * switchToRole, which updates only the adapter.
     */
    @Nullable
    public Role getCurrentRole() {
        if (!(this.sidePanelAdapter == null || this.roles == null)) {
            Integer index = this.sidePanelAdapter.getCurrentRoleIndex();
            if (index != null) {
                return (Role) this.roles.get(index.intValue());
            }
        }
        return null;
    }

    /**
     * Skipped in the layout editor, where inflating and loading fonts is avoided. References must
     * be looked up before setupListeners and setupUI, which dereference those views.
     */
    private void initialize(Context context) {
        if (!isInEditMode()) {
            this.rootView = inflate(context, R.layout.view_side_panel, this);
            getReferences();
            setupListeners();
            setupUI();
            applyNewModeToPanel(PanelMode.MAXIMIZED, false, null);
        }
    }

    private void getReferences() {
        this.sidePanel = (LinearLayout) this.rootView.findViewById(R.id.SidePanel);
        this.titleTextView = (TextView) this.rootView.findViewById(R.id.SidePanel_titleTextView);
        this.topMenuIconTextView = (TextView) this.rootView.findViewById(R.id.SidePanel_topMenuIcon);
        this.detachedMenuIconTextView = (TextView) this.rootView.findViewById(R.id.SidePanel_detachedMenuIcon);
        this.menuButton = (Button) this.rootView.findViewById(R.id.SidePanel_menuButton);
        this.menuButtonForModeDismissed = (Button) this.rootView.findViewById(R.id.SidePanel_menuButtonForModeDismissed);
        this.listView = (AnimatedExpandableListView) this.rootView.findViewById(R.id.SidePanel_expandableListView);
        this.detachedMenuButtonLayout = (FrameLayout) this.rootView.findViewById(R.id.SidePanel_detachedMenuButtonLayout);
        this.draggedFieldLayout = (LinearLayout) this.rootView.findViewById(R.id.SidePanel_draggedFieldView);
        this.draggedFieldLeftTextView = (TextView) this.rootView.findViewById(R.id.SidePAnel_draggedFieldLeftTextView);
        this.draggedFieldRightTextView = (TextView) this.rootView.findViewById(R.id.SidePAnel_draggedFieldRightTextView);
        this.draggedFieldCenterView = this.rootView.findViewById(R.id.SidePAnel_draggedFieldCenterView);
        this.verticalDashes = this.rootView.findViewById(R.id.SidePanel_VerticalDashedLines);
        this.horizontalDashes = this.rootView.findViewById(R.id.SidePanel_HorizontalDashedLines);
    }

    private void setupListeners() {
        this.menuButton.setOnClickListener(this);
        this.menuButtonForModeDismissed.setOnClickListener(this);
        this.listView.setOnGroupClickListener(this);
        this.listView.setOnChildClickListener(this);
        this.listView.setOnGroupExpandListener(this);
        this.listView.setOnGroupCollapseListener(this);
    }

    /**
     * The two menu icons are rotated a quarter turn, the icon font and the title font are applied
     * only when they load, and the preview and dashes start hidden.
     */
    private void setupUI() {
        this.topMenuIconTextView.setRotation(90.0f);
        this.detachedMenuIconTextView.setRotation(90.0f);
        Typeface iosEslTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iosEslTypeface != null) {
            this.topMenuIconTextView.setTypeface(iosEslTypeface);
            this.detachedMenuIconTextView.setTypeface(iosEslTypeface);
            this.draggedFieldLeftTextView.setTypeface(iosEslTypeface);
            this.draggedFieldRightTextView.setTypeface(iosEslTypeface);
        }
        Typeface robotoRegularTypeface = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoRegularTypeface != null) {
            this.titleTextView.setTypeface(robotoRegularTypeface);
        }
        // 4 is View.INVISIBLE: the preview keeps its layout space but is not drawn until
        // buildInDraggedFieldAnimated shows it.
        this.draggedFieldLayout.setVisibility(4);
        this.verticalDashes.setScaleY(1.1f);
        this.horizontalDashes.setScaleX(1.1f);
        // Non-animated, so the dashes are hidden with alpha 0 before the first frame.
        buildOutDashes(false, null);
    }

    /**
     * Chains three stages: panel slide, then detached menu button slide, then commit of mode,
     * visibility, adapter percentage and group expansion, and finally the caller's completion.
     */
    private void applyNewModeToPanel(final PanelMode newMode, final boolean animated, @Nullable final Runnable completion) {
        // Both menu buttons stay disabled until the last stage re-enables them, so onClick cannot
        // start a second transition while one is running.
        this.menuButton.setEnabled(false);
        this.menuButtonForModeDismissed.setEnabled(false);
        // Snaps the translation to the exact target, because a cancelled animator may stop short
        // of it.
        final Runnable endAction = new Runnable() {
            public void run() {
                SidePanelView.this.sidePanel.setTranslationX(newMode.getTranslationX());
                SidePanelView.this.updateDetachedMenuButtonPositionAnimated(animated, newMode == PanelMode.DISMISSED, new Runnable() {
                    public void run() {
                        SidePanelView.this.mode = newMode;
                        SidePanelView.this.menuButton.setEnabled(true);
                        SidePanelView.this.menuButtonForModeDismissed.setEnabled(true);
                        // GONE hides the whole view; every other mode makes it visible again with
                        // full panel alpha.
                        if (newMode == PanelMode.GONE) {
                            SidePanelView.this.sidePanel.setAlpha(0.0f);
                            SidePanelView.this.setVisibility(4);
                        } else {
                            SidePanelView.this.sidePanel.setAlpha(1.0f);
                            SidePanelView.this.setVisibility(0);
                        }
                        if (SidePanelView.this.sidePanelAdapter != null) {
                            // Only MAXIMIZED shows the adapter's content fully; every other mode
                            // sets the percentage to 0.
                            if (newMode == PanelMode.MAXIMIZED) {
                                SidePanelView.this.sidePanelAdapter.setVisibilityPercentage(1.0f);
                            } else {
                                SidePanelView.this.sidePanelAdapter.setVisibilityPercentage(0.0f);
                            }
                            // For MINIMIZED, SIGNERS_ONLY opens the roles group, while
                            // SIGNERS_AND_FIELDS opens the fields group (1) without animation and
                            // collapses the roles group.
                            if (newMode == PanelMode.MINIMIZED) {
                                if (SidePanelView.this.type == PanelType.SIGNERS_ONLY) {
                                    if (!SidePanelView.this.listView.isGroupExpanded(0)) {
                                        if (animated) {
                                            SidePanelView.this.listView.expandGroupWithAnimation(0);
                                        } else {
                                            SidePanelView.this.listView.expandGroup(0);
                                        }
                                    }
                                } else {
                                    SidePanelView.this.listView.expandGroup(1);
                                    if (SidePanelView.this.listView.isGroupExpanded(0)) {
                                        if (animated) {
                                            SidePanelView.this.listView.collapseGroupWithAnimation(0);
                                        } else {
                                            SidePanelView.this.listView.collapseGroup(0);
                                        }
                                    }
                                }
                            } else if (newMode == PanelMode.MAXIMIZED && !SidePanelView.this.listView.isGroupExpanded(0)) {
                                if (animated) {
                                    SidePanelView.this.listView.expandGroupWithAnimation(0);
                                } else {
                                    SidePanelView.this.listView.expandGroup(0);
                                }
                            }
                        }
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
            }
        };
        // The fade target is 0 only for GONE; otherwise the view is made visible before the slide
        // so the motion can be seen.
        if (animated) {
            float alpha;
            if (newMode == PanelMode.GONE) {
                alpha = 0.0f;
            } else {
                alpha = 1.0f;
            }
            if (alpha > 0.0f) {
                setVisibility(0);
            }
            // The start offset is captured once, so the interpolation runs from wherever the panel
            // is now, including a mid-drag position.
            final float initialX = this.sidePanel.getTranslationX();
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
            animator.setDuration(this.ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = ((Float) animation.getAnimatedValue()).floatValue();
                    float oldTranslation = initialX;
                    // Linear blend; going from MAXIMIZED (0) to MINIMIZED (-196dp), an animated
                    // value of 0.5 gives -98dp.
                    float newTranslation = oldTranslation + ((newMode.getTranslationX() - oldTranslation) * val);
                    SidePanelView.this.sidePanel.setTranslationX(newTranslation);
                    // Keeps the adapter's visibility percentage in step with the slide, using the
                    // same formula as a finger drag.
                    if (SidePanelView.this.sidePanelAdapter != null) {
                        SidePanelView.this.sidePanelAdapter.setVisibilityPercentage(SidePanelView.this.calculatePanelDragProgress());
                    }
                }
            });
            // Cancel and end both run endAction, so the button re-enabling and the mode commit
            // still happen when the animator is cancelled.
            animator.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                    endAction.run();
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }

                public void onAnimationStart(Animator animation) {
                }
            });
            animator.start();
            // The alpha fade runs alongside the value animator with the same duration but is not
            // tied to its completion.
            this.sidePanel.animate().setDuration(this.ANIMATION_DURATION).alpha(alpha);
            return;
        }
        // Without animation every stage runs synchronously, so mode is already updated when this
        // method returns.
        endAction.run();
    }

    /**
     * Only DISMISSED is passed as detached, which puts the button at offset 0; every other mode
     * pulls it 35dp to the left. The completion runs after the slide, or at once when not
     * animated.
     */
    private void updateDetachedMenuButtonPositionAnimated(boolean animated, boolean detached, @Nullable final Runnable completion) {
        final float translationOfDetachedMenu;
        if (detached) {
            translationOfDetachedMenu = 0.0f;
        } else {
            translationOfDetachedMenu = -Util.convertDpToPixel(35.0f);
        }
        Runnable endAction = new Runnable() {
            public void run() {
                SidePanelView.this.detachedMenuButtonLayout.setTranslationX(translationOfDetachedMenu);
                if (completion != null) {
                    completion.run();
                }
            }
        };
        if (animated) {
            this.detachedMenuButtonLayout.animate().setDuration(this.ANIMATION_DURATION).translationX(translationOfDetachedMenu).withEndAction(endAction);
        } else {
            endAction.run();
        }
    }

    /**
     * Records the new preview mode and styles the two ends: the icon end gets the grey background
     * with white text (-1), and the other end shows no text.
     */
    private void updateDraggedFieldUI(UserPreparationField field, MotionEvent event) {
        this.draggedFieldMode = draggedFieldModeForTouch(event);
        switch (this.draggedFieldMode) {
            case LEFT_ICON_SHOWING:
                this.draggedFieldLeftTextView.setText(field.getType().getIconCharachter());
                this.draggedFieldLeftTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.textColorGrey));
                this.draggedFieldLeftTextView.setTextColor(-1);
                this.draggedFieldRightTextView.setText("");
                this.draggedFieldRightTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.draggingViewBackground));
                // Checkbox and radio previews make the center and the empty end transparent (0),
                // leaving only the icon square visible.
                if (field.getType() == Field.FieldType.CHECKBOX || field.getType() == Field.FieldType.RADIO) {
                    this.draggedFieldCenterView.setBackgroundColor(0);
                    this.draggedFieldRightTextView.setBackgroundColor(0);
                    return;
                }
                this.draggedFieldCenterView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.draggingViewBackground));
                this.draggedFieldRightTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.draggingViewBackground));
                return;
            case RIGHT_ICON_SHOWING:
                this.draggedFieldLeftTextView.setText("");
                this.draggedFieldLeftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.draggingViewBackground));
                this.draggedFieldRightTextView.setText(field.getType().getIconCharachter());
                this.draggedFieldRightTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.textColorGrey));
                this.draggedFieldRightTextView.setTextColor(-1);
                if (field.getType() == Field.FieldType.CHECKBOX || field.getType() == Field.FieldType.RADIO) {
                    this.draggedFieldCenterView.setBackgroundColor(0);
                    this.draggedFieldLeftTextView.setBackgroundColor(0);
                    return;
                }
                this.draggedFieldCenterView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.draggingViewBackground));
                this.draggedFieldLeftTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.draggingViewBackground));
                return;
            default:
                return;
        }
    }

    /**
     * Restyles only when the finger crosses the view's vertical midline, then moves the preview
     * and the two dash lines with the finger.
     */
    private void moveDraggedFieldForTouch(MotionEvent event) {
        if (this.draggedFieldMode != draggedFieldModeForTouch(event)) {
            updateDraggedFieldUI(this.currentDraggedField, event);
        }
        // Shifts the preview horizontally by 11% of its width, positive when the left icon shows
        // and negative when the right one shows; checkbox and radio previews get no shift.
        float percentOfWidth = 0.11f;
        if (this.currentDraggedField.getType() == Field.FieldType.CHECKBOX || this.currentDraggedField.getType() == Field.FieldType.RADIO) {
            percentOfWidth = 0.0f;
        }
        if (this.draggedFieldMode == DraggedFieldMode.RIGHT_ICON_SHOWING) {
            percentOfWidth *= -1.0f;
        }
        PointF selfCenterPoint = new PointF(getX() + (((float) getWidth()) / 2.0f), getY() + (((float) getHeight()) / 2.0f));
        PointF draggedFieldNewCenterPoint = new PointF(event.getRawX(), event.getRawY());
        // With the view at x 0 and 1000 wide, a raw x of 700 and a 200-wide preview give 700 - 500
        // - 22 = 178 with the left icon showing, or 222 with the right one.
        float newXPositionOfDraggedField = (draggedFieldNewCenterPoint.x - selfCenterPoint.x) - (((float) this.draggedFieldLayout.getWidth()) * percentOfWidth);
        float newYPositionOfDraggedField = (draggedFieldNewCenterPoint.y - selfCenterPoint.y) - (((float) this.draggedFieldLayout.getHeight()) / 2.0f);
        this.draggedFieldLayout.setTranslationX(newXPositionOfDraggedField);
        this.draggedFieldLayout.setTranslationY(newYPositionOfDraggedField);
        // The vertical dash follows only the x position and the horizontal dash only the y
        // position, so together they cross at the preview.
        this.verticalDashes.setTranslationX(newXPositionOfDraggedField);
        this.horizontalDashes.setTranslationY(newYPositionOfDraggedField);
        if (this.listener != null) {
            int width = this.draggedFieldLayout.getWidth();
            int height = this.draggedFieldLayout.getHeight();
            int widthOffset = getWidth() / 2;
            int heightOffset = getHeight() / 2;
            // Converts the translation back to the preview's top-left corner in this view's
            // coordinates: 178 + 500 - 100 = 578 in the example above.
            Point location = new Point(((int) newXPositionOfDraggedField) + widthOffset, ((int) newYPositionOfDraggedField) + heightOffset);
            location.x -= width / 2;
            location.y -= height / 2;
            // Dashes show only while the host accepts the position; with no listener their
            // visibility is left unchanged.
            if (this.listener.sidePanelIsFieldCoordinatesValid(this.currentDraggedField, location, width, height)) {
                this.horizontalDashes.setVisibility(0);
                this.verticalDashes.setVisibility(0);
                return;
            }
            this.horizontalDashes.setVisibility(4);
            this.verticalDashes.setVisibility(4);
        }
    }

    /**
     * First clears any leftover preview state without animation, then sizes the preview from the
     * host before showing it.
     */
    private void buildInDraggedFieldAnimated(boolean animated, @Nullable final Runnable completion) {
        buildOutDraggedFieldAnimated(false, false, null);
        this.draggedFieldLayout.setVisibility(0);
        updateSizeOfDraggedFieldLayout(this.currentDraggedField);
        Runnable endAction = new Runnable() {
            public void run() {
                SidePanelView.this.draggedFieldLayout.setAlpha(1.0f);
                SidePanelView.this.draggedFieldLayout.setScaleX(1.0f);
                SidePanelView.this.draggedFieldLayout.setScaleY(1.0f);
                if (completion != null) {
                    completion.run();
                }
            }
        };
        if (animated) {
            // Animated entry grows the preview from half size and alpha 0 to full over 300ms.
            this.draggedFieldLayout.setAlpha(0.0f);
            this.draggedFieldLayout.setScaleX(0.5f);
            this.draggedFieldLayout.setScaleY(0.5f);
            this.draggedFieldLayout.animate().setDuration(300).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).withEndAction(endAction);
            return;
        }
        endAction.run();
    }

    /**
     * A preview that was not dropped slides toward x = -width/2 at y 0 over 150ms; a dropped one
     * stays in place and fades and shrinks to 95% over 300ms. Both end hidden with translation,
     * scale and alpha reset.
     */
    private void buildOutDraggedFieldAnimated(boolean animated, boolean dropped, @Nullable final Runnable completion) {
        float translationY = 0.0f;
        long animationDuration = 150;
        float translationX = (float) (-getWidth() / 2);
        if (dropped) {
            translationX = this.draggedFieldLayout.getTranslationX();
            translationY = this.draggedFieldLayout.getTranslationY();
            animationDuration = 300;
        }
        final float finalTranslationX = translationX;
        final float finalTranslationY = translationY;
        Runnable endAction = new Runnable() {
            public void run() {
                SidePanelView.this.draggedFieldLayout.setAlpha(0.0f);
                SidePanelView.this.draggedFieldLayout.setScaleX(1.0f);
                SidePanelView.this.draggedFieldLayout.setScaleY(1.0f);
                SidePanelView.this.draggedFieldLayout.setVisibility(4);
                SidePanelView.this.draggedFieldLayout.setTranslationX(0.0f);
                SidePanelView.this.draggedFieldLayout.setTranslationY(0.0f);
                if (completion != null) {
                    completion.run();
                }
            }
        };
        if (animated) {
            this.draggedFieldLayout.animate().setDuration(animationDuration).alpha(0.0f).scaleX(0.95f).scaleY(0.95f).translationX(finalTranslationX).translationY(finalTranslationY).withEndAction(endAction);
        } else {
            endAction.run();
        }
    }

    /**
     * event.getX is in this view's coordinates: a finger in the right half shows the icon on the
     * preview's left end, and one in the left half shows it on the right end.
     */
    private DraggedFieldMode draggedFieldModeForTouch(MotionEvent event) {
        if (((int) event.getX()) > getWidth() / 2) {
            return DraggedFieldMode.LEFT_ICON_SHOWING;
        }
        return DraggedFieldMode.RIGHT_ICON_SHOWING;
    }

    /**
     * Both checks are needed: after a build-out the alpha is 0 and the visibility INVISIBLE, so
     * either one marks the preview as gone.
     */
    private boolean isDraggedFieldViewVisible() {
        if (this.draggedFieldLayout.getAlpha() > 0.0f && this.draggedFieldLayout.getVisibility() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same top-left conversion as moveDraggedFieldForTouch. Returns true only when the
     * host accepted the position and was told of the drop, and the caller passes that result as
     * the dropped flag.
     */
    private boolean reportReleaseOfDraggedField() {
        if (this.listener != null) {
            Point location = new Point(getWidth() / 2, getHeight() / 2);
            location.x = ((int) this.draggedFieldLayout.getTranslationX()) + location.x;
            location.y = ((int) this.draggedFieldLayout.getTranslationY()) + location.y;
            int width = this.draggedFieldLayout.getWidth();
            int height = this.draggedFieldLayout.getHeight();
            location.x -= width / 2;
            location.y -= height / 2;
            if (this.listener.sidePanelIsFieldCoordinatesValid(this.currentDraggedField, location, width, height)) {
                this.listener.sidePanelOnPreparationFormFieldReleased(this.currentDraggedField, location, width, height);
                return true;
            }
        }
        return false;
    }

    /**
     * Sizes the dashes for the field being dragged; the fade starts from the current alpha, so an
     * interrupted fade-out continues without a jump.
     */
    private void buildInDashes(boolean animated, @Nullable final Runnable completion) {
        this.verticalDashes.setVisibility(0);
        this.horizontalDashes.setVisibility(0);
        updateSizeOfDashedLines(this.currentDraggedField);
        final Runnable endAction = new Runnable() {
            public void run() {
                SidePanelView.this.verticalDashes.setAlpha(1.0f);
                SidePanelView.this.horizontalDashes.setAlpha(1.0f);
                if (completion != null) {
                    completion.run();
                }
            }
        };
        if (animated) {
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{this.verticalDashes.getAlpha(), 1.0f});
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alphaValue = ((Float) animation.getAnimatedValue()).floatValue();
                    SidePanelView.this.verticalDashes.setAlpha(alphaValue);
                    SidePanelView.this.horizontalDashes.setAlpha(alphaValue);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                    endAction.run();
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }

                public void onAnimationStart(Animator animation) {
                }
            });
            animator.start();
            return;
        }
        endAction.run();
    }

    /**
     * Fades both dash lines from their current alpha to 0 over 300ms and then makes them
     * INVISIBLE; cancel also hides them.
     */
    private void buildOutDashes(boolean animated, @Nullable final Runnable completion) {
        final Runnable endAction = new Runnable() {
            public void run() {
                SidePanelView.this.verticalDashes.setAlpha(0.0f);
                SidePanelView.this.horizontalDashes.setAlpha(0.0f);
                SidePanelView.this.verticalDashes.setVisibility(4);
                SidePanelView.this.horizontalDashes.setVisibility(4);
                if (completion != null) {
                    completion.run();
                }
            }
        };
        if (animated) {
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{this.verticalDashes.getAlpha(), 0.0f});
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alphaValue = ((Float) animation.getAnimatedValue()).floatValue();
                    SidePanelView.this.verticalDashes.setAlpha(alphaValue);
                    SidePanelView.this.horizontalDashes.setAlpha(alphaValue);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {
                    endAction.run();
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }

                public void onAnimationStart(Animator animation) {
                }
            });
            animator.start();
            return;
        }
        endAction.run();
    }

    /**
     * Does nothing without a listener. Checkbox and radio previews use the NOT_DETERMINED
     * dimensions, and the converted sizes are written straight into the layout params.
     */
    private void updateSizeOfDraggedFieldLayout(UserPreparationField field) {
        if (this.listener != null) {
            float baseWidth = field.getType().getStandardWidth();
            float baseHeight = field.getType().getStandardHeight();
            if (field.getType() == Field.FieldType.CHECKBOX || field.getType() == Field.FieldType.RADIO) {
                baseWidth = Field.FieldType.NOT_DETERMINED.getStandardWidth();
                baseHeight = Field.FieldType.NOT_DETERMINED.getStandardHeight();
            }
            float convertedWidth = this.listener.sidePanel_getConvertedLengthForPreparationField(baseWidth);
            float convertedHeight = this.listener.sidePanel_getConvertedLengthForPreparationField(baseHeight);
            this.draggedFieldLayout.getLayoutParams().width = (int) convertedWidth;
            this.draggedFieldLayout.getLayoutParams().height = (int) convertedHeight;
            Typeface iosEslTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
            if (iosEslTypeface != null) {
                float textDefaultSize = 19.0f;
                Rect iconBounds = new Rect();
                Paint textPaint = new Paint();
                textPaint.setTextSize(textDefaultSize);
                textPaint.setTypeface(iosEslTypeface);
                textPaint.getTextBounds(this.currentDraggedField.getType().getIconCharachter(), 0, 1, iconBounds);
                // The icon may use 22% of the preview width minus 6dp, floored at 0; a 200px
                // preview at density 2 gives 44 - 12 = 32px.
                int maximumTextWidth = Math.max(0, ((int) (((double) convertedWidth) * 0.22d)) - ((int) Util.convertDpToPixel(6.0f)));
                // Shrink the icon font until it fits in the icon area of the dragged field
                while (((double) Util.convertDpToPixel((float) iconBounds.width())) > ((double) maximumTextWidth) && textDefaultSize > 0.0f) {
                    // The loop starts at size 19, lowers it one step at a time while the measured
                    // icon bounds are too wide, and stops once the size reaches 0.
                    textDefaultSize -= 1.0f;
                    textPaint.setTextSize(textDefaultSize);
                    textPaint.getTextBounds(this.currentDraggedField.getType().getIconCharachter(), 0, 1, iconBounds);
                }
                this.draggedFieldLeftTextView.setTextSize(textDefaultSize);
                this.draggedFieldRightTextView.setTextSize(textDefaultSize);
            }
            requestLayout();
        }
    }

    /**
     * Dash thickness is 2dp for checkbox and radio, the host-converted field size when there is a
     * listener, and otherwise the preview's current size.
     */
    private void updateSizeOfDashedLines(UserPreparationField field) {
        int lineHeight;
        int lineWidth;
        if (field.getType() == Field.FieldType.CHECKBOX || field.getType() == Field.FieldType.RADIO) {
            lineHeight = (int) Util.convertDpToPixel(2.0f);
            lineWidth = (int) Util.convertDpToPixel(2.0f);
        } else if (this.listener != null) {
            float baseWidth = field.getType().getStandardWidth();
            float baseHeight = field.getType().getStandardHeight();
            float convertedWidth = this.listener.sidePanel_getConvertedLengthForPreparationField(baseWidth);
            float convertedHeight = this.listener.sidePanel_getConvertedLengthForPreparationField(baseHeight);
            lineHeight = (int) convertedHeight;
            lineWidth = (int) convertedWidth;
        } else {
            lineHeight = this.draggedFieldLayout.getHeight();
            lineWidth = this.draggedFieldLayout.getWidth();
        }
        this.horizontalDashes.getLayoutParams().height = lineHeight;
        this.verticalDashes.getLayoutParams().width = lineWidth;
        // Lengths come from the current measured sizes, not from the params just set; a width of
        // 103 with a height of 12 gives 103 + 2 + 2 = 107, so each new length is at least one
        // pixel longer than the old one.
        this.horizontalDashes.getLayoutParams().width = (this.horizontalDashes.getWidth() + (5 - (this.horizontalDashes.getWidth() % 5))) + (this.horizontalDashes.getHeight() % 5);
        this.verticalDashes.getLayoutParams().height = (this.verticalDashes.getHeight() + (5 - (this.verticalDashes.getHeight() % 5))) + (this.verticalDashes.getWidth() % 5);
        requestLayout();
    }

    /**
     * Redraws from the adapter's current data; does nothing before setRoles.
     */
    public void refreshPanel() {
        if (this.sidePanelAdapter != null) {
            this.sidePanelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the first role whose email matches and does nothing when none does. The index goes to
     * the adapter, and the roles header row, if it is on screen, animates to the new role.
     */
    public void switchToRole(Role role) {
        if (this.roles != null) {
            int indexOfRole = -1;
            for (int i = 0; i < this.roles.size(); i++) {
                if (role.getEmail().equals(((Role) this.roles.get(i)).getEmail())) {
                    indexOfRole = i;
                    break;
                }
            }
            if (indexOfRole != -1) {
                if (this.sidePanelAdapter != null) {
                    this.sidePanelAdapter.setCurrentRoleIndex(Integer.valueOf(indexOfRole));
                }
                // getChildAt returns null when the group row is scrolled off screen, so the
                // instanceof check then skips the header animation.
                View view = getGroupView(this.listView, 0);
                if (view instanceof SignerHeaderCell) {
                    final SignerHeaderCell headerCell = (SignerHeaderCell) view;
                    // In SIGNERS_AND_FIELDS a panel that is not maximized collapses the roles
                    // group after the header animation; every other case refreshes the list
                    // instead.
                    if (this.type == PanelType.SIGNERS_AND_FIELDS) {
                        if (this.mode == PanelMode.MAXIMIZED) {
                            headerCell.setRole(role, indexOfRole, true, new Runnable() {
                                public void run() {
                                    SidePanelView.this.refreshPanel();
                                }
                            });
                            return;
                        } else {
                            headerCell.setRole(role, indexOfRole, true, new Runnable() {
                                public void run() {
                                    SidePanelView.this.listView.collapseGroupWithAnimation(0);
                                }
                            });
                            return;
                        }
                    }
                    headerCell.setRole(role, indexOfRole, true, new Runnable() {
                        public void run() {
                            SidePanelView.this.refreshPanel();
                        }
                    });
                }
            }
        }
    }

    /**
     * Converts the group index into a flat list position and subtracts the first visible position
     * to get the child index among the rows on screen.
     */
    private View getGroupView(ExpandableListView elv, int index) {
        return elv.getChildAt(elv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(index)) - elv.getFirstVisiblePosition());
    }

    public boolean isGroupExpandedAtPosition(int position) {
        return this.listView.isGroupExpanded(position);
    }

    @Nullable
    public Approval getCurrentApprovalOnPanel() {
        if (this.listener != null) {
            return this.listener.sidePanel_getCurrentApproval(this);
        }
        return null;
    }

    /**
     * Both menu buttons cycle through the same modes: DISMISSED goes to MINIMIZED, MINIMIZED to
     * MAXIMIZED and MAXIMIZED back to MINIMIZED. GONE is ignored, and the event is logged before
     * the switch.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.SidePanel_menuButton || v.getId() == R.id.SidePanel_menuButtonForModeDismissed) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_CHANGE_LEFT_PANE_SIZE, null);
            switch (this.mode) {
                case DISMISSED:
                    applyNewModeToPanel(PanelMode.MINIMIZED, true, null);
                    return;
                case MINIMIZED:
                    applyNewModeToPanel(PanelMode.MAXIMIZED, true, null);
                    return;
                case MAXIMIZED:
                    applyNewModeToPanel(PanelMode.MINIMIZED, true, null);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Child rows of group 0 index into roles, and rows of any other group index into
     * preparationFields. Returns true so the list does no default handling.
     */
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (groupPosition == 0) {
            Role role = (Role) this.roles.get(childPosition);
            if (this.listener != null) {
                this.listener.sidePanelOnRoleTapped(this, role);
            }
        } else {
            UserPreparationField field = (UserPreparationField) this.preparationFields.get(childPosition);
            if (this.listener != null) {
                boolean userIsAllowedToEdit = false;
                Approval approval = this.listener.sidePanel_getCurrentApproval(this);
                // Signature types are forwarded whether or not an approval exists; every other
                // type needs a non-null approval from the host.
                switch (field.getType()) {
                    case SIGNATURE:
                    case SIGNATURE_CAPTURE:
                    case SIGNATURE_CLICK:
                    case SIGNATURE_INITIAL:
                        userIsAllowedToEdit = true;
                        break;
                    default:
                        if (approval != null) {
                            userIsAllowedToEdit = true;
                            break;
                        }
                        break;
                }
                if (userIsAllowedToEdit) {
                    this.listener.sidePanelOnUserPreparationFormFieldTapped(this, field);
                }
            }
        }
        return true;
    }

    /**
     * Only group 0 reacts. It collapses only in SIGNERS_AND_FIELDS and expands only when there is
     * more than one role, and returning true stops the list from toggling any group on its own.
     */
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (groupPosition == 0) {
            if (parent.isGroupExpanded(groupPosition)) {
                if (this.type == PanelType.SIGNERS_AND_FIELDS) {
                    if (v instanceof SignerHeaderCell) {
                        ((SignerHeaderCell) v).setExpanded(false);
                    }
                    this.listView.collapseGroupWithAnimation(groupPosition);
                }
            } else if (this.roles.size() > 1) {
                if (v instanceof SignerHeaderCell) {
                    ((SignerHeaderCell) v).setExpanded(true);
                }
                this.listView.expandGroupWithAnimation(groupPosition);
            }
        }
        return true;
    }

    /**
     * Keeps the header's expanded look in step when a group is collapsed by code, for example by
     * applyNewModeToPanel.
     */
    public void onGroupCollapse(int groupPosition) {
        View view = getGroupView(this.listView, groupPosition);
        if (view instanceof SignerHeaderCell) {
            ((SignerHeaderCell) view).setExpanded(false);
        }
    }

    /**
     * Keeps the header's expanded look in step when a group is expanded by code.
     */
    public void onGroupExpand(int groupPosition) {
        View view = getGroupView(this.listView, groupPosition);
        if (view instanceof SignerHeaderCell) {
            ((SignerHeaderCell) view).setExpanded(true);
        }
    }

    /**
     * Action codes are MotionEvent's: 0 down, 1 up, 2 move and 3 cancel. The distance is measured
     * from the stored down point and stays 0 while no point is stored.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float distanceBetweenPoints = 0.0f;
        if (this.initialTouchLocation != null) {
            distanceBetweenPoints = Util.distanceBetweenPoints(this.initialTouchLocation, new Point((int) event.getX(), (int) event.getY()));
        }
        switch (event.getAction()) {
            case 0:
                this.touchMode = TouchMode.NONE;
                this.initialTouchLocation = new Point((int) event.getX(), (int) event.getY());
                // A down within 10dp of the left edge is classed as a panel drag at once, so the
                // gesture is stolen from the list immediately.
                if (isTouchOnLeftEdgeOfScreen(event.getX())) {
                    this.touchMode = TouchMode.DRAGGING_SIDE_PANEL;
                }
                this.touchedView = hitTest(event);
                if (!(this.touchedView == null || !(this.touchedView instanceof FormFieldCell) || ((FormFieldCell) this.touchedView).isCellEnabled())) {
                    this.touchedView = null;
                }
                if (this.listener != null) {
                    this.listener.sidePanel_userInteractionBegan(this);
                    break;
                }
                break;
            case 1:
            case 3:
                // With no drag classified, a tap is reported only when the same row is under the
                // finger at down and up, subject to the further checks in the condition.
                if (this.touchMode == TouchMode.NONE) {
                    View newTouchedView = hitTest(event);
                    if (!(this.touchedView == null || newTouchedView == null || this.touchedView != newTouchedView || !isTouchOnLeftEdgeOfScreen(event.getX()))) {
                        reportTapOnCell(newTouchedView);
                    }
                } else if (isDraggedFieldViewVisible()) {
                    buildOutDraggedFieldAnimated(true, false, null);
                    buildOutDashes(true, null);
                    applyNewModeToPanel(this.lastPanelMode, true, null);
                }
                // Runs for every up and cancel here, so the next gesture starts with no mode,
                // point, view or field.
                resetTouchProperties();
                break;
            case 2:
                // Nothing is decided until the finger has moved more than 20px; any leftward
                // movement past that point becomes a panel drag.
                if (((double) distanceBetweenPoints) > 20.0d) {
                    float xDifference = event.getX() - ((float) this.initialTouchLocation.x);
                    float yDifference = event.getY() - ((float) this.initialTouchLocation.y);
                    if (((int) event.getX()) < this.initialTouchLocation.x) {
                        this.touchMode = TouchMode.DRAGGING_SIDE_PANEL;
                        break;
                    } else if (this.touchedView != null && (this.touchedView instanceof FormFieldCell)) {
                        if (!((FormFieldCell) this.touchedView).isCellEnabled()) {
                            // Mostly horizontal means dx exceeds 1.5 times |dy|: dx 40 with dy 20
                            // qualifies, while dx 30 with dy 25 does not, so such moves stay with
                            // the list.
                            if (((double) xDifference) > ((double) Math.abs(yDifference)) * 1.5d) {
                                this.touchMode = TouchMode.DRAGGING_SIDE_PANEL;
                                break;
                            }
                        } else if (((double) xDifference) > ((double) Math.abs(yDifference)) * 1.5d) {
                            this.touchMode = TouchMode.DRAGGING_FORM_FIELD;
                            // Starts a field drag: takes the cell's field, styles and shows the
                            // preview and dashes, saves the current mode and dismisses the panel.
                            this.currentDraggedField = ((FormFieldCell) this.touchedView).getPreparationField();
                            updateDraggedFieldUI(this.currentDraggedField, event);
                            buildInDraggedFieldAnimated(true, null);
                            buildInDashes(true, null);
                            this.lastPanelMode = this.mode;
                            applyNewModeToPanel(PanelMode.DISMISSED, true, null);
                            break;
                        }
                    } else if (this.touchedView == null && ((double) xDifference) > ((double) Math.abs(yDifference)) * 1.5d) {
                        this.touchMode = TouchMode.DRAGGING_SIDE_PANEL;
                        break;
                    }
                }
                break;
        }
        // Returning true once a drag mode is set takes the rest of the gesture away from the list
        // rows and routes it to onTouchEvent.
        if (this.touchMode == TouchMode.DRAGGING_SIDE_PANEL || this.touchMode == TouchMode.DRAGGING_FORM_FIELD || super.onInterceptTouchEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * Handles the gesture after onInterceptTouchEvent has claimed it, driven by the touchMode
     * chosen there.
     */
    public boolean onTouchEvent(MotionEvent event) {
        float distanceBetweenPoints = 0.0f;
        if (this.initialTouchLocation != null) {
            distanceBetweenPoints = Util.distanceBetweenPoints(this.initialTouchLocation, new Point((int) event.getX(), (int) event.getY()));
        }
        switch (event.getAction()) {
            case 1:
            case 3:
                switch (this.touchMode) {
                    case DRAGGING_SIDE_PANEL:
                        // A panel-drag gesture that moved less than 20px and ended right of its
                        // start still counts as a tap on the row touched at down.
                        if (((double) distanceBetweenPoints) < 20.0d && event.getX() > ((float) this.initialTouchLocation.x) && this.touchedView != null) {
                            reportTapOnCell(this.touchedView);
                        }
                        resetTouchProperties();
                        // Touch state is cleared before snapping; snapping reads only the panel's
                        // current translation.
                        snapPanelToItsPlace();
                        AnalyticsTracker.logEvent(AnalyticsTracker.Event.PREPARE_PAGE_CHANGE_LEFT_PANE_SIZE, null);
                        break;
                    case DRAGGING_FORM_FIELD:
                        if (isDraggedFieldViewVisible()) {
                            buildOutDashes(true, null);
                            // The drop report is evaluated before the build-out starts, so it
                            // reads the preview's final drag position, and its result picks the
                            // drop or the return animation.
                            buildOutDraggedFieldAnimated(true, reportReleaseOfDraggedField(), null);
                        }
                        resetTouchProperties();
                        applyNewModeToPanel(this.lastPanelMode, true, null);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (this.touchMode) {
                    case DRAGGING_SIDE_PANEL:
                        if (this.initialTouchLocation != null) {
                            float xDifference = event.getX() - ((float) this.initialTouchLocation.x);
                            // Offset = the committed mode's offset + dx, clamped between DISMISSED
                            // and MAXIMIZED; from MINIMIZED (-196dp), +100dp gives -96dp and
                            // -100dp gives -296dp, clamped to -258dp.
                            this.sidePanel.setTranslationX(Math.min(Math.max(PanelMode.DISMISSED.getTranslationX(), this.mode.getTranslationX() + xDifference), PanelMode.MAXIMIZED.getTranslationX()));
                            if (this.sidePanelAdapter != null) {
                                this.sidePanelAdapter.setVisibilityPercentage(calculatePanelDragProgress());
                            }
                            break;
                        }
                        break;
                    case DRAGGING_FORM_FIELD:
                        moveDraggedFieldForTouch(event);
                        break;
                    default:
                        break;
                }
        }
        // Panel drags always consume the event; a field drag consumes it only if the FrameLayout's
        // own handling does.
        if (this.touchMode == TouchMode.DRAGGING_SIDE_PANEL || super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * Converts the x position to dp, so the edge zone is 10dp wide at any screen density.
     */
    private boolean isTouchOnLeftEdgeOfScreen(float xCoordinate) {
        return ((double) Util.convertPixelsToDp(xCoordinate)) <= 10.0d;
    }

    /**
     * Thresholds are -98dp (halfway between MAXIMIZED and MINIMIZED) and -211dp (15dp past
     * MINIMIZED): -90dp snaps to MAXIMIZED, -100dp to MINIMIZED and -220dp to DISMISSED.
     */
    private void snapPanelToItsPlace() {
        float currentTranslation = this.sidePanel.getTranslationX();
        float maximizeThreshold = (PanelMode.MAXIMIZED.getTranslationX() + PanelMode.MINIMIZED.getTranslationX()) / 2.0f;
        float minimizeThreshold = PanelMode.MINIMIZED.getTranslationX() - Util.convertDpToPixel(15.0f);
        if (((double) currentTranslation) >= ((double) maximizeThreshold)) {
            setMode(PanelMode.MAXIMIZED, true);
        } else if (((double) currentTranslation) >= ((double) minimizeThreshold)) {
            setMode(PanelMode.MINIMIZED, true);
        } else {
            setMode(PanelMode.DISMISSED, true);
        }
    }

    /**
     * Maps the offset to 0..1 against MINIMIZED: 0 gives 1, -98dp gives 0.5, and -196dp or further
     * gives 0.
     */
    private float calculatePanelDragProgress() {
        return 1.0f - Math.min(Math.max(0.0f, this.sidePanel.getTranslationX() / PanelMode.MINIMIZED.getTranslationX()), 1.0f);
    }

    /**
     * Returns the first visible list child whose on-screen rectangle contains the raw touch point,
     * or null when none does.
     */
    @Nullable
    private View hitTest(MotionEvent event) {
        for (int i = 0; i < this.listView.getChildCount(); i++) {
            View viewInList = this.listView.getChildAt(i);
            if (viewContainsPoint(viewInList, event)) {
                return viewInList;
            }
        }
        return null;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, edges included, so
     * positions in different parents can be compared.
     */
    private boolean viewContainsPoint(View view, MotionEvent event) {
        PointF rawEventPoint = new PointF(event.getRawX(), event.getRawY());
        int[] location = new int[2];
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(location);
        float left = (float) location[0];
        float right = left + ((float) width);
        float top = (float) location[1];
        float bottom = top + ((float) height);
        if (rawEventPoint.x < left || rawEventPoint.x > right || rawEventPoint.y < top || rawEventPoint.y > bottom) {
            return false;
        }
        return true;
    }

    /**
     * Must run at the end of each gesture; otherwise the next one would inherit a drag mode, a
     * start point or a dragged field.
     */
    private void resetTouchProperties() {
        this.touchMode = TouchMode.NONE;
        this.initialTouchLocation = null;
        this.touchedView = null;
        this.currentDraggedField = new UserPreparationField(Field.FieldType.NOT_DETERMINED, "");
    }

    /**
     * Header rows of SignerHeaderCell are ignored and role rows are forwarded; form field cells
     * are forwarded only when they hold a field, and nothing is sent without a listener.
     */
    private void reportTapOnCell(View tappedCell) {
        if (tappedCell instanceof SignerHeaderCell) {
            SignerHeaderCell signerHeaderCell = (SignerHeaderCell) tappedCell;
            if (!signerHeaderCell.isHeader() && this.listener != null) {
                this.listener.sidePanelOnRoleTapped(this, signerHeaderCell.getRole());
            }
        } else if (tappedCell instanceof FormFieldCell) {
            FormFieldCell formFieldCell = (FormFieldCell) tappedCell;
            if (this.listener != null && formFieldCell.getPreparationField() != null) {
                this.listener.sidePanelOnUserPreparationFormFieldTapped(this, formFieldCell.getPreparationField());
            }
        }
    }
}
