/*
 * Wraps one editable text field, either plain or with an autocomplete dropdown, inside a
 * LinearLayout and configures it from script-side settings. Most setters only record state such as
 * input type, flags, layout params, skins, padding and suggestions. attachViews then applies that
 * state once: it adds the field, picks its input type and key listener, binds suggestions and
 * builds the backgrounds. Backgrounds and text colors come from a focused and an unfocused Skin,
 * which updateBackground merges into state lists. applyFocusStyle re-applies the matching skin
 * each time the inner field's drawable state changes.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.recycler.RoundedDrawable;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;

public final class TextInputView extends LinearLayout implements ContainerWidget {
    /**
     * A negative attribute matches any state in which the view is not enabled.
     */
    private static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    /**
     * Built on suggestionItems itself, so ArrayAdapter's clear and add change that same list.
     */
    private ArrayAdapter<String> suggestionAdapter;
    private ArrayList<String> suggestionItems;
    private boolean multiLine;
    private StateListDrawable stateDrawable;
    private ColorStateList textColors;
    private Skin focusedStyle = null;
    private Skin unfocusedStyle = null;
    private Rect paddingRect = null;
    private Drawable focusedBackground = null;
    private Drawable unfocusedBackground = null;
    /**
     * Layout params this container uses inside its own parent; margins, weight and gravity go
     * here.
     */
    private LinearLayout.LayoutParams editParams = null;
    EditText editText = null;
    /**
     * Android InputType bits, built up by setMode, setSingleLine and applyInputFlag and written to
     * the field in attachViews.
     */
    private int inputType = 0;
    /**
     * Value 11 selects password mode in attachViews and applyInputFlag.
     */
    public int mode = 0;
    private boolean autoComplete = false;
    /**
     * Number of typed characters before the dropdown appears; it only takes effect when an adapter
     * is bound.
     */
    private int threshold = 1;
    private boolean attached = false;
    public boolean styleApplied = true;
    private boolean capsFlag = false;
    private boolean secondaryCapsFlag = false;
  /**
   * Layout params for the inner field within this container.
   */
  private LinearLayout.LayoutParams editLayoutParams;
  /**
   * Platform background captured at construction, used as a fallback when a skin has no
   * background.
   */
  private Drawable defaultBackground;

  public TextInputView(Context context, boolean autoComplete)
  {
    super(context);
    this.autoComplete = autoComplete;
    if (autoComplete) {
      this.editText = new AutoCompleteField(context);
    } else {
      this.editText = new EditTextField(context);
    }
    // Both start as WRAP_CONTENT (-2) in each direction.
    this.editParams = new LinearLayout.LayoutParams(-2, -2);
    this.editLayoutParams = new LinearLayout.LayoutParams(-2, -2);
    this.editText.setFocusableInTouchMode(true);
    this.defaultBackground = this.editText.getBackground();
  }

  /**
   * An empty table leaves the current suggestions unchanged. Otherwise the items replace
   * suggestionItems, and then either refill the existing adapter or bind a new adapter over that
   * list.
   */
  public final void setSuggestions(LuaTable table)
  {
    if (table.list.isEmpty()) {
      return;
    }
    int size = table.list.size();
    String[] items = new String[size];
    for (int index = 0; index < size; index++) {
      items[index] = ((String)table.list.elementAt(index));
    }
    if (size > 0)
    {
      if (this.suggestionItems == null) {
        this.suggestionItems = new ArrayList<>();
      }
      this.suggestionItems.clear();
      this.suggestionItems.addAll(Arrays.asList(items));
    }
    if (this.suggestionAdapter != null)
    {
      this.suggestionAdapter.clear();
      int count = items.length;
      for (int index = 0; index < count; index++) {
        this.suggestionAdapter.add(items[index]);
      }
      return;
    }
    this.suggestionAdapter = new ArrayAdapter<>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, this.suggestionItems);
    ((AutoCompleteTextView)this.editText).setThreshold(this.threshold);
    ((AutoCompleteTextView)this.editText).setAdapter(this.suggestionAdapter);
  }

  /**
   * Unlike setSuggestions, this never creates an adapter: if one exists it is refilled, otherwise
   * the items are stored until attachViews binds them.
   */
  public final void updateSuggestionList(LuaTable table)
  {
    if (table.list.isEmpty()) {
      return;
    }
    int size = table.list.size();
    String[] items = new String[size];
    for (int index = 0; index < size; index++) {
      items[index] = ((String)table.list.elementAt(index));
    }
    if (size > 0)
    {
      if (this.suggestionItems == null) {
        this.suggestionItems = new ArrayList<>();
      }
      if (this.suggestionAdapter != null)
      {
        this.suggestionAdapter.clear();
        for (int index = 0; index < size; index++) {
          this.suggestionAdapter.add(items[index]);
        }
        return;
      }
      this.suggestionItems.clear();
      this.suggestionItems.addAll(Arrays.asList(items));
    }
  }

  public final void setThreshold2(int threshold)
  {
    this.threshold = threshold;
  }

  /**
   * A null skin clears the focused background, so updateBackground falls back to the unfocused one
   * alone. A skin without a background uses the platform background only if it asks for fallback.
   */
  public final void setFocusedStyle(Skin style)
  {
    this.focusedStyle = style;
    if (style != null) {
      this.focusedBackground = style.getBackgroundDrawable();
    } else {
      this.focusedBackground = null;
    }
    if ((this.focusedBackground == null) && (this.focusedStyle != null) && (this.focusedStyle.shouldFallback())) {
      this.focusedBackground = this.defaultBackground;
    }
  }

  public final void setUnfocusedStyle(Skin style)
  {
    this.unfocusedStyle = style;
    if (this.unfocusedStyle != null) {
      this.unfocusedBackground = style.getBackgroundDrawable();
    }
    // Without a style the platform's default background is used
    if ((this.unfocusedStyle == null) || ((this.unfocusedBackground == null) && (this.unfocusedStyle.shouldFallback()))) {
      this.unfocusedBackground = this.defaultBackground;
    }
  }

  public final void applyMargin(int[] margins)
  {
    LayoutUtils.applyMargins(margins, this, this.editParams);
  }

  /**
   * Array order is left, top, right, bottom; updateBackground uses this in place of the platform
   * background's padding.
   */
  public final void setPaddingRect(int[] padding)
  {
    this.paddingRect = new Rect();
    this.paddingRect.left = padding[0];
    this.paddingRect.top = padding[1];
    this.paddingRect.right = padding[2];
    this.paddingRect.bottom = padding[3];
  }

  public final void setText(String text)
  {
    CharSequence formatted;
    // The skin for the field's current focus state may reformat the text; a null result or a
    // missing skin shows the raw text.
    if (hasFocus()) {
      formatted = (this.focusedStyle != null ? this.focusedStyle.formatText(text) : null);
    } else {
      formatted = (this.unfocusedStyle != null ? this.unfocusedStyle.formatText(text) : null);
    }
    CharSequence displayed = (formatted != null ? formatted : text);
    this.editText.setText(displayed);
    // Puts the caret after the last character.
    this.editText.setSelection(this.editText.getText().length());
  }

  public final void setHint(String hint)
  {
    // Cuts off a long hint with an ellipsis at its end.
    this.editText.setEllipsize(TextUtils.TruncateAt.END);
    this.editText.setHint(hint);
  }

  public final void setHintColor(int color)
  {
    this.editText.setHintTextColor(color);
  }

  public final void setWeight(float weight)
  {
    // A width of 0 lets LinearLayout size this view purely from its weight share.
    this.editParams.width = 0;
    this.editParams.weight = weight;
  }

  public final void setMatchWidth(boolean match)
  {
    // -1 is MATCH_PARENT, set on both the container and the inner field.
    this.editParams.width = -1;
    this.editLayoutParams.width = -1;
  }

  public final void setMatchHeight(boolean match)
  {
    this.editParams.height = -1;
    this.editLayoutParams.height = -1;
  }

  public final void setGravityValue(int gravity)
  {
    this.editParams.gravity = gravity;
    setGravity(gravity);
  }

  /**
   * Guarded by attached, so it runs only once. Setters called earlier take effect here, and any
   * change to the skins afterwards needs refresh.
   */
  public final void attachViews()
  {
    if (this.attached) {
      return;
    }
    setLayoutParams(this.editParams);
    addView(this.editText, this.editLayoutParams);
    if (this.mode == 11) {
      setPasswordMode();
    } else {
      // setInputType installs its own key listener, so the numeric listener below has to be set
      // after it.
      this.editText.setInputType(this.inputType);
    }
    // 0xF masks the input class, and 3 is the phone class chosen by setMode(1).
    if ((this.inputType & 0xF) == 3) {
      this.editText.setKeyListener(new NumericKeyListener(this, this.capsFlag, this.secondaryCapsFlag));
    }
    // Binds suggestions that were set before this view was attached.
    if ((this.autoComplete) && (this.suggestionItems != null))
    {
      this.suggestionAdapter = new ArrayAdapter<>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, this.suggestionItems);
      ((AutoCompleteTextView)this.editText).setThreshold(this.threshold);
      ((AutoCompleteTextView)this.editText).setAdapter(this.suggestionAdapter);
    }
    updateBackground();
    this.attached = true;
  }

  public final void setSingleLine()
  {
    this.editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
    // 0x1 is the text input class bit.
    this.inputType |= 0x1;
    this.editText.setLines(1);
    this.editText.setMaxLines(1);
    // 19 is CENTER_VERTICAL plus LEFT.
    this.editText.setGravity(19);
  }

  /**
   * This affects setMode only if it runs first, because setMode is where the multi-line flag is
   * added.
   */
  public final void setMultiLine()
  {
    this.multiLine = true;
    this.editText.setMinLines(4);
    // 51 is TOP plus LEFT.
    this.editText.setGravity(51);
  }

  /**
   * Mode 0 is text password (129), 2 is plain text (1) and 1 is phone (3); any other value keeps
   * the previous type. This overwrites flags already OR-ed in by applyInputFlag.
   */
  public final void setMode(int newMode)
  {
    switch (newMode)
    {
    case 0: 
      this.inputType = 129;
      break;
    case 2: 
      this.inputType = 1;
      break;
    case 1: 
      this.inputType = 3;
    }
    if (this.multiLine) {
      // 131072 is the multi-line text flag.
      this.inputType |= 131072;
    }
    this.editText.setInputType(this.inputType);
  }

  public final void setMaxLength(int maxLength)
  {
    // A negative limit is ignored and leaves any existing filters in place.
    if (maxLength < 0) {
      return;
    }
    // Replaces every existing filter with this one length filter.
    InputFilter[] filters = new InputFilter[1];
    filters[0] = new InputFilter.LengthFilter(maxLength);
    this.editText.setFilters(filters);
    String current = getCharacters();
    // Text already present is cut down, for example a limit of 5 turns "abcdefgh" into "abcde".
    if (maxLength < current.length()) {
      this.editText.setText(current.substring(0, maxLength));
    }
  }

  public final String getCharacters()
  {
    return this.editText.getText().toString();
  }

  /**
   * Detaching the callbacks stops each drawable from holding a reference back to the view. After
   * this, updateBackground has no platform background to read padding from.
   */
  public final void cleanup()
  {
    if (this.defaultBackground != null) {
      this.defaultBackground.setCallback(null);
    }
    this.defaultBackground = null;
    if (this.stateDrawable != null) {
      this.stateDrawable.setCallback(null);
    }
    this.stateDrawable = null;
    if (this.unfocusedBackground != null) {
      this.unfocusedBackground.setCallback(null);
    }
    this.unfocusedBackground = null;
    if (this.focusedBackground != null) {
      this.focusedBackground.setCallback(null);
    }
    this.focusedBackground = null;
    this.editText.setBackgroundDrawable(null);
  }

  public final void setEditable(boolean editable)
  {
    this.editText.setEnabled(editable);
    this.editText.setFocusable(editable);
    // Disabling focus also clears focus in touch mode, so only enabling needs to set it.
    if (editable) {
      this.editText.setFocusableInTouchMode(editable);
    }
  }

  /**
   * Derives padding, backgrounds and a three-state text color list from the current skins, then
   * restyles the field.
   */
  public final void updateBackground()
  {
    Rect padding = new Rect();
    boolean hasPadding = false;
    if (this.paddingRect != null)
    {
      padding = this.paddingRect;
      hasPadding = true;
    }
    else
    {
      // getPadding fills the rect and reports whether the platform background has any padding.
      hasPadding = this.defaultBackground.getPadding(padding);
    }
    if ((hasPadding) && (this.unfocusedBackground != null) && ((this.unfocusedBackground instanceof RoundedDrawable))) {
      ((RoundedDrawable)this.unfocusedBackground).applyPadding(padding);
    }
    if ((hasPadding) && (this.focusedBackground != null) && ((this.focusedBackground instanceof RoundedDrawable))) {
      ((RoundedDrawable)this.focusedBackground).applyPadding(padding);
    }
    // When both states use the platform background, dropping the focused one makes the branch
    // below set it directly, so its own state handling applies.
    if ((this.unfocusedBackground == this.defaultBackground) && (this.focusedBackground == this.defaultBackground)) {
      this.focusedBackground = null;
    }
    if (this.focusedBackground != null)
    {
      // StateListDrawable uses the first matching entry, so focused wins over disabled, and
      // disabled wins over enabled.
      this.stateDrawable = new StateListDrawable();
      this.stateDrawable.addState(FOCUSED_STATE_SET, this.focusedBackground);
      this.stateDrawable.addState(DISABLED_STATE_SET, this.unfocusedBackground);
      this.stateDrawable.addState(ENABLED_STATE_SET, this.unfocusedBackground);
      ((DrawableContainer.DrawableContainerState)this.stateDrawable.getConstantState()).setConstantSize(true);
      this.editText.setBackgroundDrawable(this.stateDrawable);
    }
    else
    {
      this.editText.setBackgroundDrawable(this.unfocusedBackground);
      // Setting a background resets the view's padding to the drawable's own, so custom padding is
      // applied again afterwards.
      if ((this.paddingRect != null) && (this.unfocusedBackground == this.defaultBackground)) {
        this.editText.setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, this.paddingRect.bottom);
      }
    }
    int[][] states;
    (states = new int[3][])[0] = FOCUSED_STATE_SET;
    states[1] = DISABLED_STATE_SET;
    states[2] = ENABLED_STATE_SET;
    int[] colors = new int[3];
    // Black is the fallback text color
    colors[0] = (this.focusedStyle != null ? this.focusedStyle.getFontColor() : this.unfocusedStyle != null ? this.unfocusedStyle.getFontColor() : -16777216);
    colors[1] = (this.unfocusedStyle != null ? this.unfocusedStyle.getFontColor() : -16777216);
    colors[2] = (this.unfocusedStyle != null ? this.unfocusedStyle.getFontColor() : -16777216);
    this.textColors = new ColorStateList(states, colors);
    this.editText.setTextColor(this.textColors);
    applyFocusStyle();
  }

  /**
   * The shadow argument is true when either skin has a shadow, so both states get the same value.
   * A missing skin is replaced by the default skin.
   */
  private void applyFocusStyle()
  {
    this.styleApplied = true;
    if (this.editText.isFocused())
    {
      if (this.focusedStyle != null)
      {
        if ((this.unfocusedStyle != null) && (this.unfocusedStyle.hasShadow())) {
          this.focusedStyle.applyTo(this.editText, true);
        } else {
          this.focusedStyle.applyTo(this.editText, this.focusedStyle.hasShadow());
        }
      }
      else if ((this.unfocusedStyle != null) && (this.unfocusedStyle.hasShadow())) {
        Skin.applyDefault(this.editText, false, true);
      } else {
        Skin.applyDefault(this.editText, false, false);
      }
    }
    else if (this.unfocusedStyle != null)
    {
      if ((this.focusedStyle != null) && (this.focusedStyle.hasShadow())) {
        this.unfocusedStyle.applyTo(this.editText, true);
      } else {
        this.unfocusedStyle.applyTo(this.editText, this.unfocusedStyle.hasShadow());
      }
    }
    else if ((this.focusedStyle != null) && (this.focusedStyle.hasShadow())) {
      Skin.applyDefault(this.editText, false, true);
    } else {
      Skin.applyDefault(this.editText, false, false);
    }
  }

  /**
   * Flag 1 is cap words, 3 is cap characters, 2 is cap sentences, 9 is email, 10 is URI and 4 is
   * visible password. Flags 5 to 8 only set the caps booleans passed to NumericKeyListener. Flag
   * 11 switches to password mode at once.
   */
  public final void applyInputFlag(int flag)
  {
    switch (flag)
    {
    case 1: 
      this.inputType |= 8192;
      break;
    case 3: 
      this.inputType |= 4096;
      break;
    case 5: 
      this.capsFlag = true;
      break;
    case 6: 
      this.secondaryCapsFlag = true;
      break;
    case 8: 
      this.capsFlag = false;
      this.secondaryCapsFlag = false;
      break;
    case 7: 
      this.capsFlag = true;
      this.secondaryCapsFlag = true;
      break;
    case 9: 
      this.inputType |= 32;
      break;
    case 10: 
      this.inputType |= 16;
      break;
    case 4: 
      this.inputType |= 144;
      break;
    case 2: 
      this.inputType |= 16384;
      break;
    case 11: 
      this.mode = flag;
      setPasswordMode();
    }
  }

  private void setPasswordMode()
  {
    // 2 is the number input class, and the transformation masks the typed digits.
    this.editText.setInputType(2);
    PasswordTransformationMethod transformation = PasswordTransformationMethod.getInstance();
    this.editText.setTransformationMethod(transformation);
  }

  public final void setFocus()
  {
    this.editText.requestFocus();
    // Posted so that it runs after the focus request has been handled.
    this.editText.post(new FocusKeyboardRunnable(this));
  }

  public final void addTextWatcher(TextWatcher watcher)
  {
    this.editText.addTextChangedListener(watcher);
  }

  public final void setEditorListener(TextView.OnEditorActionListener listener)
  {
    this.editText.setOnEditorActionListener(listener);
  }

  @Override
  public final void setOnFocusChangeListener(View.OnFocusChangeListener listener)
  {
    this.editText.setOnFocusChangeListener(listener);
  }

  public final void removeTextWatcher(TextWatcher watcher)
  {
    this.editText.removeTextChangedListener(watcher);
  }

  public final View getEditView()
  {
    return this.editText;
  }

  /**
   * Recomputes both backgrounds from the current skins, in case a skin changed, and then rebuilds
   * the state lists.
   */
  public final void refresh()
  {
    setUnfocusedStyle(this.unfocusedStyle);
    setFocusedStyle(this.focusedStyle);
    updateBackground();
  }

  public final void setContentDescription(String description)
  {
    // The description is applied only when KonyMain.mSDKVersion is above 3; otherwise the call
    // does nothing.
    if (KonyMain.mSDKVersion > 3) {
      this.editText.setContentDescription(description);
    }
  }

  @Override
  public final String getWidgetType()
  {
    return "KonyTextView";
  }

  final class AutoCompleteField extends AutoCompleteTextView
  {
    private TextInputView owner;

    public AutoCompleteField(Context context)
    {
      super(context);
      this.owner = TextInputView.this;
    }

    /**
     * Fakes whatever style the typeface lacks. For example, style 3 (bold and italic) on a bold
     * typeface gives 3 & ~1 = 2, so only italic is simulated, by a -0.25 skew.
     */
    @Override // android.widget.TextView
    public final void setTypeface(Typeface typeface, int style)
    {
      if (style > 0)
      {
        setTypeface(typeface);
        int missing = typeface != null ? typeface.getStyle() : 0;
        missing = style & (missing ^ 0xFFFFFFFF);
        getPaint().setFakeBoldText((missing & 0x1) != 0);
        getPaint().setTextSkewX((missing & 0x2) != 0 ? -0.25F : 0.0F);
      }
      else
      {
        getPaint().setFakeBoldText(false);
        getPaint().setTextSkewX(0.0F);
        setTypeface(typeface);
      }
    }

    /**
     * Re-applies the skin for the new focus state on every drawable state change.
     */
    @Override // android.widget.TextView, android.view.View
    protected final void drawableStateChanged()
    {
      super.drawableStateChanged();
      this.owner.applyFocusStyle();
    }
  }

  final class EditTextField extends EditText
  {
    private TextInputView owner;

    public EditTextField(Context context)
    {
      super(context);
      this.owner = TextInputView.this;
    }

    /**
     * Same style simulation as AutoCompleteField: the bits the typeface lacks become fake bold (1)
     * and skew (2).
     */
    @Override // android.widget.TextView
    public final void setTypeface(Typeface typeface, int style)
    {
      if (style > 0)
      {
        setTypeface(typeface);
        int missing = typeface != null ? typeface.getStyle() : 0;
        missing = style & (missing ^ 0xFFFFFFFF);
        getPaint().setFakeBoldText((missing & 0x1) != 0);
        getPaint().setTextSkewX((missing & 0x2) != 0 ? -0.25F : 0.0F);
      }
      else
      {
        getPaint().setFakeBoldText(false);
        getPaint().setTextSkewX(0.0F);
        setTypeface(typeface);
      }
    }

    /**
     * Re-applies the matching skin whenever focus or enabled state changes.
     */
    @Override // android.widget.TextView, android.view.View
    protected final void drawableStateChanged()
    {
      super.drawableStateChanged();
      this.owner.applyFocusStyle();
    }
  }
}
