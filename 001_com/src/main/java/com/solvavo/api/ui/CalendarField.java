/*
 * A date input widget that shows a formatted date as text beside a calendar icon and opens a
 * platform date picker dialog when tapped. The text view and the icon sit inside a horizontal
 * wrapper, which sits inside a padded container; the container is what callers lay out and is what
 * receives focus, touch and ripple drawing. The chosen date lives in three int fields, with -1
 * meaning unset. updateDate turns those fields into display text and reports them to the state
 * listener. attachLayout must run after the styles are set, because it applies the normal style.
 */
package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.recycler.AppConfig;
import app.recycler.CancelCallback;
import app.recycler.TouchListener;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class CalendarField extends TextView implements View.OnCreateContextMenuListener, DateInput, KonyWidget {

	DatePickerDialog dialog;
	/**
	 * Default pattern; the formatter is built from it in the constructor, and setFormat replaces
	 * both.
	 */
	String dateFormat = "dd/MM/yyyy";
	private String customPattern;
	private int iconPosition;
	private StateListener stateListener;
	private Skin normalStyle;
	private Skin focusStyle;
	private Drawable focusBackground = null;
	private Drawable normalBackground = null;
	
	/**
	 * Unset is -1 for each part; month is 0-based as in Calendar, so January is 0 and is reported
	 * to listeners as 1.
	 */
	int year = -1;
	int month = -1;
	int day = -1;
	private String currentText = "";
	/**
	 * A time of 0 in either bound calendar means no bound, because showDialog only applies a bound
	 * whose millis are above 0.
	 */
	private Calendar minCalendar = Calendar.getInstance();
	private Calendar maxCalendar = Calendar.getInstance();
	private Boolean calendarViewShown = null;
	private String description = "";
	private Rect padding = null;
	boolean dateSet = false;
	CancelCallback cancelCallback = null;
	BlurOverlay rippleEffect = null;
	private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetHandler(this);
	private DialogInterface.OnDismissListener dismissListener = new DismissHandler(this);
	private DialogInterface.OnCancelListener cancelDialogListener = new DialogCancelListener(this);
	private View.OnClickListener clickListener = new OpenDialogListener(this);
	/**
	 * Guards attachLayout so the wrapper is added to the container only once.
	 */
	private boolean built = false;
    public OnFocusChangeListener focusListener = new CalendarFocusListener(this);
	VisibilityListener changeListener = null;
    private ImageView iconView;
	private Drawable icon;
	private PaddedLayout container;
	private LinearLayout wrapper;
	private LinearLayout.LayoutParams containerParams,wrapperParams,fieldParams,iconParams;
	private SimpleDateFormat dateFormatter;
	TouchListener touchListener;

	public CalendarField(Context ctx) {
		super(ctx);
        iconView = new ImageView(ctx);
        setId(111);
        iconView.setId(222);
        icon = Skin.loadDrawable("ic_cal_icon.png");
        container = new PaddedLayout(ctx);
        wrapper = new LinearLayout(ctx);
        containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fieldParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapper.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        container.setOnCreateContextMenuListener(this);
        container.setFocusable(true);
        container.setOnFocusChangeListener(focusListener);
        wrapper.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
		// A locale string such as "en_US" gives Locale("en", "US"), and "fr" gives Locale("fr");
		// parts after the second are ignored.
		String currentLang = AppConfig.getInstance(KonyMain.getAppContext()).getCurrentLocale();
		String[] splitLang = currentLang.split("_");
		Locale locale = null;
		if(splitLang.length > 1)
			locale = new Locale(splitLang[0], splitLang[1]);
		else
			locale = new Locale(splitLang[0]);

		dateFormatter = new SimpleDateFormat(dateFormat, locale);
		// Both bounds start cleared; Calendar.getInstance() would otherwise hold the current time.
		maxCalendar.setTimeInMillis(0);
		minCalendar.setTimeInMillis(0);
		if (KonyMain.mSDKVersion >= 16) {
		    // The field and the container are hidden from accessibility so that the wrapper, which
		    // updateContentDescription labels, is the single node read out.
		    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		    container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
    }
	
	@Override
	public final void setCancelCallback(CancelCallback cb) {
	    cancelCallback = cb;
	}
	
	@Override
	public final CancelCallback getCancelCallback() {
	    return cancelCallback;
	}

	@Override
	public final String getText2() {
	    return currentText;
	}

	/**
	 * The outer container; it rescales the field's padding, forwards touches and drives the ripple
	 * overlay through the owning field.
	 */
	final class PaddedLayout extends LinearLayout implements KonyWidget {

	    private CalendarField owner;
	    private int scalePercent;
        private boolean touchEnabled = false;

	    public PaddedLayout(Context ctx) {
	        super(ctx);
	        owner = CalendarField.this;
	    }
	    
	    @Override
        public final void refreshScale() {
            applyScale(scalePercent);
        }
	    
	    @Override
	    public final void applyScale(int percentage) {
	        scalePercent = percentage;
	        if (owner.padding != null) {
	            int l = owner.padding.left;
	            int t = owner.padding.top;
	            int r = owner.padding.right;
	            int b = owner.padding.bottom;
	            // Each side is scaled from the unscaled padding kept by setPaddingArray, with
	            // integer division truncating: 10 at 150 gives 15, and 7 at 50 gives 3. With no
	            // padding array set, nothing changes.
	            int left = (l * percentage) / 100;
	            int top = (t * percentage) / 100;
	            int right = (r * percentage) / 100;
	            int bottom = (b * percentage) / 100;
	            owner.setPadding(left, top, right, bottom);
	        }
	    }

        @Override
        public final void setTouchEnabled(boolean touchEnabled) {
            this.touchEnabled = touchEnabled;
        }
        
        @Override
        public final boolean isTouchEnabled() {
            return touchEnabled;
        }

	    @Override
	    public final boolean onInterceptTouchEvent(MotionEvent event) {
	        // Every event is shown to the listener, but the parent's own decision is returned, so
	        // interception is not changed.
	        if (owner.touchListener != null) {
	            owner.touchListener.onTouchEvent(event);
	        }
	        return super.onInterceptTouchEvent(event);
	    }

	    @Override
        protected final void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (owner.rippleEffect != null) {
                owner.rippleEffect.layoutOverlay(l, t, r, b);
            }
        }

        @Override
        protected final void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (owner.rippleEffect != null) {
                owner.rippleEffect.resetDrawing();
            }
        }

        @Override
        public final String getWidgetType() {
            return "KonyCalendar";
        }
	}

    /**
     * Reports day, 1-based month and year, with LuaNil for any unset part, plus the formatter.
     * When all three are set, it formats the date and sends the text and a six-entry table.
     * Otherwise it shows the pattern as a placeholder through setFormat.
     */
    public final void updateDate() {
    	if(stateListener!=null){
    		stateListener.updateState(StateKeys.DAY, day != -1 ? new Double(day) : LuaNil.nil);
            stateListener.updateState(StateKeys.MONTH,month != -1 ? new Double(month) + 1 : LuaNil.nil);
            stateListener.updateState(StateKeys.YEAR,year != -1 ? new Double(year) : LuaNil.nil);
            stateListener.updateState(StateKeys.FORMATTER, dateFormatter);
    	}
		if(day != -1 && month != -1 && year != -1) {
			Calendar cal = Calendar.getInstance();
			// Non-lenient, so getTime throws IllegalArgumentException for an impossible date such
			// as day 31 of month 1; the fields must form a real date.
			cal.setLenient(false);
			cal.set(this.year, this.month, day);
			currentText = dateFormatter.format(cal.getTime());
			setDisplayText(currentText);
            // Reports a focus loss so the field takes its normal look once a date is shown.
            focusListener.onFocusChange(CalendarField.this, false);
			
			if(stateListener!=null){
            	stateListener.updateState(StateKeys.FORMATTED_DATE,currentText);
            	LuaTable dateTableTemp = new LuaTable(6, 0);
    			dateTableTemp.list.add(day != -1 ? new Double(day) : LuaNil.nil);
    			dateTableTemp.list.add(month != -1 ? new Double(month)+1 : LuaNil.nil);
    			dateTableTemp.list.add(year != -1 ? new Double(year) : LuaNil.nil);

    			dateTableTemp.list.add(new Double(0));
    			dateTableTemp.list.add(new Double(0));
    			dateTableTemp.list.add(new Double(0));

				stateListener.updateState(StateKeys.DATE_TABLE, dateTableTemp);
			}
		}
		else{
			setFormat(dateFormat);
		}
	}
	
    @Override
    public final void showDialog() {
        KonyMain act = KonyMain.getActivityContext();
        // The dialog is only built when the activity exists and is not finishing, since showing a
        // dialog on a finishing activity fails.
        if (act != null && (act == null || !act.isFinishing())) {
            KonyMain.getActivityContext().prepareForDialog();
            focusListener.onFocusChange(CalendarField.this, true);
            dateSet = false;
            // A dialog is built and shown only when none is held; with a dialog already held, this
            // method shows nothing.
            if (dialog == null) {
            	/*Set to current date if it is not set*/
                int m = month, d = day, y = year;
            	// Any unset part, for example -1 from clear(), makes the picker open on today's
            	// date instead.
            	if(y < 1900 || m <0 || d<=0){
	                Calendar cal = Calendar.getInstance();
	                y = cal.get(Calendar.YEAR);
	                m = cal.get(Calendar.MONTH);
	                d = cal.get(Calendar.DAY_OF_MONTH);
                }
                KonyMain context = KonyMain.getActivityContext();
                if (context != null) {
                	dialog = new CalendarPickerDialog(this, context, dateSetListener, y, m, d);
                	if (Build.VERSION.SDK_INT >= 21) {
                		dialog.setOnCancelListener(cancelDialogListener);
                	}
                	dialog.setOnDismissListener(dismissListener);
                	if (KonyMain.mSDKVersion >= 11 && dialog != null) {
                		DatePicker picker = dialog.getDatePicker();
                		if (this.calendarViewShown != null) {
                			picker.setCalendarViewShown(calendarViewShown);
                		}
                		long max = maxCalendar.getTimeInMillis();
                		long min = minCalendar.getTimeInMillis();
                		long time = minCalendar.getTimeInMillis();
	            		// When min is after max, only the minimum is applied. Otherwise each bound
	            		// is applied only if its millis are above 0; two cleared bounds, both 0,
	            		// leave the picker unbounded.
	            		if (min > max) {
	            			picker.setMinDate(time);
	            		} else {
	            			if (min > 0) {
	            				picker.setMinDate(minCalendar.getTimeInMillis());
	            			}
	            			if (max > 0) {
	            				picker.setMaxDate(maxCalendar.getTimeInMillis());
	            			}
	            		}
                	}
                	dialog.show();
                }
            }
        }
    }

    @Override
    public final void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            // Cancelling also dismisses, so the dismiss listener runs, and on API 21 and up the
            // cancel listener set in showDialog runs too.
            dialog.cancel();
        }
    }

    @Override
    public final void setNormalStyle(Skin style) {
    	normalStyle = style;
    	normalBackground = style.getBackgroundDrawable();
    }

    @Override
    public final void setFocusStyle(Skin style) {
    	focusStyle = style;
    	focusBackground = style.getBackgroundDrawable();
    }

    @Override
    public final void applyStyle(boolean focusState) {
        if (focusState) {
            if (focusStyle != null) {
                focusStyle.applyTo(this);
                wrapper.setBackgroundDrawable(focusBackground);
            }
        }
        else {
            // With focusState false, normalStyle must already be set; in the true branch a missing
            // focus style leaves the current look as it is.
            normalStyle.applyTo(this);
            wrapper.setBackgroundDrawable(normalBackground);
        }
    }

    @Override
    public final void setMarginArray(int[] m) {
        LayoutUtils.applyMargins(m, container, containerParams);
        container.setLayoutParams(containerParams);
    }

    @Override
    public final void setPaddingArray(int[] m) {
        // The unscaled values are kept so applyScale can rescale from them; m must hold left, top,
        // right and bottom in that order.
        padding = new Rect();
        padding.left = m[0];
        padding.top = m[1];
        padding.right = m[2];
        padding.bottom = m[3];
        setPadding(m[0],  m[1],  m[2],  m[3]);
    }

    @Override
    final public int getYear() {
        return year;
    }
    
    @Override
    final public int getMonth() {
        return month;
    }
    
    @Override
    final public int getDay() {
        return day;
    }

    @Override
    public final void setDate(int m, int d, int y) {
        // The first argument is stored as the day and the second as the month, which is 0-based;
        // then the display and listeners are refreshed.
        month = d;
        day = m;
        year = y;
        updateDate();
    }
    
    /**
     * Matches only three-letter English abbreviations, ignoring case, and returns a 0-based index:
     * "Feb" gives 1, while "february" or "" gives -1.
     */
    public static final int parseMonth(String m) {
    	String f = m.toLowerCase();
		String[] month_name = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
        for (int i = 0; i < 12; i++) {
            if (month_name[i].equals(f)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Month is 0-based. The non-lenient calendar throws on getTime for a date that does not exist,
     * so (29, 1, 2023) is false and (29, 1, 2024) is true.
     */
    public static final boolean isValidDate(int date, int month, int year) {
    	final Calendar calendar = Calendar.getInstance();
    	calendar.setLenient(false);
    	calendar.set(year, month, date);
    	try {
    		calendar.getTime();
    		return true;
    	} catch (IllegalArgumentException e) {
    		return false;
    	}
    }

    @Override
    final public void clear() {
        this.year = -1;
        this.month = -1;
        this.day = -1;
        this.currentText = "";
        // The custom pattern, when set, takes precedence over the formatter's pattern as the
        // placeholder text.
        if(this.customPattern != null){
        	setDisplayText(customPattern);
        }
        else{
        	setDisplayText(dateFormatter.toPattern());
        }
    }

    @Override
    final public void setFormat(String fmt) {
    	this.dateFormat = fmt;
    	if(this.customPattern != null){
        	setDisplayText(customPattern);
        }
    	else{
    		setDisplayText(fmt);
    	}
        // An invalid pattern makes applyPattern throw IllegalArgumentException after the text has
        // already changed; isValidPattern can check a pattern beforehand.
        this.dateFormatter.applyPattern(fmt);
    }

    @Override
    public final void setVisibilityWithIcon(int icon, int visibility) {
    	setVisibility(visibility);
    	if(icon == -1){
    		// With icon -1, INVISIBLE becomes GONE for the wrapper, so it takes no space;
    		// otherwise the wrapper gets the same visibility as the field.
    		wrapper.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
    	}
    	else{
    		wrapper.setVisibility(visibility);
    	}
    	container.setVisibility(visibility);
    }
    
    @Override
    public final void setWeight(float weight) {
        // A width of 0 lets the LinearLayout parent share its space by weight alone.
        containerParams.width = 0;
        containerParams.weight = weight;
        container.setLayoutParams(containerParams);
    }
   
    public final void setHeight(int height) {
        containerParams.height = height;
        container.setLayoutParams(containerParams);
    }
    
    @Override
    public final void setFullWidth(boolean fw) {
        containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wrapperParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// Weight 1 lets the text take all width left beside the icon.
		fieldParams.weight = 1;
        setLayoutParams(fieldParams);
        wrapper.setLayoutParams(wrapperParams);
        container.setLayoutParams(containerParams);
    }

    @Override
    public final void setContentGravity(int gravity) {
    	containerParams.gravity = gravity;
        container.setGravity(gravity);
    }
    
    @Override
    public final void setTextGravity(int gravity) {
        setGravity(gravity);
    }

    @Override
    public final void attachLayout() {
    	if (built) {
    		return;
    	}
        container.addView(wrapper, wrapperParams);
        container.setLayoutParams(containerParams);
        arrangeViews();
        int nMarginMax = 0;
        int fMarginMax = 0;
    	if(normalStyle != null)
    		nMarginMax = normalStyle.getBorderWidth();
    	if(focusStyle != null)
    		fMarginMax = focusStyle.getBorderWidth();
        // Margins use the larger border width of the two styles on all sides, so switching styles
        // does not move the field: normal 2 and focus 4 give 4.
        if(nMarginMax > fMarginMax)
        	fieldParams.setMargins(nMarginMax,nMarginMax, nMarginMax,nMarginMax);
        else
        	fieldParams.setMargins(fMarginMax,fMarginMax, fMarginMax,fMarginMax);
		iconView.setImageDrawable(icon);
        applyStyle(false);
        built = true;
    }

    @Override
    final public void arrangeViews() {
    	// Existing children are removed first, so this can run again after setIconPosition without
    	// adding a view twice.
    	if(wrapper.getChildCount() >0){
    		wrapper.removeAllViews();
    	}
        // position 1 puts the icon before the text
        if (iconPosition == 1) {
            wrapper.addView(iconView, iconParams);
            wrapper.addView(CalendarField.this, fieldParams);
        }
        else {
            wrapper.addView(CalendarField.this, fieldParams);
            wrapper.addView(iconView, iconParams);
        }
    }

    @Override
    public final View getContainerView() {
        return container;
    }

    @Override
    public final View getView() {
    	// The wrapper is made to fill the container, and the field takes the remaining width
    	// beside the icon.
    	wrapperParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
    	wrapperParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
    	wrapper.setLayoutParams(wrapperParams);
        fieldParams.weight = 1;
    	setLayoutParams(fieldParams);
        iconView.setAdjustViewBounds(true);
        return container;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // The menu item is built each time the menu opens, with a handler bound to this field.
        menu.add("Clear").setOnMenuItemClickListener(new ClearMenuHandler(this));
    }

    @Override
    public final void cleanup() {
    	 if (dialog != null) {	        
	        dialog.dismiss();
	     }
    	 if(focusBackground!=null){
    		// Each background's callback is removed before release, so the drawable no longer
    		// refers to this view.
    		focusBackground.setCallback(null);
    	}
    	Skin.release(focusBackground);
    	 if(normalBackground!=null){
    		normalBackground.setCallback(null);
    	}
    	Skin.release(normalBackground);
        touchListener = null;
        clearRipple();
    }

    @Override
    public final void setIcon(Object icon) {
        // A string is loaded as a drawable by name. For other values, a null conversion keeps the
        // current icon.
        if (icon instanceof String) {
            String uri = (String) icon;
            this.icon = Skin.loadDrawable(uri);
            iconView.setImageDrawable(this.icon);
        }
        else {
            Drawable d = Skin.toDrawable(icon);
            if(d != null) {
                this.icon = d;
                iconView.setImageDrawable(this.icon);
            }
        }
    }

    @Override
    public final void setIconPosition(int align) {
        iconPosition = align;
    }

	@Override
	public final void setAllClickable(boolean clickable) {
		if(clickable) {
			// The icon only gets a click listener here; the constructor sets one on the wrapper
			// and the field only.
			wrapper.setOnClickListener(clickListener);
			setOnClickListener(clickListener);
			iconView.setOnClickListener(clickListener);
		}
		else{
			wrapper.setOnClickListener(null);
			setOnClickListener(null);
			iconView.setOnClickListener(null);
		}
		container.setClickable(clickable);
		wrapper.setClickable(clickable);
        container.setLongClickable(clickable);
        container.setFocusable(clickable);
        wrapper.setFocusable(clickable);
        setClickable(clickable);
        iconView.setClickable(clickable);
	}
	
	private final void setDisplayText(CharSequence text) {
		// The style's formatText is applied to the text, so a focused field needs a focus style
		// and an unfocused one needs a normal style.
		if(hasFocus()){
			setText(focusStyle.formatText(text.toString()));
		}
		else{
			setText(normalStyle.formatText(text.toString()));
		}
		// Screen readers hear the description followed by the shown text.
		updateContentDescription(description + text.toString());
	}
	
	public final void setChangeListener(VisibilityListener listener) {
		changeListener = listener;
	}
	
	@Override
	public final void setCustomPattern(String pattern) {
		customPattern = pattern;
		if(customPattern != null){
			setDisplayText(customPattern);
		}
		else{
			setDisplayText(dateFormatter.toPattern());
		}
	}

	@Override
	public final void setFocus() {
	    // Being focusable in touch mode is needed for requestFocus to work after a touch. It is
	    // turned off again so that a later tap clicks the field rather than only focusing it.
	    container.setFocusableInTouchMode(true);
		container.requestFocus();
		container.setFocusableInTouchMode(false);
	}

	public static final boolean isValidPattern(String pattern) {
		// Only syntax is checked; the logger records the pattern and the exception before false is
		// returned.
		SimpleDateFormat sdf = new SimpleDateFormat();
		try{
			sdf.applyPattern(pattern);
		}
		catch(IllegalArgumentException e){
			KonyApplication.getLogger().log(0, "KonyCalendar", pattern+" date format pattern is not valid "+e.toString());
			return false;
		}
		return true;
	}
	
	@Override
	public final void setDescription(String desc) {
		if(desc != null){
			description = desc;
			updateContentDescription(description + getText());
		}
		else{
			updateContentDescription(null);
		}
	}

	private final void updateContentDescription(String desc) {
	    // Content descriptions need API 4 or later, and importantForAccessibility needs API 16 or
	    // later. A null description on API 16 and up clears the stored prefix and hides the
	    // wrapper from accessibility; below 16 it sets an empty description.
	    if (KonyMain.mSDKVersion > 3) {
			if(desc != null){
				wrapper.setContentDescription(desc);
				// Set important for accesibility to yes
				if (KonyMain.mSDKVersion >= 16) {
				    wrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			}
			else{
				if (KonyMain.mSDKVersion >= 16) {
				    description = "";
				    wrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
				else {
				    wrapper.setContentDescription("");
				}
			}
		}
	}

    public final void setMinDate(int date, int month, int year) {
        // Hour, minute and second are set to 0, so the minimum starts at midnight; milliseconds
        // keep whatever value the calendar held.
        this.minCalendar.set(year, month, date,0,0,0);

    }

    public final void setMaxDate(int date, int month, int year) {
        // Only the date fields change, so the maximum keeps whatever time of day the calendar
        // held.
        this.maxCalendar.set(year, month, date);
    }

    public final void clearMinDate() {
        // Back to 0, which showDialog treats as no bound; the picker reads the bounds only when it
        // builds a dialog.
        minCalendar.setTimeInMillis(0);
    }

    public final void clearMaxDate() {
        maxCalendar.setTimeInMillis(0);
    }
    
    public final void setCalendarViewShown(Boolean value) {
        calendarViewShown = value;
    }


    @Override
    public final void setStateListener(StateListener listener) {
        stateListener = listener;
    }
    
    @Override
    public final void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }
    
    @Override
    public final void refreshScale() {
        container.refreshScale();
    }
    
    @Override
    public final void applyScale(int percent) {
        container.applyScale(percent);
    }
    
    @Override
    public final void setTouchEnabled(boolean flag) {
        container.setTouchEnabled(flag);
    }
    
    @Override
    public final boolean isTouchEnabled() {
        return container.isTouchEnabled();
    }

    @Override
    public final void startRipple(float alpha, float scale) {
        if (rippleEffect == null) {
            // Built once and reused; the container forwards its layout bounds to it and resets its
            // drawing after each dispatchDraw.
            rippleEffect = new BlurOverlay();
        }
        // The scale is truncated to an int, so 1.9 becomes 1.
        rippleEffect.attachBlur(container, alpha, (int)scale);
    }
    
    @Override
    public final void clearRipple() {
        if (rippleEffect != null) {
            // Dropping the reference stops the container's onLayout and dispatchDraw from calling
            // the overlay.
            rippleEffect.detachBlur();
            rippleEffect = null;
        }
    }

    @Override
    public final String getWidgetType() {
        return "KonyCalendar";
    }
}
