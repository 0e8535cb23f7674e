/*
 * Wraps one editable text child in a LinearLayout and turns widget settings into Android input
 * types, input filters, key listeners, backgrounds and text colors. The constructor picks the
 * child: an AutoCompleteTextView subclass for mode 1, otherwise a scrolling EditText subclass.
 * Most setters only change fields such as the inputType bitmask, skins, padding or layout params;
 * applyInputType, applyKeyListener and updateBackground then push that state to the child.
 * attachToLayout adds the child once and runs refresh. The inner edit classes call back into
 * refreshStyle when their drawable state changes, and into updateBackground after rescaling
 * padding from basePadding.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.recycler.AppConfig2;
import app.recycler.IntrinsicSizeView;
import app.recycler.RoundedDrawable;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Scale and touch-enabled calls are forwarded to delegate, which is the child edit view. Focus
 * listeners are set on the child, because the child is the view that takes focus.
 */
final public class TextBoxView extends LinearLayout implements KonyWidget {
    private Skin focusedStyle = null, unfocusedStyle = null;
    /**
     * padding is the inner padding currently applied. basePadding holds the unscaled values from
     * setInnerPadding. applyScale always rebuilds padding from basePadding, so applying a scale
     * twice does not compound.
     */
    private Rect padding = null, basePadding = null;
    /**
     * defaultBackground is the child's own platform background, captured before any skin replaces
     * it. It is the fallback when a skin has no drawable and asks for fallback.
     */
    private Drawable focusedBackground = null, unfocusedBackground = null, emptyBackground = null, defaultBackground;
    private StateListDrawable stateBackground;
    /**
     * layoutParams belong to this container. editLayoutParams are used when the child is added in
     * attachToLayout, and setWidth and setHeight change only these.
     */
    private LinearLayout.LayoutParams layoutParams = null, editLayoutParams;
    EditText editText = null;
    /**
     * delegate is the same object as editText. Both child classes built by the constructor
     * implement KonyWidget, so the cast holds.
     */
    private KonyWidget delegate;

    private Skin hintStyle = null;
    /**
     * Only setHintWithSize stores hintText. updateBackground switches to the hint background only
     * when hintText is non-null.
     */
    private String hintText = null;
    /**
     * Bits build up here across setters, and applyInputType hands them to the child. The setters
     * alone do not change the child.
     */
    private int inputType = 0;
    private EmptyStateWatcher emptyWatcher = null;
    /**
     * Set to 11 by setKeyFilter(11). From then on applyInputType forces a masked number field, and
     * no method in this class sets it back.
     */
    private int type = 0;
    /**
     * The key-filter mode that setKeyFilter gets again when password masking is turned off or
     * suggestions are re-enabled.
     */
    private int savedMode = -1;
    /**
     * passwordMaskPending records that setSuggestionsEnabled(false) added the visible-password
     * variation bits. TYPE_NUMBER_VARIATION_NORMAL is 0, so the pair tested elsewhere is just
     * those bits. The flag is cleared when they are removed again.
     */
    private boolean keyboardEnabled = true, passwordOnFocus = false, autoPasswordMask = false, passwordMaskPending = false;
    private ForbiddenCharFilter charFilter = null;
    private String forbiddenChars = null;
    private BlurOverlay overlay = null;
    private InputFilter.LengthFilter lengthFilter = null;
    private StateListener stateListener;
    private boolean dropdownMode = false;
    /**
     * The number of typed characters before the dropdown shows suggestions. It is applied when an
     * adapter is created or rebuilt.
     */
    private int threshold = 1;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> items;

    private boolean attached = false;
    /**
     * A negative attribute matches any state set that lacks state_enabled, so this entry catches
     * the disabled child.
     */
    private static final int[] DISABLED_STATE_SET = { -android.R.attr.state_enabled };
    private ColorStateList textColors;
    public boolean needsStyleRefresh = true;
    private boolean allowSign = false, allowDecimal = false;
    /**
     * Each mask remembers the flag its setter last OR-ed in, so the next call can take out exactly
     * that flag before adding a new one.
     */
    private int variationMask = 0, capsMask = 0;
    /**
     * When true, applyKeyListener installs CustomKeyListener instead of NumericKeyListener for
     * phone-class input.
     */
    private boolean customKeys = false;
    int touchSlop;
    /**
     * lastTouchX and lastTouchY hold the previous DOWN or MOVE position. The multi-line touch
     * handling works out each move's delta from them.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Set by setMultiLine. setMode reads it to put back the multi-line flag, and touch handling
     * and intrinsic height read it too.
     */
    boolean multiLine;

    /**
     * Mode 1 builds the autocomplete child and turns on dropdownMode. Any other value builds the
     * scrolling child.
     */
    public TextBoxView(Context context, int mode) {
        super(context);
        if (1 == mode) {
            dropdownMode = true;
            editText = new AutoCompleteEditText(context);
        } else {
            editText = new ScrollableEditText(context);
        }
        this.delegate = (KonyWidget) editText;
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setFocusableInTouchMode(true);
        // Captured before the padding is zeroed. updateBackground later reads this drawable's own
        // padding through getPadding.
        defaultBackground = editText.getBackground();
        // Child padding starts at zero, so the only padding is what updateBackground or
        // applyHintBackground sets from a Rect.
        editText.setPadding(0, 0, 0, 0);
        Context viewContext = this.getContext();
        ViewConfiguration config = ViewConfiguration.get(viewContext);
        int densityDpi = viewContext.getResources().getDisplayMetrics().densityDpi;
        DisplayMetrics metrics = viewContext.getResources().getDisplayMetrics();
        // touchSlop is the platform's scaled slop times a density factor. Above 320 dpi the factor
        // is 0.5, from 241 to 320 dpi it is 0.4, and otherwise 0.3. Example: a scaled slop of 16
        // px at 280 dpi gives (int) 6.4 = 6.
        if ((densityDpi) > 320) {
            touchSlop = (int) (config.getScaledTouchSlop() * 0.5);
        }
        else {
            metrics = viewContext.getResources().getDisplayMetrics();
            if (densityDpi <= 320) {
                metrics = viewContext.getResources().getDisplayMetrics();
                if (densityDpi > 240) {
                    touchSlop = (int) (config.getScaledTouchSlop() * 0.4);
                } else {
                    touchSlop = (int) (config.getScaledTouchSlop() * 0.3);
                }
            } else {
                touchSlop = (int) (config.getScaledTouchSlop() * 0.3);
            }
        }

    }

    /**
     * An empty table is ignored, so the previous items stay. Every element is cast to String. The
     * child is cast to AutoCompleteTextView, so this needs the box built in mode 1.
     */
    public final void setDropdownItems(final LuaTable luatable) {
        if (!luatable.list.isEmpty()) {
            int i = luatable.list.size();
            String[] dropdowns = new String[i];
            for (int j = 0; j < i; j++)
                dropdowns[j] = (String) luatable.list.elementAt(j);
            if (dropdowns.length > 0) {
                if (items == null)
                    items = new ArrayList<String>();
                items.clear();
                items.addAll(Arrays.asList(dropdowns));
            }
            // While the existing adapter is cleared and refilled item by item, the view points at
            // a throwaway empty adapter. Afterwards it points back at the refilled one.
            if (adapter != null) {
                ((AutoCompleteTextView) editText).setAdapter(new ArrayAdapter<String>(KonyMain.getAppContext(),
                        android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
                ArrayList<String> values = new ArrayList<String>(items);
                adapter.clear();
                for (int k = 0, N = values.size(); k < N; k++) {
                    adapter.add(values.get(k));
                }
                ((AutoCompleteTextView) editText).setAdapter(adapter);
            } else {
                // The adapter is backed by the items list directly. Later changes to items through
                // setItems or this method show up in its contents.
                adapter = new ArrayAdapter<String>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, items);
                ((AutoCompleteTextView) editText).setThreshold(threshold);
                ((AutoCompleteTextView) editText).setAdapter(adapter);
            }
        }
    }

    /**
     * Stores the strings only. They reach the dropdown at the next refresh, which builds a new
     * adapter when dropdownMode is set.
     */
    public final void setItems(final LuaTable luatable) {
        if (!luatable.list.isEmpty()) {
            int i = luatable.list.size();
            String[] dropdowns = new String[i];
            for (int j = 0; j < i; j++)
                dropdowns[j] = (String) luatable.list.elementAt(j);
            if (dropdowns.length > 0) {
                if (items == null)
                    items = new ArrayList<String>();
                items.clear();
                items.addAll(Arrays.asList(dropdowns));
            }
        }
    }

    /**
     * Stored only. It takes effect when refresh or setDropdownItems next builds an adapter.
     */
    public final void setThreshold3(int i) {
        threshold = i;
    }

    /**
     * A skin with a drawable uses that drawable. A skin with no drawable uses defaultBackground if
     * shouldFallback is true, otherwise null. A null skin gives null, and updateBackground then
     * builds no focus state list.
     */
    public final void setFocusedStyle(Skin skin) {
        focusedStyle = skin;
        if (skin != null && (focusedBackground = skin.getBackgroundDrawable()) == null && skin.shouldFallback())
            focusedBackground = defaultBackground;
        else if (skin == null)
            focusedBackground = null;
    }

    /**
     * Unlike the focused case, a null skin falls back to defaultBackground. A skin with no
     * drawable and no fallback leaves unfocusedBackground null.
     */
    public final void setUnfocusedStyle(Skin skin) {
        unfocusedStyle = skin;
        if (skin == null || (unfocusedBackground = skin.getBackgroundDrawable()) == null && skin.shouldFallback())
            unfocusedBackground = defaultBackground;
    }

    public final void setMargins(int[] margins) {
        LayoutUtils.applyMargins(margins, this, layoutParams);
    }

    /**
     * Expects at least four values in the order left, top, right, bottom. Two separate Rects are
     * kept so that scaling can rewrite padding while basePadding stays unscaled.
     */
    public final void setInnerPadding(int[] padding) {
        this.padding = new Rect();
        this.padding.left = padding[0];
        this.padding.top = padding[1];
        this.padding.right = padding[2];
        this.padding.bottom = padding[3];
        this.basePadding = new Rect();
        this.basePadding.left = padding[0];
        this.basePadding.top = padding[1];
        this.basePadding.right = padding[2];
        this.basePadding.bottom = padding[3];
    }

    /**
     * The skin for the current focus may format the text. A null skin or a null result shows the
     * raw text. The cursor is then put at the end.
     */
    public final void setText(String text) {
        CharSequence formatted;
        if (hasFocus()) {
            formatted = focusedStyle != null ? focusedStyle.formatText(text) : null;
        } else {
            formatted = unfocusedStyle != null ? unfocusedStyle.formatText(text) : null;
        }

        CharSequence shown = formatted != null ? formatted : text;
        editText.setText(shown);
        editText.setSelection(editText.getText().length());
    }

    /**
     * Sets both the child and the container, so a hidden box takes no space in its parent.
     */
    public final void applyVisibility(int visibility) {
        editText.setVisibility(visibility);
        setVisibility(visibility);
    }

    /**
     * Does not store hintText, so a hint set here alone never turns on the hint background in
     * updateBackground.
     */
    public final void setHintText(String hint) {
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setHint(hint);
    }

    /**
     * The size is turned from sp to pixels with the activity's display metrics. The span's false
     * flag means the value is in pixels. Example: 14 sp at scale 2.0 gives a 28 px span over the
     * whole hint.
     */
    public final void setHintWithSize(String hint, float textSize) {
        hintText = hint;
        editText.setEllipsize(TextUtils.TruncateAt.END);
        SpannableString ss = new SpannableString(hint);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                textSize, KonyMain.getActivityContext().getResources().getDisplayMetrics())), false);
        ss.setSpan(ass, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(ss);
    }

    /**
     * Rebuilds the child's filter array. removed is taken out if present and added goes on the
     * end, and either may be null. Other filters keep their order.
     */
    private void replaceFilter(InputFilter added, InputFilter removed) {
        InputFilter[] current = editText.getFilters();
        ArrayList<InputFilter> filters = new ArrayList<InputFilter>(Arrays.asList(current));
        if (removed != null && filters.contains(removed)) {
            filters.remove(removed);
        }
        if (added != null) {
            filters.add(added);
        }
        editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    /**
     * Null removes and forgets the filter. A non-null string replaces forbiddenChars. The filter
     * is added only once, and it reads forbiddenChars each time it runs, so later changes apply
     * without adding it again.
     */
    public final void setForbiddenChars(String chars) {
        if (chars == null) {
            replaceFilter(null, charFilter);
            forbiddenChars = null;
            charFilter = null;
        } else {
            forbiddenChars = chars;
            if (charFilter == null) {
                charFilter = new ForbiddenCharFilter();
                replaceFilter(charFilter, null);
            }
        }
    }

    /**
     * Does nothing when frameworkVersion is below 8200. The empty-state background is the hint
     * skin's drawable. It falls back to unfocusedBackground when the style is null, or when it has
     * no drawable but allows fallback.
     */
    public final void setHintStyle(Skin style) {
        if (KonyMain.frameworkVersion < 8200)
            return;
        hintStyle = style;
        if (hintStyle == null || (emptyBackground = hintStyle.getBackgroundDrawable()) == null && hintStyle.shouldFallback()) {
            emptyBackground = unfocusedBackground;
        }
        if (hintStyle != null) {
            // The watcher is registered only once, and only while a hint style is set. It swaps
            // backgrounds as the text becomes empty or non-empty.
            if (emptyWatcher == null) {
                emptyWatcher = new EmptyStateWatcher();
                editText.addTextChangedListener(emptyWatcher);
            }
        } else if (emptyWatcher != null) {
            editText.removeTextChangedListener(emptyWatcher);
        }
        updateBackground();
    }

    public final void setSavedMode(int savedMode) {
        this.savedMode = savedMode;
    }

    public final int[] getSelection() {
        int[] selection = new int[2];
        selection[0] = editText.getSelectionStart();
        selection[1] = editText.getSelectionEnd();
        return selection;
    }

    public final void setSelection(int start, int end) {
        editText.setSelection(start, end);
    }

    public final void setHintColor(int color) {
        editText.setHintTextColor(color);
    }

    /**
     * Width 0 together with a weight lets the parent LinearLayout share spare width in proportion
     * to the weight.
     */
    public final void setWeight(float weight) {
        this.layoutParams.width = 0;
        this.layoutParams.weight = weight;
    }

    /**
     * Both the container's and the child's params change, so the child fills the container when
     * the container fills its parent.
     */
    public final void setFillWidth(boolean fill) {
        this.layoutParams.width = (fill ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
        this.editLayoutParams.width = (fill ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public final void setFillHeight(boolean fill) {
        this.layoutParams.height = (fill ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
        this.editLayoutParams.height = (fill ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The same gravity places the box in its parent and, through LinearLayout.setGravity, places
     * the child inside the box.
     */
    public final void setLayoutGravity(int gravity) {
        layoutParams.gravity = gravity;
        setGravity(gravity);
    }

    /**
     * Unlike attachToLayout, this can run any number of times. It reapplies params and refreshes
     * without adding the child.
     */
    public final void applyLayout() {
        setLayoutParams(layoutParams);
        refresh();
    }

    /**
     * The attached guard makes a second call do nothing, so the child is never added twice.
     */
    public final void attachToLayout() {
        if (attached)
            return;
        else {
            setLayoutParams(layoutParams);
            addView(editText, editLayoutParams);
            refresh();
            attached = true;
        }
    }

    /**
     * applyKeyListener must follow applyInputType, because TextView.setInputType installs its own
     * key listener. When items exist in dropdown mode, a new adapter is built from them.
     */
    public final void refresh() {
        applyInputType();
        applyKeyListener();
        if (dropdownMode && items != null) {
            adapter = new ArrayAdapter<String>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, items);
            ((AutoCompleteTextView) editText).setThreshold(threshold);
            ((AutoCompleteTextView) editText).setAdapter(adapter);
        }
        // The background is rebuilt unless the child's parent is a PagedFormBody and touch is
        // disabled on the delegate.
        if (!(editText.getParent() instanceof PagedFormBody) || this.delegate.isTouchEnabled()) {
            updateBackground();
        }
    }

    public final View getView() {
        return editText;
    }

    /**
     * Adds TYPE_CLASS_TEXT to the stored bits but does not call applyInputType. The class reaches
     * the child at the next applyInputType call.
     */
    public final void setSingleLine() {
        editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        inputType = inputType | InputType.TYPE_CLASS_TEXT;
        editText.setLines(1);
        editText.setMaxLines(1);
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /**
     * On SDK 20, the only value between 19 and 21, scrollbars are just enabled. On other versions
     * the hidden View.initializeScrollbars is called by reflection with these attributes first. A
     * failure is logged, and scrollbars are still enabled at the end.
     */
    public final void setMultiLine() {
        multiLine = true;
        editText.setMinLines(4);
        editText.setGravity(Gravity.LEFT | Gravity.TOP);
        if (KonyMain.mSDKVersion > 19 && KonyMain.mSDKVersion < 21) {
            editText.setVerticalScrollBarEnabled(true);
            return;
        }
        try {
            int[] attrs = new int[]{android.R.attr.scrollbarSize ,
                    android.R.attr.scrollbarThumbHorizontal , android.R.attr.scrollbarThumbVertical ,
                    android.R.attr.scrollbarStyle , android.R.attr.scrollbarAlwaysDrawHorizontalTrack ,
                    android.R.attr.scrollbarAlwaysDrawVerticalTrack , android.R.attr.scrollbarDefaultDelayBeforeFade ,
                    android.R.attr.scrollbarFadeDuration , android.R.attr.scrollbars , android.R.attr.scrollbarStyle ,
                    android.R.attr.scrollbarTrackHorizontal , android.R.attr.scrollbarTrackVertical ,
                    android.R.attr.scrollHorizontally , android.R.attr.scrollingCache , android.R.attr.scrollViewStyle ,
                    android.R.attr.fadeScrollbars };
            TypedArray styledAttributes = KonyMain.getAppContext().obtainStyledAttributes(attrs);
            final Method initializeScrollbars;
            initializeScrollbars = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
            initializeScrollbars.setAccessible(true);
            if (initializeScrollbars != null)
                initializeScrollbars.invoke(editText, styledAttributes);
            styledAttributes.recycle();
        } catch (ArrayIndexOutOfBoundsException e) {
            KonyApplication.getLogger().log(0, "KonyTextView", "Something unecpected happend with intializing scrollbars received arrayindex exception");
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "KonyTextView", "Something unecpected happend with intializing scrollbars received exception");
        }
        editText.setVerticalScrollBarEnabled(true);
    }

    /**
     * Any pending visible-password bits are cleared first. For text class, secure adds the
     * password variation. With passwordOnFocus it instead resets inputType to TEXT|PASSWORD and
     * clears the key filter. Non-secure removes the bit and restores suggestions and the saved
     * filter. Example: 0x2001 (TEXT|CAP_WORDS) with secure becomes 0x2081.
     */
    public final void setPasswordMode(boolean secure) {
        final int classMask = InputType.TYPE_MASK_CLASS;
        if (secure && passwordMaskPending && (inputType & (InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
                == (InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            inputType = inputType & ~(InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordMaskPending = false;
        }
        if ((inputType & classMask) == InputType.TYPE_CLASS_TEXT) {
            if (secure) {
                if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0) {
                    if (passwordOnFocus) {
                        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        setKeyFilter(0);
                    }
                    else
                        inputType = inputType | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
            } else if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
                inputType = inputType & ~InputType.TYPE_TEXT_VARIATION_PASSWORD;
                setSuggestionsEnabled(keyboardEnabled);
                setKeyFilter(savedMode);
            }
        } else if (secure)
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        else
            editText.setTransformationMethod(null);
        applyInputType();
        applyKeyListener();
    }

    /**
     * 0 is password, 1 is phone and 2 is plain text. Modes 1 and 2, and mode 0 on a text field,
     * overwrite all other bits. Other values change nothing before the multi-line flag is re-added
     * and the type is applied.
     */
    public final void setMode(final int mode) {
        switch (mode) {
        case 0:
            // XOR is used only after the test shows both bits are set, so it clears them and never
            // sets them.
            if ((inputType & (InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
                    == (InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                inputType = inputType ^ (InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            } else {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            break;
        case 1:
            inputType = InputType.TYPE_CLASS_PHONE;
            break;
        case 2:
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL;
            break;
        default:
            break;

        }
        // Re-added because the cases above can overwrite inputType and drop the multi-line flag.
        if (multiLine)
            inputType = inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        applyInputType();
        applyKeyListener();
    }

    public final void setMinLines(int minlines) {
        editText.setMinLines(minlines);
    }

    /**
     * Negative values are ignored and zero is allowed. The new length filter replaces the previous
     * one. Existing text is cut because a new filter does not re-check text already in the field.
     * Example: "abcdef" with max 4 becomes "abcd".
     */
    public final void setMaxLength(int maxLength) {
        if (maxLength < 0) {
            return;
        }
        InputFilter.LengthFilter previous = lengthFilter != null ? lengthFilter : null;
        lengthFilter = new InputFilter.LengthFilter(maxLength);
        replaceFilter(lengthFilter, previous);
        String characters = getCharacters();
        if (maxLength < characters.length()) {
            editText.setText(characters.substring(0, maxLength));
        }
    }

    public final String getCharacters() {
        return editText.getText().toString();
    }

    /**
     * Clears drawable callbacks so the drawables stop pointing at the child. It then drops the
     * child's background and releases any overlay.
     */
    public final void cleanup() {
        if (defaultBackground != null)
            defaultBackground.setCallback(null);
        defaultBackground = null;
        if (stateBackground != null)
            stateBackground.setCallback(null);
        stateBackground = null;
        if (unfocusedBackground != null)
            unfocusedBackground.setCallback(null);
        unfocusedBackground = null;
        if (focusedBackground != null)
            focusedBackground.setCallback(null);
        focusedBackground = null;
        editText.setBackgroundDrawable(null);
        releaseOverlay();
    }

    /**
     * Disabling also makes the child unfocusable. Enabling restores focus in touch mode as well.
     */
    public final void setEnabledState(boolean enabled) {
        editText.setEnabled(enabled);
        editText.setFocusable(enabled);
        if (enabled) {
            editText.setFocusableInTouchMode(enabled);
        }
    }

    public final void setStateListener(StateListener listener) {
        stateListener = listener;

    }

    /**
     * True for empty text. Only this state, not the text itself, decides whether the hint
     * background is used.
     */
    private boolean isEmpty() {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empty text with both a hint style and hintText uses the hint background and leaves text
     * colors alone. Otherwise padding comes from setInnerPadding or from defaultBackground.
     * Backgrounds are combined into a focus state list, and a three-state text color list is
     * rebuilt.
     */
    public final void updateBackground() {
        if (isEmpty() && hintStyle != null && hintText != null) {
            applyHintBackground();
            return;
        }

        Rect rect = new Rect();
        boolean hasPadding = false;
        if (this.padding != null) {
            rect = this.padding;
            hasPadding = true;
        } else {
            // getPadding returns false when the default drawable has no padding. The Rect then
            // stays zero and no padding is pushed to skin drawables.
            hasPadding = defaultBackground.getPadding(rect);
        }
        if (hasPadding) {
            // RoundedDrawable takes padding through applyPadding. For a bitmap background the
            // padding goes on the child instead.
            if (unfocusedBackground instanceof RoundedDrawable) {
                ((RoundedDrawable) unfocusedBackground).applyPadding(rect);
            } else if (unfocusedBackground instanceof BitmapDrawable) {
                editText.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }
            if (focusedBackground instanceof RoundedDrawable)
                ((RoundedDrawable) focusedBackground).applyPadding(rect);
            else if (focusedBackground instanceof BitmapDrawable)
                editText.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        }
        // When both states would use the platform default, no state list is built. The default
        // drawable then draws every state itself.
        if (unfocusedBackground == defaultBackground && focusedBackground == defaultBackground)
            focusedBackground = null;
        // StateListDrawable uses the first matching entry, so focused goes first and disabled
        // before the general enabled entry. Constant size makes it report one size in every state.
        if (focusedBackground != null) {
            stateBackground = new StateListDrawable();
            stateBackground.addState(FOCUSED_STATE_SET, focusedBackground);
            stateBackground.addState(DISABLED_STATE_SET, unfocusedBackground);
            stateBackground.addState(ENABLED_STATE_SET, unfocusedBackground);
            ((DrawableContainer.DrawableContainerState) stateBackground.getConstantState()).setConstantSize(true);
            editText.setBackgroundDrawable(stateBackground);
        }
        else {
            // Clearing first means the next call is not skipped when the same drawable is already
            // installed.
            editText.setBackgroundDrawable(null);
            editText.setBackgroundDrawable(unfocusedBackground);
            // Installing the default background resets the child's padding to the drawable's own,
            // so the Rect is applied again.
            if (unfocusedBackground == defaultBackground)
                editText.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        }
        // The focused color comes from the focused skin, else the unfocused skin, else black.
        // Disabled and enabled use the unfocused skin or black. Example: with only an unfocused
        // skin of color C, all three entries are C.
        int[][] states = new int[][] { FOCUSED_STATE_SET, DISABLED_STATE_SET, ENABLED_STATE_SET };
        // Black (0xFF000000) when no skin supplies a color
        int[] colorStateList = new int[] { focusedStyle != null || unfocusedStyle != null ? (focusedStyle != null ? focusedStyle.getFontColor() : unfocusedStyle.getFontColor())
						       : -16777216,
                    unfocusedStyle != null ? unfocusedStyle.getFontColor() : -16777216,
                    unfocusedStyle != null ? unfocusedStyle.getFontColor() : -16777216 };
        textColors = new ColorStateList(states, colorStateList);
        editText.setTextColor(textColors);
        refreshStyle();
    }

    /**
     * Uses the same padding rules as updateBackground, but installs emptyBackground for every
     * state with no state list.
     */
    private void applyHintBackground() {
        Rect rect = new Rect();
        boolean hasPadding = false;
        if (this.padding != null) {
            hasPadding = true;
            rect = this.padding;
        } else {
            hasPadding = defaultBackground.getPadding(rect);
        }
        if (hasPadding) {
            if (emptyBackground instanceof RoundedDrawable) {
                ((RoundedDrawable) emptyBackground).applyPadding(rect);
            } else if (emptyBackground instanceof BitmapDrawable) {
                editText.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }
        }
        editText.setBackgroundDrawable(null);
        editText.setBackgroundDrawable(emptyBackground);
        // Installing the default drawable resets padding to its own, so the Rect is set again
        // after it.
        if (emptyBackground == defaultBackground)
            editText.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Applies the skin for the child's current focus, or the default style when that skin is null.
     * Shadow is on if the skin in use, or the other state's skin, has one. Example: focused with
     * no shadow but unfocused with one applies the focused skin with shadow true.
     */
    private void refreshStyle() {
        needsStyleRefresh = true;
        if (editText.isFocused()) {
            if (focusedStyle != null) {
                if (unfocusedStyle != null && unfocusedStyle.hasShadow())
                    focusedStyle.applyTo(editText, true);
                else
                    focusedStyle.applyTo(editText, focusedStyle.hasShadow());
            } else {
                if (unfocusedStyle != null && unfocusedStyle.hasShadow())
                    Skin.applyDefault(editText, false, true);
                else
                    Skin.applyDefault(editText, false, false);
            }
        } else {
            if (unfocusedStyle != null) {
                if (focusedStyle != null && focusedStyle.hasShadow())
                    unfocusedStyle.applyTo(editText, true);
                else
                    unfocusedStyle.applyTo(editText, unfocusedStyle.hasShadow());
            } else {
                if (focusedStyle != null && focusedStyle.hasShadow())
                    Skin.applyDefault(editText, false, true);
                else
                    Skin.applyDefault(editText, false, false);
            }
        }
    }

    /**
     * Modes 1 to 3 XOR out the caps flag recorded in capsMask, then set and record the new one.
     * Example: 0x2001 with CAP_WORDS recorded and mode 2 gives 0x0001, then 0x4001. Mode 4 adds
     * visible-password bits and leaves capsMask alone. Only the input type is reapplied here.
     */
    public final void setCapsMode(int capsmode) {
        switch (capsmode) {
        case 1:
            inputType = inputType ^ capsMask;
            capsMask = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            inputType = inputType | InputType.TYPE_TEXT_FLAG_CAP_WORDS;

            break;
        case 2:
            inputType = inputType ^ capsMask;
            capsMask = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            inputType = inputType | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            break;
        case 3:
            inputType = inputType ^ capsMask;
            capsMask = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            inputType = inputType | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            break;
        case 4:
            inputType = inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            break;
        default:
            inputType = inputType ^ capsMask;
            capsMask = 0;
            break;
        }
        applyInputType();

    }

    /**
     * Sign, decimal and custom flags are reset first. 5 allows a sign, 6 a decimal, 7 both and 8
     * plain digits; 9 and 10 swap in the email or URI variation. 11 forces a masked number field
     * and 12 uses custom keys. Any other value removes the recorded variation.
     */
    public final void setKeyFilter(int filterType) {
        customKeys = false;
        allowSign = false;
        allowDecimal = false;
        switch (filterType) {
        case 5:
            allowSign = true;
            break;
        case 6:
            allowDecimal = true;
            break;
        case 7:
            allowSign = true;
            allowDecimal = true;
            break;
        case 8:
            allowSign = false;
            allowDecimal = false;
            break;
        case 9:
            inputType = inputType & ~variationMask;
            variationMask = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            inputType = inputType | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            break;
        case 10:
            inputType = inputType & ~variationMask;
            variationMask = InputType.TYPE_TEXT_VARIATION_URI;
            inputType = inputType | InputType.TYPE_TEXT_VARIATION_URI;
            break;
        case 11:
            type = filterType;
            break;
        case 12:
            customKeys = true;
            break;
        default:
            inputType = inputType & ~variationMask;
            variationMask = 0;
            break;
        }
        applyInputType();
        applyKeyListener();
    }

    /**
     * The autofill importance API exists only from Android O, so older devices skip it.
     */
    public final void setAutofillImportance(int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setImportantForAutofill(importance);
        }
    }

    /**
     * The runnable is posted to the child's queue, so it runs after the focus request in the
     * current pass.
     */
    public final void setFocus() {
        editText.requestFocus();
        editText.post(new SecondaryKeyboardRunnable(this));
    }

    public final void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public final void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    @Override
    public final void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }

    public final void removeTextWatcher(TextWatcher watcher) {
        editText.removeTextChangedListener(watcher);
    }

    public final View getEditText() {
        return editText;
    }

    /**
     * updateBackground can set focusedBackground to null when both states use the default. Running
     * both style setters first rebuilds both backgrounds from the current skins.
     */
    public final void refreshState() {
        setUnfocusedStyle(unfocusedStyle);
        setFocusedStyle(focusedStyle);
        updateBackground();
    }

    /**
     * lastState is -1 before any change, 0 when empty and 1 when non-empty. Work runs only on a
     * change of state, so typing into a non-empty field does not rebuild backgrounds.
     */
    public final class EmptyStateWatcher implements TextWatcher {
        private TextBoxView outer = TextBoxView.this;
        private int lastState = -1;

        @Override
        public final void afterTextChanged(final Editable s) {
            // Unlike updateBackground, this path does not check hintText before installing the
            // hint background.
            if (outer.isEmpty()) {
                if (lastState != 0) {
                    outer.applyHintBackground();
                    lastState = 0;
                }
            } else {
                if (lastState != 1) {
                    outer.updateBackground();
                    lastState = 1;
                }
            }
        }

        @Override
        public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    }

    public final void setTextGravity(int gravity) {
        editText.setGravity(gravity);
    }

    public final void setHeight(int height) {
        editLayoutParams.height = height;
    }

    public final void setWidth(int width) {
        editLayoutParams.width = width;
    }

    /**
     * Type 11 skips the stored bits completely. The typeface is saved and restored because
     * setInputType with a password variation switches the child to a monospace face.
     */
    private void applyInputType() {
        // Filter type 11 forces a masked numeric field
        if (type == 11) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            return;
        }
        Typeface typeface = editText.getTypeface();
        editText.setInputType(inputType);
        editText.setTypeface(typeface);
    }

    /**
     * A non-null label sets the description and, on API 16 and above, marks the child important.
     * Null marks it not important on API 16 and above, or clears the description below that.
     */
    public final void setAccessibilityLabel(String label) {
        if (label != null) {
            editText.setContentDescription(label);
            if (KonyMain.mSDKVersion >= 16) {
                editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            if (KonyMain.mSDKVersion >= 16) {
                editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                editText.setContentDescription("");
            }
        }
    }

    /**
     * Enabling acts only when NO_SUGGESTIONS is set. It clears the flag, and if masking is pending
     * it removes the visible-password bits and restores the saved filter. Disabling with
     * autoPasswordMask, and without the full password variation, first adds those bits. The early
     * returns skip applyInputType.
     */
    public final void setSuggestionsEnabled(boolean enabled) {
	keyboardEnabled = enabled;
	if (enabled) {
	    if ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
		inputType = inputType & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		if (passwordMaskPending && (inputType & (InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
			== (InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
		    inputType = inputType & ~(InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		    passwordMaskPending = false;
		    setKeyFilter(savedMode);
		}
	    } else {
		return;
	    }
	} else {
	    if (autoPasswordMask && (inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != InputType.TYPE_TEXT_VARIATION_PASSWORD) {
		inputType = inputType | InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		passwordMaskPending = true;
	    }
	    if ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0)
		return;
	    inputType = inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
	}
        applyInputType();
    }

    /**
     * Replaces all IME options with one action. 0 is done, 1 go, 2 next, 3 search, 4 send, and 5
     * previous on Honeycomb or later. Any other value leaves the options unchanged.
     */
    public final void setImeAction(final int action) {

        if (action == 0) {
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else if (action == 1) {
            editText.setImeOptions(EditorInfo.IME_ACTION_GO);
        } else if (action == 2) {
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (action == 3) {
            editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        } else if (action == 4) {
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        } else if (KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.HONEYCOMB && action == 5) {
            editText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
        }
    }

    public final void setCursorShown(boolean isShown) {
        editText.setCursorVisible(isShown);
    }

    /**
     * Acts only for the phone class. Every other class keeps the listener that setInputType
     * installed. A new listener object is made on each call.
     */
    public final void applyKeyListener() {
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            if (customKeys) {
                editText.setKeyListener(new CustomKeyListener(this));
            } else {
                editText.setKeyListener(new NumericKeyListener(this, allowSign, allowDecimal));
            }

        }
    }

    @Override
    public final void refreshScale() {
        delegate.refreshScale();
    }

    @Override
    public final void applyScale(final int scale) {
        delegate.applyScale(scale);
    }

    @Override
    public final void setTouchEnabled(final boolean isAutoFill) {
        delegate.setTouchEnabled(isAutoFill);
    }

    @Override
    public final boolean isTouchEnabled() {
        return delegate.isTouchEnabled();
    }

    /**
     * Read by setSuggestionsEnabled(false) to decide whether visible-password bits are added.
     */
    public final void setPasswordReveal(boolean enabled) {
	autoPasswordMask = enabled;
    }

    /**
     * Read by setPasswordMode to decide whether masking resets the whole input type.
     */
    public final void setPasswordOnFocus(boolean enabled) {
	passwordOnFocus = enabled;
    }

    /**
     * Creates the overlay on first use. The size is truncated to int. The child's onLayout and
     * dispatchDraw keep the overlay in step.
     */
    public final void setOverlayPosition(float offset, float size) {
	if (overlay == null) {
	    overlay = new BlurOverlay();
	}
	overlay.attachBlur(editText, offset, (int) size);
    }

    public final void releaseOverlay() {
	if (overlay == null) {
	    return;
	}
	overlay.detachBlur();
	overlay = null;
    }

    @Override
    public final String getWidgetType() {
	return "KonyTextView2";
    }

    /**
     * Child used for every mode but 1. It adds multi-line scroll handoff, a keyboard runnable on
     * touch release, selection reporting and overlay hooks.
     */
    public final class ScrollableEditText extends EditText implements KonyWidget, IntrinsicSizeView {
	final TextBoxView textBox = TextBoxView.this;
	private int scale;
	private float touchStartY = 0;
	private boolean autoFill = false;

	public ScrollableEditText(Context context) {
	    super(context);
	}

        /**
         * Fakes only the style bits the typeface lacks. Example: style 3 (bold italic) on a bold
         * typeface gives need 2, so text is skewed by -0.25 with no fake bold. Style 0 clears both
         * effects.
         */
        @Override
	public final void setTypeface(final Typeface typeface, final int style) {
	    if (style > 0) {
		setTypeface(typeface);
		final int typefaceStyle = typeface == null ? 0 : typeface.getStyle();
		final int need = style & ~typefaceStyle;
		getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
		getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
	    } else {
		getPaint().setFakeBoldText(false);
		getPaint().setTextSkewX(0);
		setTypeface(typeface);
	    }

	}

	/**
	 * Runs on each focus or enabled change, so the skin for the new state is applied.
	 */
	@Override
	protected final void drawableStateChanged() {
	    super.drawableStateChanged();
	    refreshStyle();
	}

	/**
	 * Input type and key listener are applied again when the child is attached.
	 */
	@Override
	protected final void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    applyInputType();
	    applyKeyListener();
	}

	@Override
	protected final void onDetachedFromWindow() {
	    editText.setKeyListener(null);
	    super.onDetachedFromWindow();
	}

	/**
	 * A disabled child returns false without calling super. Otherwise super always runs first, so
	 * cursor and selection handling still happen.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
	    if (!isEnabled())
		return false;
	    boolean ret = super.onTouchEvent(event);
	    if (multiLine) {
		if( event.getAction() == MotionEvent.ACTION_DOWN ) {
		    lastTouchX = event.getX();
		    lastTouchY = event.getY();
		    touchStartY = lastTouchY;
		}
		// When vertical motion is larger than horizontal, the parent may intercept at the top edge
		// when dragging down, or at the bottom when dragging up. Otherwise it is blocked and the
		// event consumed. Example: scrollY 0, dy 12 and dx 3 lets the parent take the gesture, and
		// false is returned.
		if (event.getAction() == MotionEvent.ACTION_MOVE) { // let the parent intercept once the text can scroll no further
		    if (getParent() != null) {
			final int deltaY = (int) (event.getY() - lastTouchY);
			final int deltaX = (int) (event.getX() - lastTouchX);
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			boolean preventParents = true;
			if (Math.abs(deltaY) > Math.abs(deltaX)) {
			    // Scroll offset plus visible height minus vertical compound padding equal to the
			    // scroll range means the last line is fully shown.
			    if ((deltaY < 0 && this.getScrollY() + this.getMeasuredHeight() -
				 this.getCompoundPaddingTop() - this.getCompoundPaddingBottom() == this.computeVerticalScrollRange()) ||
				   (deltaY > 0 && this.getScrollY() == 0)) {
				preventParents = false;
			    }
			}
			if (preventParents) {
			    getParent().requestDisallowInterceptTouchEvent(true);
			    return true;
			} else {
			    getParent().requestDisallowInterceptTouchEvent(false);
			    return false;
			}
		    }
		    return ret;
		}
	    }
	    // touchStartY is updated only in the multi-line branch. For single-line fields it stays 0,
	    // so delta is the release y.
	    if( event.getAction() == MotionEvent.ACTION_UP && isFocused() ){
		final int delta = (int) (event.getY() - touchStartY);
		post(new DelayedKeyboardRunnable(this, delta));
	    }
	    return ret;
	}

	/**
	 * Both single-line and multi-line fields use the TextAreaWidth entry. Height alone depends on
	 * multiLine.
	 */
	@Override
	public final long getIntrinsicWidth() {
	    return AppConfig2.getLong("TextAreaWidth");
	}

	@Override
	public final long getIntrinsicHeight() {
	    return multiLine ? AppConfig2.getLong("TextAreaHeight") : AppConfig2.getLong("TextBoxHeight");
	}

	/**
	 * Reports both ends on each change, only when a listener has been set.
	 */
	@Override
	protected final void onSelectionChanged(final int selStart, final int selEnd) {
	    super.onSelectionChanged(selStart, selEnd);
	    if (stateListener != null) {
		stateListener.updateState(StateKeys.SELECTION_START, selStart);
		stateListener.updateState(StateKeys.SELECTION_END, selEnd);
	    }
	}

	@Override
	public final void setTouchEnabled(final boolean isAutoFill) {
	    autoFill = isAutoFill;
	}

	@Override
	public final boolean isTouchEnabled() {
	    return autoFill;
	}

	/**
	 * Padding is a percentage of basePadding, using integer division. Example: base left 10 gives
	 * 15 at scale 150 and 3 at scale 33. basePadding and padding are set together by
	 * setInnerPadding.
	 */
	@Override
	public final void applyScale(final int scale) {
	    this.scale = scale;
	    if (basePadding != null) {
		final int left = basePadding.left;
		final int top = basePadding.top;
		final int right = basePadding.right;
		final int bottom = basePadding.bottom;
		padding.left = left * scale / 100;
		padding.top = top * scale / 100;
		padding.right = right * scale / 100;
		padding.bottom = bottom * scale / 100;
	    }
	    updateBackground();
	}

	/**
	 * Reapplies the last scale. Before any applyScale call that is 0, which zeroes padding
	 * whenever basePadding is set.
	 */
	@Override
	public final void refreshScale() {
	    applyScale(scale);
	}

	/**
	 * Each layout pass hands the child's new bounds to the overlay.
	 */
	@Override
	protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
	    super.onLayout(changed, l, t, r, b);
	    if (overlay != null) {
		overlay.layoutOverlay(l, t, r, b);
	    }
	}

	/**
	 * The overlay is reset after the child and its contents have drawn.
	 */
	@Override
	protected final void dispatchDraw(final Canvas canvas) {
	    super.dispatchDraw(canvas);
	    if (overlay != null) {
		overlay.resetDrawing();
	    }
	}

	@Override
	public final String getWidgetType() {
	    return "KonyTextView2.KonyEditText";
	}
    }

    /**
     * Child used in dropdown mode. It shares the typeface, skin-refresh, intrinsic-size,
     * touch-flag and scaling behavior of ScrollableEditText. It has none of the touch, selection,
     * attach or overlay overrides.
     */
    final class AutoCompleteEditText extends AutoCompleteTextView implements KonyWidget, IntrinsicSizeView {
	private TextBoxView outer;
	private int scale;
	private boolean autoFill = false;

	public AutoCompleteEditText(Context context) {
	    super(context);
	    this.outer = TextBoxView.this;
	}

        @Override
	public final void setTypeface(final Typeface typeface, final int style) {
	    if (style > 0) {
		setTypeface(typeface);
		final int typefaceStyle = typeface == null ? 0 : typeface.getStyle();
		final int need = style & ~typefaceStyle;
		getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
		getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
	    } else {
		getPaint().setFakeBoldText(false);
		getPaint().setTextSkewX(0);
		setTypeface(typeface);
	    }

	}

	@Override
	protected final void drawableStateChanged() {
	    super.drawableStateChanged();
	    this.outer.refreshStyle();
	}

	@Override
	public final long getIntrinsicWidth() {
	    return AppConfig2.getLong("TextAreaWidth");
	}

	@Override
	public final long getIntrinsicHeight() {
	    return this.outer.multiLine ? AppConfig2.getLong("TextAreaHeight") : AppConfig2.getLong("TextBoxHeight");
	}

	@Override
	public final void setTouchEnabled(final boolean isAutoFill) {
	    autoFill = isAutoFill;
	}

	@Override
	public final boolean isTouchEnabled() {
	    return autoFill;
	}

	@Override
	public final void applyScale(final int scale) {
	    this.scale = scale;
	    if (this.outer.basePadding != null) {
		final int left = this.outer.basePadding.left;
		final int top = this.outer.basePadding.top;
		final int right = this.outer.basePadding.right;
		final int bottom = this.outer.basePadding.bottom;
		this.outer.padding.left = left * scale / 100;
		this.outer.padding.top = top * scale / 100;
		this.outer.padding.right = right * scale / 100;
		this.outer.padding.bottom = bottom * scale / 100;
	    }
	    this.outer.updateBackground();
	}

	@Override
	public final void refreshScale() {
	    applyScale(scale);
	}

	@Override
	public final String getWidgetType() {
	    return "KonyTextView2";
	}
    }

    /**
     * Removes every forbidden character from the inserted range. Example: forbidden "<>" and typed
     * "a<b" give "ab". Returning null keeps the source unchanged, as InputFilter allows. When
     * source has spans, they are copied onto the shortened result.
     */
    public final class ForbiddenCharFilter implements InputFilter {
	private TextBoxView outer = TextBoxView.this;

	@Override
	public final CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
	    final StringBuilder builder = new StringBuilder(end - start);
	    boolean modified = false;

	    for (int i = start; i < end; ++i) {
		final char c = source.charAt(i);
		// Appending "" turns the char into a one-character String for contains.
		if (!outer.forbiddenChars.contains(c + "")) {
		    builder.append(c);
		} else {
		    modified = true;
		}
	    }

	    if (modified) {
		if (source instanceof Spanned) {
		    final SpannableString spanned = new SpannableString(builder);
		    TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, spanned, 0);
		    return spanned;
		} else {
		    return builder;
		}
	    } else {
		return null;
	    }
	}

    }

}
