/*
 * Builds a radio group whose options are RadioItem records, each backed by a RadioButton that
 * addItem creates and tags with its item. When a button's checked state changes,
 * RadioCheckListener reads that tag and restyles the button with the selected or normal Skin. The
 * group is placed inside its own LinearLayout container. Size, margin, weight and gravity setters
 * write into layout params, which reach the views only through applyLayoutParams,
 * attachToContainer or setMargins. addItem reads the skins, the check drawables, fullWidth and the
 * orientation, so these must be set before items are added, and cleanup releases the drawables and
 * items.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import app.recycler.TouchListener;

import java.util.ArrayList;

public final class KonyRadioGroup extends RadioGroup implements KonyWidget {
    /**
     * Items in insertion order; the RadioItem at each index is the source for the per-button loops
     * below.
     */
    private ArrayList<RadioItem> items;
    private int mOrientation;
    /**
     * Native padding of the most recently created RadioButton, overwritten on every addItem and
     * used as the starting padding for all buttons.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private Context context;
    /**
     * groupLayoutParams positions the container in its parent; childLayoutParams positions this
     * group inside the container.
     */
    private LinearLayout.LayoutParams groupLayoutParams = null;
    private LinearLayout.LayoutParams childLayoutParams = null;
    private Skin normalStyle = null;
    private Skin selectedStyle = null;
    private Drawable selectedBackground = null;
    private int[] margins = {0, 0, 0, 0};
    /**
     * Raw per-side padding values in left, top, right, bottom order, as consumed by applyPadding
     * and applyScale.
     */
    private int[] paddingPercent = {0, 0, 0, 0};
    /**
     * Filled from the native padding by applyPadding and reused by applyScale, so it stays zero
     * until at least one item has been padded.
     */
    private int[] basePadding = {0, 0, 0, 0};
    /**
     * Last scale passed to applyScale, replayed by refreshScale.
     */
    private int paddingScale;

    private LinearLayout container = null;
    TouchListener touchListener;
    BlurOverlay layoutCallback = null;
    /**
     * -1 marks "not yet computed"; it is fixed from the skins on the first addItem and not reset
     * by clearItems.
     */
    private int paddingOffset = -1;

    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    /**
     * One listener instance is shared by every button.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new RadioCheckListener(this);

    private boolean attached = false;
    private boolean touchEnabled = false;
    private boolean fullWidth;

    public KonyRadioGroup(Context context) {
        super(context);
        this.context = context;
        container = new LinearLayout(context);
        groupLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        items = new ArrayList<RadioItem>();
    }

    /**
     * style must be non-null because its background is read at once; the cached drawable is what
     * every checked button shows.
     */
    public final void setSelectedStyle(Skin style) {
        this.selectedStyle = style;
        selectedBackground = style.getBackgroundDrawable();
    }

    public final void setNormalStyle(Skin style) {
        this.normalStyle = style;
    }

    /**
     * Copies exactly four entries, so values needs at least four elements.
     */
    public final void setMargins(int[] values) {
        for(int i = 0; i < 4; i++) {
            margins[i] = values[i];
        }

        LayoutUtils.applyMargins(margins, container, groupLayoutParams);
    }

    /**
     * Existing buttons are repadded with an offset recomputed from the current skins, while later
     * addItem calls keep using paddingOffset from the first add.
     */
    public final void setPaddings(int[] values) {
        for(int i = 0; i < 4; i++) {
            paddingPercent[i] = values[i];
        }

        int n = items.size();
        if(n > 0) {
            int offset = computeBasePadding();
            for(int i = 0; i < n; i++) {
                RadioItem radButton = items.get(i);
                applyPadding(radButton, offset);
            }
        }
    }

    /**
     * No-op when no selected skin is set.
     */
    public final void applySelectedStyle(TextView btn) {
        if(selectedStyle != null) {
            selectedStyle.applyTo(btn);
            btn.setBackgroundDrawable(selectedBackground);
        }
    }
    
    /**
     * Restores the item's own background taken from its tag; without a tag the skin is applied but
     * the background is left as it was.
     */
    public final void applyNormalStyle(TextView btn) {
        if(normalStyle != null) {
            normalStyle.applyTo(btn);

            RadioItem item = (RadioItem) btn.getTag();
            if (item != null)
                btn.setBackgroundDrawable(item.background);
        }
    }

    // Find the base gap offset if a style for padding is provided
    private int computeBasePadding() {
        // Returns the larger of the two skins' paddings, ignoring negatives. For example, normal 4
        // and selected 6 give 6; normal -1 and selected 3 give 3; no skins give 0.
        int base = 0;
        if (normalStyle != null) {
            int v = normalStyle.getPadding();
            if (v >= 0) {
                base = v;
            }
        }

        if (selectedStyle != null) {
            int v = selectedStyle.getPadding();
            if (v >= base) {
                base = v;
            }
        }
        return base;
    }

    /**
     * Each side is native + configured + offset. For example, native left 8, configured 5 and
     * offset 6 give 19.
     */
    private void applyPadding(RadioItem button, int offset) {
        if(button != null) {
            basePadding[0] = paddingLeft;
            basePadding[1] = paddingTop;
            basePadding[2] = paddingRight;
            basePadding[3] = paddingBottom;

            int paddingLeftFinal = basePadding[0] + paddingPercent[0] + offset;
            int paddingTopFinal = basePadding[1] + paddingPercent[1] + offset;
            int paddingRightFinal = basePadding[2] + paddingPercent[2] + offset;
            int paddingBottomFinal = basePadding[3] + paddingPercent[3] + offset;

            button.radioButton.setPadding(paddingLeftFinal, paddingTopFinal, paddingRightFinal, paddingBottomFinal);
        }
    }

    public final void addItem(RadioItem button) {
        // The base padding offset is computed once, when the first item is added
        if(paddingOffset == -1) {
            paddingOffset = computeBasePadding();
        }

        items.add(button);

        // A new RadioButton is created for every call, replacing any button the item already
        // referenced.
        button.radioButton = new RadioButton(context);
        button.radioButton.setText(button.value);

        // Read before any setPadding call, so these are the platform defaults for a fresh button.
        paddingLeft = button.radioButton.getPaddingLeft();
        paddingTop = button.radioButton.getPaddingTop();
        paddingRight = button.radioButton.getPaddingRight();
        paddingBottom = button.radioButton.getPaddingBottom();

        if(button.description != null) {
            button.radioButton.setContentDescription(button.description);
        } else {
            // RadioItem.description defaults to "", so this branch runs only when a caller set it
            // to null; the API 16 check guards setImportantForAccessibility.
            if(KonyMain.mSDKVersion >= 16) {
                button.radioButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }

        if(normalStyle != null) {
            // Kept per item so applyNormalStyle can restore it after a selected background was
            // shown.
            button.background = normalStyle.getBackgroundDrawable();
        }

        // The tag links the button back to its item for getCheckedItem, RadioCheckListener and
        // applyNormalStyle.
        button.radioButton.setTag(button);
        button.radioButton.setOnCheckedChangeListener(checkListener);

        if(checkedDrawable != null || uncheckedDrawable != null) {
            RadioButton btn = button.radioButton;
            StateListDrawable drawable = new StateListDrawable();
            int[] selectedState = {android.R.attr.state_checked};

            // newDrawable gives each button its own drawable instance from the shared constant
            // state, so state changes on one button do not repaint another.
            Drawable checkedDraw = checkedDrawable != null ? checkedDrawable.getConstantState().newDrawable() : checkedDrawable;

            drawable.addState(selectedState, checkedDraw);
            // A negated attribute matches the "not checked" state.
            selectedState = new int[] {-android.R.attr.state_checked};

            Drawable uncheckedDraw = uncheckedDrawable != null ? uncheckedDrawable.getConstantState().newDrawable() : uncheckedDrawable;

            drawable.addState(selectedState, uncheckedDraw);
            btn.setButtonDrawable(drawable);
        }


            // New buttons start unchecked, so they get the normal skin.
            applyNormalStyle(button.radioButton);

        applyPadding(button, paddingOffset);

        // In horizontal full-width mode each button has width 0 and weight 1, so the buttons split
        // the width equally; in vertical mode each fills the width.
        if (fullWidth) {
            if (mOrientation == RadioGroup.HORIZONTAL) {
                addView(button.radioButton, new RadioGroup.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            } else {
                addView(button.radioButton, new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }

        } else {
            addView(button.radioButton, new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }


    }

    @Override
 public final void setOrientation(int orientation) {
        // Recorded so addItem can choose the full-width layout for the current orientation.
        mOrientation = orientation;
        super.setOrientation(orientation);
    }

    public final void clearItems() {
        removeAllViews();
        items.clear();
    }

    /**
     * When unfocused, every item's background is reset from the normal skin, or to null, and every
     * item except the checked one is restyled. When focused, only the checked item gets the
     * selected skin.
     */
    public final void refreshState(boolean focused) {
        if(focused == false) {
            int n = items.size();
            for(int i = 0; i < n; i++) {
                RadioItem button = items.get(i);
                if(button != null) {
                    if(normalStyle != null) {
                        button.background = normalStyle.getBackgroundDrawable();
                    } else {
                        button.background = null;
                    }
                    
                    RadioItem selectedRadioItem = getCheckedItem();
                    
                    if((selectedRadioItem == null) || ((selectedRadioItem != null) && (selectedRadioItem.radioButton != button.radioButton)))
                    applyNormalStyle(button.radioButton);
                }
            }
        } else {
            RadioItem button = getCheckedItem();
            if(button != null) {
                applySelectedStyle(button.radioButton);
            }
        }
 }

    /**
     * null clears any current check. Otherwise the first item whose key matches is checked, and no
     * match leaves the selection unchanged. Each item's key is dereferenced, so an item with a
     * null key throws here.
     */
    public final void checkByKey(String key) {
        if(key == null) {
            // If nothing was selected but something was
            // previously, clear it.
            if(getCheckedRadioButtonId() != RadioGroup.NO_ID) {
                clearCheck();
            }
            return;
        }

        int n = items.size();
        for(int i = 0; i < n; i++) {
            RadioItem button = items.get(i);
            if (button.key.equals(key)) {
                button.radioButton.setChecked(true);
                break;
            }
        }
    }

    public final void setItemsEnabled(boolean enabled) {
        int n = items.size();
        for(int i = 0; i < n; i++) {
            items.get(i).radioButton.setEnabled(enabled);
        }
    }

    public final void setVisibilityAll(int visibility) {
        setVisibility(visibility);
        container.setVisibility(visibility);
    }

    /**
     * Width 0 lets the weight decide the container's width once applyLayoutParams or
     * attachToContainer runs.
     */
    public final void setWeight(float weight) {
        groupLayoutParams.width = 0;
        groupLayoutParams.weight = weight;
    }

    public final void setItemGravity(int gravity) {
        groupLayoutParams.gravity = gravity;
        container.setGravity(gravity);
    }

    /**
     * The flag affects only buttons added afterwards; existing buttons keep their layout params.
     */
    public final void setFullWidth(boolean value) {
        if(value == true) {
            childLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            groupLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            childLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            groupLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        fullWidth = value;
    }

    public final void setFullHeight(boolean value) {
        if(value == true) {
            childLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            childLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    public final void applyLayoutParams() {
        container.setLayoutParams(groupLayoutParams);
    }

    /**
     * Only the first call adds the group to the container, and later calls return at once.
     */
    public final void attachToContainer() {
        if (attached) {
            return;
               }
        container.setLayoutParams(groupLayoutParams);
        container.addView(this, childLayoutParams);
        attached = true;
    }

    public final View getContainer() {
        return container;
    }

    /**
     * Clears item backgrounds, removes the views, releases the three owned drawables, then drops
     * the touch listener and detaches the blur overlay.
     */
    public final void cleanup() {
        if (items != null) {
            int nItems = items.size();
        for(int i = 0; i < nItems; i++) {
                RadioItem item = items.get(i);
                if (item != null) {
                    item.background = null;
                }
            }
        }

        clearItems();

        if(uncheckedDrawable != null) {
            uncheckedDrawable.setCallback(null);
            Skin.release(uncheckedDrawable);
        }

        if(checkedDrawable != null) {
            checkedDrawable.setCallback(null);
            Skin.release(checkedDrawable);
        }

        if(selectedBackground != null ) {
            selectedBackground.setCallback(null);
            Skin.release(selectedBackground);
        }

        touchListener = null;
        releaseListener();
    }

    /**
     * A String is resolved through Skin.loadDrawable and any other value through Skin.toDrawable;
     * only buttons added afterwards use the result.
     */
    public final void setCheckedDrawable(Object drawable) {
        if(drawable instanceof String) {
            checkedDrawable = Skin.loadDrawable((String) drawable);
        } else {
            checkedDrawable = Skin.toDrawable(drawable);
        }
    }

    public final void setUncheckedDrawable(Object drawable) {
        if(drawable instanceof String) {
            uncheckedDrawable = Skin.loadDrawable((String)drawable);
        } else {
            uncheckedDrawable = Skin.toDrawable(drawable);
        }
    }
    
    /**
     * Re-setting the selected skin re-reads its background drawable before the state refresh.
     */
    public final void refreshAll() {
        if(normalStyle != null) {
            setNormalStyle(normalStyle);
        }

        if(selectedStyle != null ) {
            setSelectedStyle(selectedStyle);
        }

        if(isFocused()) {
            refreshState(true);
        } else {
            refreshState(false);
        }
    }

    /**
     * Orientation 0 (horizontal) divides the width among the buttons with integer division, so 300
     * over 3 items gives 100 each and 100 over 3 gives 33. With no items the loop never runs, so
     * there is no division by zero.
     */
    public final void setWidth(int width) {
        groupLayoutParams.width = width;
        int numBtns = items.size();
        if(getOrientation() == 0) {
            for(int i = 0; i < numBtns; i++) {
                items.get(i).radioButton.setWidth(width / numBtns);
            }
        } else {
            for(int i = 0; i < numBtns; i++) {
                items.get(i).radioButton.setWidth(width);
            }
        }
    }

    /**
     * Orientation 1 (vertical) splits the height the same way, for example 200 over 4 items gives
     * 50 each; horizontal groups give every button the full height.
     */
    public final void setHeight(int height) {
        groupLayoutParams.height = height;
        int numBtns = items.size();
        if(getOrientation() == 1) {
            for(int i = 0; i < numBtns; i++) {
                items.get(i).radioButton.setHeight(height / numBtns);
            }
        } else {
            for(int i = 0; i < numBtns; i++) {
                items.get(i).radioButton.setHeight(height);
            }
        }
    }

    /**
     * A non-null label makes the group focusable and announced; null hides it from accessibility,
     * or blanks the description below API 16.
     */
    public final void setAccessibilityLabel(String label) {
        if(label != null) {
            setContentDescription(label);
            setFocusable(true);
            if(KonyMain.mSDKVersion >= 16) {
                setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            if(KonyMain.mSDKVersion >= 16) {
                setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                // mark not focusable
                setFocusable(false);
            } else {
                setContentDescription("");
                setFocusable(false);
            }
        }
    }

    /**
     * The listener observes every intercepted event but does not decide interception, which stays
     * with RadioGroup.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouchEvent(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }
    
    /**
     * Inner, non-static class, so instances are created through a group instance; toString throws
     * if value is null.
     */
    public final class RadioItem {
        public RadioItem(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public final String toString() {
            return value.toString();
        }

        RadioButton radioButton;
        public String key;
        public String value;
        public String description = "";
        Drawable background = null;
    }

    /**
     * When nothing is checked the id is NO_ID, no view is found and null is returned.
     */
    public final RadioItem getCheckedItem() {
        int id = getCheckedRadioButtonId();
        View view = findViewById(id);
        if(view == null) {
            return null;            
        } else {
            return (RadioItem)view.getTag();
        }
    }    

    @Override
    public final void refreshScale() {
        applyScale(paddingScale);
    }

    /**
     * Per side: configured * scale / 100 + offset + native. For example, 10 at scale 150 gives 15,
     * and with offset 4 and native 8 the result is 27. The result is applied to every child view.
     */
    @Override
    public final void applyScale(int scale) {
        paddingScale = scale;
        int newPadding[] = {0,0,0,0};
        newPadding[0] = (paddingPercent[0] * scale)/100;
        newPadding[1] = (paddingPercent[1] * scale)/100;
        newPadding[2] = (paddingPercent[2] * scale)/100;
        newPadding[3] = (paddingPercent[3] * scale)/100;


        newPadding[0] = newPadding[0] + paddingOffset + basePadding[0];
        newPadding[1] = newPadding[1] + paddingOffset + basePadding[1];
        newPadding[2] = newPadding[2] + paddingOffset + basePadding[2];
        newPadding[3] = newPadding[3] + paddingOffset + basePadding[3];

        for(int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setPadding(newPadding[0], newPadding[1], newPadding[2], newPadding[3]);
        }
    }

    @Override
    public final void setTouchEnabled(boolean flag) {
        touchEnabled = flag;
    }

    @Override
    public final boolean isTouchEnabled() {
        return touchEnabled;
    }
    
	/**
	 * Elevation is applied to each item's button and not passed on to the group itself.
	 */
	@Override
	public final void setElevation(float elevation) {
		for (int i = 0, size = items.size(); i < size; i++) {
			items.get(i).radioButton.setElevation(elevation);
		}
	}

	@Override
	public final void setOutlineProvider(ViewOutlineProvider provider) {
		for (int i = 0, size = items.size(); i < size; i++) {
			items.get(i).radioButton.setOutlineProvider(provider);
		}
	}

    /**
     * After the children are positioned, the overlay is given the group's bounds.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(layoutCallback != null) {
            layoutCallback.layoutOverlay(left, top, right, bottom);
        }
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(layoutCallback != null) {
            layoutCallback.resetDrawing();
        }
    }
    /**
     * Detaches the blur overlay once; later calls do nothing because the reference is cleared.
     */
    public final void releaseListener() {
        if(layoutCallback != null) {
            layoutCallback.detachBlur();
            layoutCallback = null;
        }
    }

	@Override
	public final String getWidgetType() {
		return "KonyRadioGroup";
	}
}
