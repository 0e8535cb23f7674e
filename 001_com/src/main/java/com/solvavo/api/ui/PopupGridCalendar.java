/*
 * Shows a date picked from a grid calendar in a bordered field made of a text view and an icon
 * inside a wrapper and an outer container layout, and opens the base widget's calendar grid in a
 * scrolling dialog when the field is clicked. A selection flows from the base class through
 * onSelect into the year, month and day fields, then refreshState formats it with the locale-bound
 * formatter, updates the displayed text and pushes day, month, year, text and a date table into
 * the state holder. With no date set, the text view shows the custom pattern or the format pattern
 * as a placeholder. Skins, padding scale, ripple overlay and accessibility text are applied to the
 * shared child views.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.recycler.AppConfig;
import app.recycler.CancelCallback;
import app.recycler.TouchListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class PopupGridCalendar extends BaseWidget implements View.OnCreateContextMenuListener, DateInput, KonyWidget {
    private static int gridViewId = KonyMain.getViewId("GRID_VIEW");
    private Dialog dialog;
    private Context context;
    private Skin normalSkin;
    private Skin pressedSkin;
    private Drawable pressedBackground = null;
    private Drawable normalBackground = null;
    private SimpleDateFormat dateFormat;
    /**
     * Year, month and day hold -1 while no date is set; month is zero-based as in Calendar, so
     * January is 0.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;
    /**
     * When non-null, shown instead of the format pattern whenever the field displays a
     * placeholder.
     */
    private String customPattern;
    private String pattern = "dd/MM/yyyy";
    /**
     * Last formatted date string, empty when no complete date is set.
     */
    private String text = "";
    /**
     * Prepended to the shown text to form the wrapper's content description.
     */
    private String contentDescriptionPrefix = "";
    CancelCallback cancelCallback = null;
    /**
     * Unscaled padding from setPaddingArray; CalendarLayout.applyScale derives the text view's
     * actual padding from it.
     */
    private Rect padding = null;
    /**
     * Created on demand by startRipple and dropped by clearRipple; the container's layout and draw
     * passes call into it while it exists.
     */
    BlurOverlay overlay = null;
    /**
     * Listener instances are created once and reused, so setAllClickable can attach and detach the
     * same click listener.
     */
    private View.OnClickListener clickListener = new OpenDialogListener(this);
    private DialogInterface.OnKeyListener keyListener = new DialogKeyListener(this);
    private DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(this);
    private boolean attached = false;
    public View.OnFocusChangeListener focusListener = new CalendarFocusListener(this);
    TouchListener touchListener;
    TextView textView;
    private ImageView iconView;
    private LinearLayout.LayoutParams textParams;
    private LinearLayout.LayoutParams wrapperParams;
    private LinearLayout.LayoutParams textInnerParams;
    private LinearLayout.LayoutParams iconParams;
    private LinearLayout wrapper;
    private CalendarLayout container;
    private Drawable iconDrawable;
    /**
     * A value of 1 puts the icon before the text in arrangeViews; any other value puts it after.
     */
    private int iconPosition;

    /**
     * Builds the child views and layout params but does not nest them; attachLayout and
     * arrangeViews do that later.
     */
    public PopupGridCalendar(Context context) {
        super(context);
        this.context = context;
        this.iconView = new ImageView(context);
        this.textView = new TextView(context);
        this.textView.setId(111);
        this.iconView.setId(222);
        this.iconDrawable = Skin.loadDrawable("ic_cal_icon.png");
        this.container = new CalendarLayout(context);
        this.wrapper = new LinearLayout(context);
        // -2 is WRAP_CONTENT; all four param objects start wrapping their content and are widened
        // by setWeight, setFullWidth or getView.
        this.textParams = new LinearLayout.LayoutParams(-2, -2);
        this.wrapperParams = new LinearLayout.LayoutParams(-2, -2);
        this.textInnerParams = new LinearLayout.LayoutParams(-2, -2);
        this.iconParams = new LinearLayout.LayoutParams(-2, -2);
        this.wrapper.setGravity(19);
        this.container.setOnCreateContextMenuListener(this);
        this.container.setFocusable(true);
        this.container.setOnFocusChangeListener(this.focusListener);
        this.wrapper.setOnClickListener(this.clickListener);
        this.textView.setOnClickListener(this.clickListener);
        // Splits a locale string such as "en_US" into Locale("en", "US"); a string with no
        // underscore such as "fr" gives Locale("fr"), and parts after the second are ignored.
        String locale = AppConfig.getInstance(KonyMain.getAppContext()).getCurrentLocale();
        String[] localeParts = locale.split("_");
        Locale phoneLocale;
        if (localeParts.length > 1) {
            phoneLocale = new Locale(localeParts[0], localeParts[1]);
        } else {
            phoneLocale = new Locale(localeParts[0]);
        }
        // The formatter starts with the default pattern; setFormat later replaces it through
        // applyPattern, keeping this locale.
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", phoneLocale);
        // The accessibility importance API exists from SDK 16; below that the call is skipped, and
        // the wrapper alone carries the description via updateAccessibility.
        if (KonyMain.mSDKVersion >= 16) {
            this.textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            this.container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    public final void startRipple(float blur, float alpha) {
        // The overlay is reused while it exists, so repeated calls re-attach the same object to
        // the container.
        if (this.overlay == null) {
            this.overlay = new BlurOverlay();
        }
        this.overlay.attachBlur(this.container, blur, (int) alpha);
    }

    @Override
    public final void clearRipple() {
        BlurOverlay overlay = this.overlay;
        if (overlay != null) {
            overlay.resetDrawing();
            this.overlay = null;
        }
    }

    @Override
    public final void setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
    }

    @Override
    public final CancelCallback getCancelCallback() {
        return this.cancelCallback;
    }

    @Override
    public final String getText2() {
        return this.text;
    }

    /**
     * Publishes the current date to the state holder, then either formats the text or falls back
     * to the placeholder. Month is published one-based, so an internal month of 0 becomes 1.0;
     * unset parts become LuaNil.
     */
    @Override
    public final void refreshState() {
        if (this.stateHolder != null) {
            this.stateHolder.updateState(StateKeys.DAY, this.day != -1 ? new Double((double) this.day) : LuaNil.nil);
            this.stateHolder.updateState(StateKeys.MONTH, this.month != -1 ? Double.valueOf(new Double((double) this.month).doubleValue() + 1.0D) : LuaNil.nil);
            this.stateHolder.updateState(StateKeys.YEAR, this.year != -1 ? new Double((double) this.year) : LuaNil.nil);
            this.stateHolder.updateState(StateKeys.DATE_FORMAT, this.dateFormat);
        }

        // Only a full date is formatted; if any of the three is -1 the else branch resets the text
        // and restores the pattern placeholder.
        if (this.day != -1 && this.month != -1 && this.year != -1) {
            Calendar calendar = Calendar.getInstance();
            // With leniency off, computing the time rejects out-of-range fields, so day 31 with
            // month 1 (February) makes getTime throw instead of rolling over to March.
            calendar.setLenient(false);
            calendar.set(this.year, this.month, this.day);
            this.text = this.dateFormat.format(calendar.getTime());
            this.updateText(this.text);
            // Reports focus loss on the text view so the focus listener can restyle the field
            // after the text changes.
            this.focusListener.onFocusChange(this.textView, false);
            if (this.stateHolder != null) {
                this.stateHolder.updateState(StateKeys.TEXT, this.text);
                // The table holds six entries in order: day, one-based month, year, then three
                // zeros.
                LuaTable table = new LuaTable(6, 0);
                table.list.add(this.day != -1 ? new Double((double) this.day) : LuaNil.nil);
                table.list.add(this.month != -1 ? new Double((double) this.month + 1.0D) : LuaNil.nil);
                table.list.add(this.year != -1 ? new Double((double) this.year) : LuaNil.nil);
                table.list.add(Double.valueOf(0.0D));
                table.list.add(Double.valueOf(0.0D));
                table.list.add(Double.valueOf(0.0D));
                this.stateHolder.updateState(StateKeys.DATE_TABLE, table);
            }
        } else {
            // setFormat re-applies the current pattern and shows it, or the custom pattern, as
            // placeholder text.
            this.setFormat(this.pattern);
            this.text = "";
            if (this.stateHolder != null) {
                this.stateHolder.updateState(StateKeys.TEXT, this.text);
            }
        }

    }

    /**
     * Opens the calendar grid in a dialog only while the activity exists and is not finishing. The
     * dialog is created once and reused; a call while it is already showing returns after the
     * focus update without rebuilding content.
     */
    @Override
    public final void showDialog() {
        KonyMain activity = KonyMain.getActivityContext();
        if (activity != null && (activity == null || !activity.isFinishing())) {
            KonyMain.getActivityContext().prepareForDialog();
            this.focusListener.onFocusChange(this, true);
            if (this.dialog == null) {
                // getIdentifier returns 0 when no style of that name exists in the package, and
                // the dialog then uses the default theme.
                int dialogID = this.context.getResources().getIdentifier("DeviceDefaultDialog", "style", this.context.getPackageName());
                if (dialogID != 0) {
                    this.dialog = new Dialog(this.context, dialogID);
                } else {
                    this.dialog = new Dialog(this.context);
                }

                // Window feature requests must happen before content is set, which is why this
                // runs only right after creation.
                this.dialog.getWindow().requestFeature(1);
            }

            if (this.dialog.isShowing()) {
                return;
            }

            this.prepareForShow();
            View body = super.getInnerView();
            body.setId(gridViewId);
            // A view can have only one parent, and the grid may still sit in the scroll view from
            // an earlier showing, so it is detached before being wrapped again.
            if (body.getParent() != null) {
                ViewGroup parent = (ViewGroup) body.getParent();
                parent.removeView(body);
            }

            ScrollView scrollBody = new CalendarScrollView(this.context);
            scrollBody.addView(body, new LinearLayout.LayoutParams(-1, -1));
            this.dialog.setContentView(scrollBody);
            // -1 by -2 makes the dialog window fill the width and wrap its height.
            this.dialog.getWindow().setLayout(-1, -2);
            this.dialog.setCancelable(true);
            this.dialog.setOnCancelListener(this.cancelListener);
            this.dialog.setOnKeyListener(this.keyListener);
            this.dialog.setOwnerActivity(KonyMain.getActivityContext());
            this.dialog.show();
        }
    }

    @Override
    public final void hideDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            // cancel rather than dismiss, so the cancel listener registered in showDialog runs.
            this.dialog.cancel();
        }

    }

    /**
     * The background drawable is cached here because applyStyle and cleanup work on it directly.
     */
    @Override
    public final void setNormalStyle(Skin skin) {
        this.normalSkin = skin;
        this.normalBackground = skin.getBackgroundDrawable();
    }

    @Override
    public final void setFocusStyle(Skin skin) {
        this.pressedSkin = skin;
        this.pressedBackground = this.pressedSkin.getBackgroundDrawable();
    }

    /**
     * Focused styling is skipped when no focus skin is set, leaving the normal look. Unfocused
     * styling needs setNormalStyle to have run first, as normalSkin is used without a null check.
     */
    @Override
    public final void applyStyle(boolean focused) {
        if (focused) {
            if (this.pressedSkin != null) {
                this.pressedSkin.applyTo(this.textView);
                this.wrapper.setBackgroundDrawable(this.pressedBackground);
            }
        } else {
            this.normalSkin.applyTo(this.textView);
            this.wrapper.setBackgroundDrawable(this.normalBackground);
        }
    }

    @Override
    public final void setMarginArray(int[] val) {
        LayoutUtils.applyMargins(val, this.container, this.textParams);
        this.container.setLayoutParams(this.textParams);
    }

    /**
     * Expects at least four values in left, top, right, bottom order. The unscaled values are kept
     * so later scaling starts from them each time.
     */
    @Override
    public final void setPaddingArray(int[] val) {
        this.padding = new Rect();
        this.padding.left = val[0];
        this.padding.top = val[1];
        this.padding.right = val[2];
        this.padding.bottom = val[3];
        this.textView.setPadding(this.padding.left, this.padding.top, this.padding.right, this.padding.bottom);
    }

    @Override
    public final int getYear() {
        return this.year;
    }

    @Override
    public final int getMonth() {
        return this.month;
    }

    @Override
    public final int getDay() {
        return this.day;
    }

    /**
     * The base widget receives the date first, then the local copy is updated and republished; m
     * is zero-based like the stored month.
     */
    @Override
    public final void setDate(int d, int m, int y) {
        super.setDate(d, m, y);
        this.month = m;
        this.day = d;
        this.year = y;
        this.refreshState();
    }

    /**
     * Resets the base selection and the local date, then shows the custom pattern or the
     * formatter's current pattern as placeholder.
     */
    @Override
    public final void clear() {
        super.clear();
        this.year = this.month = this.day = -1;
        this.text = "";
        if (this.customPattern != null) {
            this.updateText(this.customPattern);
        } else {
            this.updateText(this.dateFormat.toPattern());
        }
    }

    /**
     * Sets the placeholder text before applying the pattern, so the formatter used by refreshState
     * follows the new pattern from the next formatting onward.
     */
    @Override
    public final void setFormat(String patt) {
        this.pattern = patt;
        if (this.customPattern != null) {
            this.updateText(this.customPattern);
        } else {
            this.updateText(patt);
        }

        this.dateFormat.applyPattern(patt);
    }

    /**
     * With iPos -1 the wrapper is VISIBLE only when visibility is 0 (VISIBLE), and any other value
     * such as INVISIBLE becomes GONE for it; otherwise the wrapper takes the given value.
     */
    @Override
    public final void setVisibilityWithIcon(int iPos, int visibility) {
        this.textView.setVisibility(visibility);
        if (iPos == -1) {
            if (visibility == 0) {
                this.wrapper.setVisibility(View.VISIBLE);
            } else {
                this.wrapper.setVisibility(View.GONE);
            }
        } else {
            this.wrapper.setVisibility(visibility);
        }

        this.container.setVisibility(visibility);
    }

    @Override
    public final void setWeight(float weight) {
        // A zero width lets the parent LinearLayout size the container purely by weight.
        this.textParams.width = 0;
        this.textParams.weight = weight;
        this.container.setLayoutParams(this.textParams);
    }

    /**
     * The flag is not read; every call makes the container and wrapper match the parent width and
     * lets the text take the remaining space by weight.
     */
    @Override
    public final void setFullWidth(boolean flag) {
        this.textParams.width = -1;
        this.wrapperParams.width = -1;
        this.textInnerParams.weight = 1.0F;
        this.textView.setLayoutParams(this.textInnerParams);
        this.wrapper.setLayoutParams(this.wrapperParams);
        this.container.setLayoutParams(this.textParams);
    }

    @Override
    public final void setContentGravity(int gravity) {
        this.textParams.gravity = gravity;
        this.container.setGravity(gravity);
    }

    @Override
    public final void setTextGravity(int gravity) {
        this.textView.setGravity(gravity);
    }

    /**
     * Runs when the grid reports a selection. It copies the base widget's date, refreshes state
     * and text, then hands a back-key release (action 1, key code 4) to the same key listener the
     * dialog uses.
     */
    @Override
    protected final void onSelect() {
        KonyApplication.getLogger().log(0, "KonyPopupGridCalendar", "onSelect of KonyPopuGridCalendar*******");
        this.day = super.getDay();
        this.month = super.getMonth();
        this.year = super.getYear();
        this.refreshState();
        this.keyListener.onKey(this.dialog, 4, new KeyEvent(1, 4));
    }

    /**
     * Runs once per instance; later calls do nothing, so the wrapper is never added to the
     * container twice.
     */
    @Override
    public final void attachLayout() {
        if (!this.attached) {
            this.container.setLayoutParams(this.textParams);
            this.container.addView(this.wrapper, this.wrapperParams);
            this.arrangeViews();
            super.attach();
            this.attached = true;
        }
    }

    @Override
    public final void applyTheme() {
        super.applyDefaults();
        super.applyTheme();
        // Margins use the thicker border of the two skins, so with normal border 2 and focus
        // border 3 all four margins become 3 and the text stays clear of either border.
        int insetNormal = this.normalSkin != null ? this.normalSkin.getBorderWidth() : 0;
        int insetPressed = this.pressedSkin != null ? this.pressedSkin.getBorderWidth() : 0;
        if (insetNormal > insetPressed) {
            this.textInnerParams.setMargins(insetNormal, insetNormal, insetNormal, insetNormal);
        } else {
            this.textInnerParams.setMargins(insetPressed, insetPressed, insetPressed, insetPressed);
        }

        this.iconView.setImageDrawable(this.iconDrawable);
        this.applyStyle(false);
    }

    /**
     * Clears the wrapper first so that calling this again after setIconPosition re-adds the
     * children in the new order instead of failing on views that already have a parent.
     */
    @Override
    public final void arrangeViews() {
        if (this.wrapper.getChildCount() > 0) {
            this.wrapper.removeAllViews();
        }

        if (this.iconPosition == 1) {
            this.wrapper.addView(this.iconView, this.iconParams);
            this.wrapper.addView(this.textView, this.textInnerParams);
        } else {
            this.wrapper.addView(this.textView, this.textInnerParams);
            this.wrapper.addView(this.iconView, this.iconParams);
        }

    }

    @Override
    public final View getContainerView() {
        return this.container;
    }

    /**
     * Makes the wrapper fill the container in both directions and lets the text take the leftover
     * width beside the icon before returning the container.
     */
    @Override
    public final View getView() {
        this.wrapperParams.width = -1;
        this.wrapperParams.height = -1;
        this.wrapper.setLayoutParams(this.wrapperParams);
        this.textInnerParams.weight = 1.0F;
        this.textView.setLayoutParams(this.textInnerParams);
        this.iconView.setAdjustViewBounds(true);
        return this.container;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add("Clear").setOnMenuItemClickListener(new ClearMenuItemListener(this));
    }

    /**
     * dismiss is used, so the cancel listener is not triggered here. Drawable callbacks are
     * cleared before the skins release the drawables.
     */
    @Override
    public final void cleanup() {
        super.cleanup();
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        if (this.pressedBackground != null) {
            this.pressedBackground.setCallback(null);
        }

        Skin.release(this.pressedBackground);
        if (this.normalBackground != null) {
            this.normalBackground.setCallback(null);
        }

        Skin.release(this.normalBackground);
        this.touchListener = null;
        this.clearRipple();
    }

    /**
     * A String is loaded as a drawable by name; any other object is converted, and a null
     * conversion leaves the current icon in place.
     */
    @Override
    public final void setIcon(Object obj) {
        if (obj instanceof String) {
            this.iconDrawable = Skin.loadDrawable((String) obj);
            this.iconView.setImageDrawable(this.iconDrawable);
        } else {
            Drawable drawable = Skin.toDrawable(obj);
            if (drawable != null) {
                this.iconDrawable = drawable;
                this.iconView.setImageDrawable(this.iconDrawable);
            }
        }

    }

    @Override
    public final void setIconPosition(int iPos) {
        this.iconPosition = iPos;
    }

    /**
     * Toggles the shared click listener on all three child views together with the container's
     * click, long-click and focus flags.
     */
    @Override
    public final void setAllClickable(boolean flag) {
        if (flag) {
            this.wrapper.setOnClickListener(this.clickListener);
            this.textView.setOnClickListener(this.clickListener);
            this.iconView.setOnClickListener(this.clickListener);
        } else {
            this.wrapper.setOnClickListener((View.OnClickListener) null);
            this.textView.setOnClickListener((View.OnClickListener) null);
            this.iconView.setOnClickListener((View.OnClickListener) null);
        }

        this.container.setClickable(flag);
        this.container.setLongClickable(flag);
        this.container.setFocusable(flag);
        this.setClickable(flag);
        this.iconView.setClickable(flag);
    }

    /**
     * Requires the skin for the current focus state to be set: the focus skin while focused, the
     * normal skin otherwise.
     */
    private void updateText(CharSequence val) {
        if (this.hasFocus()) {
            this.textView.setText(this.pressedSkin.formatText(val.toString()));
        } else {
            this.textView.setText(this.normalSkin.formatText(val.toString()));
        }

        this.updateAccessibility(this.contentDescriptionPrefix + val.toString());
    }

    @Override
    public final void setCustomPattern(String pattern) {
        this.customPattern = pattern;
        if (this.customPattern != null) {
            this.updateText(this.customPattern);
        } else {
            this.updateText(this.dateFormat.toPattern());
        }

    }

    /**
     * Focusable-in-touch-mode is switched on only for the request, since requestFocus fails in
     * touch mode without it, and then switched back off.
     */
    @Override
    public final void setFocus() {
        this.container.setFocusableInTouchMode(true);
        this.container.requestFocus();
        this.container.setFocusableInTouchMode(false);
    }

    @Override
    public final void setDescription(String description) {
        if (description != null) {
            this.contentDescriptionPrefix = description;
            this.updateAccessibility(this.contentDescriptionPrefix + this.textView.getText());
        } else {
            this.updateAccessibility((String) null);
        }

    }

    /**
     * With a null description, SDK 16 and up clear the prefix and hide the wrapper from
     * accessibility, while older versions blank the content description; SDK 3 and lower do
     * nothing.
     */
    private void updateAccessibility(String description) {
        if (KonyMain.mSDKVersion > 3) {
            if (description != null) {
                this.wrapper.setContentDescription(description);
                if (KonyMain.mSDKVersion >= 16) {
                    this.wrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else if (KonyMain.mSDKVersion >= 16) {
                this.contentDescriptionPrefix = "";
                this.wrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                this.wrapper.setContentDescription("");
            }
        }

    }

    @Override
    public final void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public final void refreshScale() {
        this.container.refreshScale();
    }

    @Override
    public final void applyScale(int percent) {
        this.container.applyScale(percent);
    }

    @Override
    public final void setTouchEnabled(boolean touchable) {
        this.container.setTouchEnabled(touchable);
    }

    @Override
    public final boolean isTouchEnabled() {
        return this.container.isTouchEnabled();
    }

    @Override
    public final String getWidgetType() {
        return "KonyPopupGridCalendar";
    }

    /**
     * Outer container of the field, holding the owning widget so it can reach its padding, overlay
     * and touch listener.
     */
    final class CalendarLayout extends LinearLayout implements KonyWidget {
        private PopupGridCalendar owner;
        private int percent;
        private boolean touchable = false;

        public CalendarLayout(Context context) {
            super(context);
            this.owner = PopupGridCalendar.this;
        }

        @Override
        public final void refreshScale() {
            this.applyScale(this.percent);
        }

        /**
         * Scales the stored base padding by percent with integer division, so 10 at 150 gives 15
         * and 5 at 33 gives 1. Without setPaddingArray it only remembers the percent.
         */
        @Override
        public final void applyScale(int percent) {
            this.percent = percent;
            if (this.owner.padding != null) {
                int left = this.owner.padding.left;
                int top = this.owner.padding.top;
                int right = this.owner.padding.right;
                int bottom = this.owner.padding.bottom;
                int leftVal = left * percent / 100;
                int topVal = top * percent / 100;
                int rightVal = right * percent / 100;
                int bottomVal = bottom * percent / 100;
                this.owner.textView.setPadding(leftVal, topVal, rightVal, bottomVal);
            }

        }

        @Override
        public final void setTouchEnabled(boolean touchable) {
            this.touchable = touchable;
        }

        @Override
        public final boolean isTouchEnabled() {
            return this.touchable;
        }

        /**
         * Every intercepted event is passed to the touch listener before the normal decision, and
         * the listener's result does not change what is intercepted.
         */
        @Override
        public final boolean onInterceptTouchEvent(MotionEvent eventType) {
            if (this.owner.touchListener != null) {
                this.owner.touchListener.onTouchEvent(eventType);
            }

            return super.onInterceptTouchEvent(eventType);
        }

        @Override
        protected final void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (this.owner.overlay != null) {
                this.owner.overlay.layoutOverlay(l, t, r, b);
            }

        }

        /**
         * Children draw first, then the overlay's drawing is reset on each pass.
         */
        @Override
        protected final void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (this.owner.overlay != null) {
                this.owner.overlay.resetDrawing();
            }

        }

        @Override
        public final String getWidgetType() {
            return "KonyPopupGridCalendar";
        }
    }

    /**
     * Scroll view wrapping the calendar grid inside the dialog.
     */
    private final class CalendarScrollView extends ScrollView {
        public CalendarScrollView(Context context) {
            super(context);
        }

        // On API 25+ a focus request without a focused child is ignored.
        @Override
        public final void requestChildFocus(View child, View focused) {
            if (KonyMain.mSDKVersion < 25 || focused != null) {
                super.requestChildFocus(child, focused);
            }
        }
    }
}
