/*
 * Binds a Lua-configured switch to an Android SwitchView. Properties live in the inherited
 * key/value table: the three-table constructor copies selected keys from the basic, layout and psp
 * configs into it, and getWidget builds the view from that table only while the widget is in the
 * backup state, then marks it restored. Once restored, setTable stores a value and also forwards
 * it to updateProperty, and applyProperty pushes each known key onto the live view, handing other
 * keys to the superclass. cleanup drops the view and returns to the backup state, so the next
 * getWidget rebuilds it.
 */
package com.solvavo.api.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import app.recycler.SkinResolver;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class SwitchWidget extends LuaWidget {

	/**
	 * Key strings for the table; applyProperty compares them by identity against an interned key,
	 * which matches because string literals are interned.
	 */
	private static String							leftSideText	= "leftSideText";
	private static String							rightSideText	= "rightSideText";
	public static String							selectedIndex	= "selectedIndex";
	public static String							onSlide			= "onSlide";
	private Object[]								fontColors;
	/**
	 * Created in every constructor; applyProperty detaches and reattaches it around programmatic
	 * checks.
	 */
	private CompoundButton.OnCheckedChangeListener	checkedListener;
	/**
	 * Null until getWidget runs in the backup state, and null again after cleanup; most methods
	 * that touch it first check for the restore state.
	 */
	private SwitchView								switchView		= null;

	/**
	 * Used by createClone: copies the list and map containers, whose entries are shared, and gets
	 * no view of its own.
	 */
	private SwitchWidget(SwitchWidget basemodel) {
		this.list = new Vector(basemodel.list);
		this.map = new Hashtable(basemodel.map);

		this.checkedListener = new SwitchCheckedListener(this);
	}

	/**
	 * The superclass merges this table with the switch defaults.
	 */
	public SwitchWidget(LuaTable table) {
		super(table, SwitchWidgetDefaults.getDefaults());

		this.checkedListener = new SwitchCheckedListener(this);
	}

	/**
	 * The capacity passed up is the sum of the three config map sizes, counting a null table as
	 * zero; basicConfig itself must not be null, because its widget ID is read without a check.
	 */
	public SwitchWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
		super(0, (basicConfig != null ? basicConfig.map
			.size() : 0)
			+ (layoutConfig != null ? layoutConfig.map.size() : 0)
			+ (pspConfig != null ? pspConfig.map.size() : 0), 1.0F, true);

		this.checkedListener = new SwitchCheckedListener(this);

		// Saving Values Passed In Map To Widget Map
		mBasicConfig = basicConfig;
		mLayoutConfig = layoutConfig;
		mPspConfig = pspConfig;

		// Setting Widget ID First
		super.setTable(LuaWidget.ATTR_WIDGET_ID,
			basicConfig.getTable(LuaWidget.ATTR_WIDGET_ID));

		// appending this map with LuaWidget Default Map
		super.init(basicConfig, layoutConfig, pspConfig);

		// adding swich widget specific properties
		Object o;
		// Each copy goes through super.setTable rather than this class's setTable, so nothing is
		// pushed to a view here; keys missing from the config (LuaNil.nil) stay unset.
		o = basicConfig.getTable(ATTR_WIDGET_SKIN);
		if (o != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_SKIN, o);
		}

		o = basicConfig.getTable("highlightOnParentFocus");
		if (o != LuaNil.nil) {
			super.setTable("highlightOnParentFocus", o);
		}

		o = basicConfig.getTable(leftSideText);
		if (o != LuaNil.nil) {
			super.setTable(leftSideText, o);
		}

		o = basicConfig.getTable(rightSideText);
		if (o != LuaNil.nil) {
			super.setTable(rightSideText, o);
		}

		o = basicConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG);
		if (o != LuaNil.nil) {
			super.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, o);
		}

		// Visibility is the one basic key given a default, so a widget built here starts visible
		// even if the config omits it.
		o = basicConfig.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
		if (o != LuaNil.nil) {
			super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, o);
		} else {
			super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
		}

		o = basicConfig.getTable(onSlide);
		if (o != LuaNil.nil) {
			super.setTable(onSlide, o);
		}

		o = basicConfig.getTable(selectedIndex);
		if (o != LuaNil.nil) {
			super.setTable(selectedIndex, o);
		}

		o = basicConfig.getTable("blur");
		if (o != LuaNil.nil) {
			super.setTable("blur", o);
		}

		o = basicConfig.getTable("enableHapticFeedback");
		if (o != LuaNil.nil) {
			super.setTable("enableHapticFeedback", o);
		}

		// Add Layout Config Properties
		if (layoutConfig != null) {
			// layoutConfig may be null; then no alignment, weight, padding, margin or
			// vertical-expand key is set.
			o = layoutConfig.getTable(ATTR_WIDGET_ALIGN);
			if (o != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_ALIGN, o);
			}

			o = layoutConfig.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
			if (o != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, o);
			}

			o = layoutConfig.getTable(ATTR_WIDGET_PADDING);
			if (o != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_PADDING, o);
			}

			o = layoutConfig.getTable(ATTR_WIDGET_MARGIN);
			if (o != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_MARGIN, o);
			}

			o = layoutConfig.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
			if (o != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, o);
			}

			o = layoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
			if (o != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, o);
			}
			o = layoutConfig.getTable(ATTR_WIDGET_VEXPAND);
			if (o != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_VEXPAND, o);
			}
		}

		// Add Psp Config Properties
		if (pspConfig != null) {

			// The animation key is the only value taken from the psp config.
			o = pspConfig.getTable(ATTR_WIDGET_ANIMATION);
			if (o != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_ANIMATION, o);
			}
		}
	}

	/**
	 * Returns the cached view if one exists; otherwise, in the backup state, creates a SwitchView
	 * and applies the stored properties. A flex parent gets the bare view, and any other parent
	 * gets the container built around it.
	 */
	public final View getWidget() {
		if (widgetView != null) {
			return widgetView;
		}

		if (widgetState == KONY_WIDGET_BACKUP) {
			switchView = new SwitchView(KonyMain.getActivityContext());
			Object obj;

			obj = super.getTable(ATTR_WIDGET_SET_ENABLED);
			if (obj != LuaNil.nil) {
				switchView.setEnabled(((Boolean) obj).booleanValue());
			}

			obj = super.getTable(leftSideText);
			String leftText = null;
			if (obj != LuaNil.nil) {
				// Non-string Lua values become text through toString; for example, a Double 2.0 is
				// shown as "2.0".
				if (obj instanceof String) {
					leftText = (String) obj;
				} else {
					leftText = obj.toString();
				}
				switchView.setLeftSideText(leftText);
			}

			obj = super.getTable(rightSideText);
			String rightText = null;
			if (obj != LuaNil.nil) {
				if (obj instanceof String) {
					rightText = (String) obj;
				} else {
					rightText = obj.toString();
				}
				switchView.setRightSideText(rightText);
			}

			obj = super.getTable(ATTR_WIDGET_SKIN);
			Skin model = null;
			if (obj != LuaNil.nil) {
				// SkinResolver may return null for a value it cannot resolve, and then no skin is
				// set.
				model = SkinResolver.resolve(obj);
				if (model != null)
					switchView.setSkin(model);
			}

			obj = super.getTable("highlightOnParentFocus");
			if (obj != LuaNil.nil) {
				switchView.setHighlightOnParentFocus(((Boolean) obj)
						.booleanValue());
			}

			obj = super.getTable(ATTR_WIDGET_ISVISIBLE);
			boolean isVisible = true;
			if (obj != LuaNil.nil) {
				isVisible = ((Boolean) obj).booleanValue();
			}

			// A visible widget gets View.VISIBLE; a hidden one gets whatever getVisibilityValue
			// maps false to under the current visibilityMode.
			if (isVisible) {
				switchView.applyVisibility(visibilityMode, View.VISIBLE);
			} else {
				switchView.applyVisibility(visibilityMode, getVisibilityValue(isVisible));
			}

			obj = super.getTable(ATTR_WIDGET_VEXPAND);
			if (obj != LuaNil.nil) {
				// Only true changes the view; false leaves vertical expand as the view already has
				// it.
				if (((Boolean) obj).booleanValue()) {
					switchView.setVerticalExpand(true);
				}
			}

			obj = super.getTable(ATTR_WIDGET_ALIGN);
			if (obj != LuaNil.nil) {
				// Alignment is stored as a Lua number and truncated to an int. Values 1 to 9 run
				// through a 3x3 grid row by row: 6, for example, is the middle row at the right,
				// so it gives CENTER_VERTICAL|RIGHT.
				switch (((Double) obj).intValue()) {
				case 1:
					switchView.applyGravity(Gravity.TOP | Gravity.LEFT);
					break;

				case 6:
					switchView.applyGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					break;

				case 4:
					switchView.applyGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					break;

				case 2:
					switchView.applyGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					break;

				case 3:
					switchView.applyGravity(Gravity.TOP | Gravity.RIGHT);
					break;

				// Placing default in the middle of the cases is harmless because every case ends
				// in break, so 5 and values such as 0 or 10 both center the view.
				case 5:
				default:
					// Any Other Value Falls Back To Center Alignment

					switchView.applyGravity(Gravity.CENTER);
					break;

				case 9:
					switchView.applyGravity(Gravity.BOTTOM | Gravity.RIGHT);
					break;

				case 8:
					switchView.applyGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					break;

				case 7:
					switchView.applyGravity(Gravity.BOTTOM | Gravity.LEFT);
					break;
				}
			}

			// Margins and padding are converted to pixels against parentWidget.
			obj = super.getTable(ATTR_WIDGET_MARGIN);
			if (obj != LuaNil.nil) {
				switchView.setMarginValues(convertMarginsToPixels(obj, parentWidget));
			}

			obj = super.getTable(ATTR_WIDGET_PADDING);
			if (obj != LuaNil.nil) {
				switchView.setPaddingValues(convertPaddingToPixels(obj, parentWidget));
			}

			obj = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
			if (obj != LuaNil.nil && obj instanceof LuaTable) {
				LuaTable table = (LuaTable) obj;

				// When the hidden key is present, its Boolean maps true to 0 and false to 1; when
				// it is absent, -1 is passed.
				int isImportantForAccessibility = -1;
				Object isAccessibleObj = table.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
				if (isAccessibleObj != LuaNil.nil) {
					boolean isAccessible = ((Boolean) isAccessibleObj).booleanValue();
					isImportantForAccessibility = isAccessible ? 0 : 1;
				}
				// The fallback text is null here but "" in applyProperty.
				switchView.setAccessibility(getAccessibilityText(table, null), isImportantForAccessibility);
			}
			
			obj = super.getTable(selectedIndex);

			// An index of 0 means checked and any other number means unchecked. When the index is
			// absent, 1.0 is stored, so later reads find an unchecked index that agrees with the
			// view.
			if (obj != LuaNil.nil) {
				if (((Double) obj).intValue() == 0) {
					switchView.setChecked(true);
				} else {
					switchView.setChecked(false);
				}
			} else {
				super.setTable(selectedIndex, 1.0);
				switchView.setChecked(false);
			}

			obj = super
				.getTable("enableHapticFeedback");
			if (obj != LuaNil.nil) {
				setEnableHapticFeedback(obj);
			}

			// The state flips to restore before the weight step, because setWeight only touches
			// the view in the restore state.
			widgetState = KONY_WIDGET_RESTORE;

			// Resetting Weight
			if (weightEnabled) {
				setWeight();
			}

			// The listener is attached only after setChecked above, so building the view does not
			// report the initial state as a change.
			switchView
				.setOnCheckedChangeListener(this.checkedListener);


			setWidgetEvents();

			if (KonyMain.widgetIdEnabled) {
				setWidgetID(switchView);
			}
		}

		if (isParentTypeFlex()) {
			switchView.applyChanges();
			widgetView = switchView;
		} else {
			switchView.buildContainer();
			widgetView = switchView.getContainer();
		}

		return widgetView;
	}


	/**
	 * Focusable-in-touch-mode is turned on only around requestFocus, so the switch can take focus
	 * here without staying focusable on touch.
	 */
	public final void setFocus() {
		if (widgetState == KONY_WIDGET_RESTORE) {
			switchView.setFocusableInTouchMode(true);
			switchView.requestFocus();
			switchView.setFocusableInTouchMode(false);
		}
	}

	public final void setFontColor(Object[] colors) {
		this.fontColors = colors;
	}

	/**
	 * The table is updated in either state, so a value set before the view exists is applied when
	 * getWidget builds it.
	 */
	public final void setVisibility(boolean b) {
		super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, new Boolean(b));

		if (widgetState == KONY_WIDGET_RESTORE) {
			switchView.applyVisibility(visibilityMode, getVisibilityValue(b));
		}
	}

	/**
	 * Always stores the value; only a built view, in the restore state, is also updated, through
	 * updateProperty.
	 */
	public final void setTable(Object key, Object value) {
		super.setTable(key, value);

		if (widgetState == KONY_WIDGET_RESTORE) {
			updateProperty(key, value);
		}
	}

	// Stores the value without pushing it back to the view
	void setTableWithoutUpdate(Object key, Object value) {
		super.setTable(key, value);
	}

	/**
	 * Does nothing in the backup state because there is no view. Keys are interned so that ==
	 * matches the constant strings, and a non-String key fails the cast.
	 */
	protected final void applyProperty(Object key, Object value) {
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}

		final String KEY = ((String) key).intern();

		if (KEY == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
			if (value != null && value != LuaNil.nil) {
				// Setting Visibility Of Widget
				boolean isVisible = ((Boolean) value).booleanValue();

				switchView.applyVisibility(visibilityMode, getVisibilityValue(isVisible));
			}
		} else if (KEY == LuaWidget.ATTR_WIDGET_SKIN) {
			// A nil value clears the skin, while a value that cannot be resolved leaves the
			// current skin in place.
			if (value != null && value != LuaNil.nil) {
				Skin model = SkinResolver.resolve(value);
				if (model != null) {
					setSkin(model);
				}
			} else {
				setSkin(null);
			}
		} else if (KEY == LuaWidget.ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
			switchView
				.setMarginValues(convertMarginsToPixels(value, parentWidget));
			switchView.updateLayout();
		} else if (KEY == LuaWidget.ATTR_WIDGET_PADDING && value != LuaNil.nil) {
			switchView
				.setPaddingValues(convertPaddingToPixels(value, parentWidget));
			switchView.updateLayout();
		} else if (KEY == LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT && value != LuaNil.nil && weightEnabled) {
			// Setting Weight
			setWeight();
			// This branch runs only when weighting was enabled earlier; otherwise the weight key
			// falls through to the superclass.
			switchView.updateLayout();
			// Besides this view's relayout, a FlexContainer parent re-lays out all of its
			// children.
			if (parentWidget instanceof FlexContainer) {
				((FlexContainer) parentWidget)
					.relayoutChildren();
			}
		} else if (KEY == LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
			// Null or nil clears the text and resets importance to -1; any other value that is not
			// a table matches neither branch and is ignored.
			if (value != null && value instanceof LuaTable) {
				LuaTable table = (LuaTable) value;

				int isImportantForAccessibility = -1;
				Object isAccessibleObj = table.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
				if (isAccessibleObj != LuaNil.nil) {
					boolean isAccessible = ((Boolean) isAccessibleObj).booleanValue();
					isImportantForAccessibility = isAccessible ? 0 : 1;
				}
				switchView.setAccessibility(getAccessibilityText(table, ""), isImportantForAccessibility);
			} else if (value == null || value == LuaNil.nil) {
				switchView.setAccessibility("", -1);
			}
		} else if (KEY == "highlightOnParentFocus") {
			if (value != null && value != LuaNil.nil) {
				switchView
					.setHighlightOnParentFocus(((Boolean) value)
						.booleanValue());
			} else {
				// Nil turns highlighting off rather than keeping the old setting.
				switchView.setHighlightOnParentFocus(false);
			}
			switchView.applyChanges();
		} else if (KEY == selectedIndex) {
			// With the listener detached, changes made through this key do not reach
			// SwitchCheckedListener; the same rule as in getWidget applies, with 0 meaning
			// checked.
			if (value != null && value != LuaNil.nil) {
				// For Changing Events If Index Changed Manually
				switchView.setOnCheckedChangeListener(null);

				if (((Double) value).intValue() == 0) {
					switchView.setChecked(true);
				} else {
					switchView.setChecked(false);
				}

				// Attaching Listeners Again
				switchView
					.setOnCheckedChangeListener(this.checkedListener);
			}
		} else if (KEY == leftSideText) {
			if (value != null && value != LuaNil.nil) {
				String txt;
				if (value instanceof String) {
					txt = (String) value;
				} else {
					txt = value.toString();
				}
				switchView.setLeftSideText(txt);
			}
		} else if (KEY == rightSideText) {
			if (value != null && value != LuaNil.nil) {
				String txt;
				if (value instanceof String) {
					txt = (String) value;
				} else {
					txt = value.toString();
				}
				switchView.setRightSideText(txt);
			}
		} else if (KEY == "enableHapticFeedback") {
			// Unlike the branches above, a nil value is passed on unchanged.
			setEnableHapticFeedback(value);
		} else {
			super.applyProperty(KEY, value);
		}
	}

	public final String toString() {
		return "SwitchWidgetModel: " + getTable(ATTR_WIDGET_ID);
	}

	/**
	 * The clone copies the containers, the properties, the segment widget type and the font
	 * colors; visibility is then reapplied through setVisibility.
	 */
	public final LuaWidget createClone() {
		SwitchWidget clone = new SwitchWidget(this);

		clone.copyProperties(this);
		clone.setSegUIWidgetType();
		clone.setFontColor(fontColors);

		Object isVisible = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
		if (isVisible != LuaNil.nil && isVisible != null) {
			clone.setVisibility(((Boolean) isVisible).booleanValue());
		}

		// For right-to-left layouts that need mirroring and have not yet been swapped, the left
		// and right properties are swapped and the padding is mirrored.
		if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
			clone.swapLeftAndRightProperties();

			Object padding = clone.getTable(ATTR_WIDGET_PADDING);
			if (padding != LuaNil.nil) {
				padding = swapRTLPaddingValues(padding);
				clone.setTable(ATTR_WIDGET_PADDING, padding);
			}
		}

		return clone;
	}

	public final LuaWidget getParent() {
		return parentWidget;
	}

	/**
	 * A switch has no children, so child lookups return null.
	 */
	public final ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	public final LuaWidget getChildWidget(String id) {
		return null;
	}

	public final int getWidth() {
		return 0;
	}

	public final String getType() {
		return "Switch";
	}

	public final boolean isInputWidget() {
		return true;
	}

	/**
	 * Turns weighting on in any state, but sets a view weight only in the restore state and only
	 * for a positive value, read as a percentage: 25.0 becomes 0.25. Zero or a negative value
	 * leaves the view unchanged.
	 */
	public final void setWeight() {
		weightEnabled = true;

		if (widgetState == KONY_WIDGET_RESTORE) {
			float weight = 0;

			Object obj = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);

			if (obj != LuaNil.nil) {
				weight = ((Double) obj).floatValue();
				if (weight > 0) {
					switchView.setWeight(weight / 100f);
				}
			}
		}
	}

	/**
	 * After this the view is gone and the state is backup, so the next getWidget rebuilds from the
	 * table; weight is applied again only after setWeight.
	 */
	public final void cleanup() {
		super.cleanup();
		if (switchView != null) {
			switchView.cleanup();
		}
		switchView = null;

		weightEnabled = false;
		widgetState = KONY_WIDGET_BACKUP;
	}

	/**
	 * Stored in any state so that getWidget applies it at build time; pushed to the view only when
	 * restored.
	 */
	public final void setEnabled(boolean b) {
		super.setTable(LuaWidget.ATTR_WIDGET_SET_ENABLED, new Boolean(b));

		if (widgetState == KONY_WIDGET_RESTORE) {
			switchView.setEnabled(b);
		}
	}

	/**
	 * Applies the given skin to the switch view and refreshes it.
	 * 
	 * @param skin
	 */
	private void setSkin(Skin skin) {
		switchView.setSkin(skin);
		switchView.applyChanges();
	}

	/**
	 * Lists only the label and skin keys, each with its type name.
	 */
	public final Hashtable getProperties() {
		Hashtable Props = new Hashtable();
		Props.put(ATTR_WIDGET_LABEL, "string");
		Props.put(ATTR_WIDGET_SKIN, "table");

		return Props;
	}

	public final Object getProperty(String key) {
		return super.getTable(key);
	}

	public final String getWidgetDefaultProperty() {
		return selectedIndex;
	}

	public final String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	/**
	 * Only for a built view: padding and margin are converted to pixels again, then the static
	 * SwitchView.onOrientationChange runs.
	 */
	public final void handleOrientationChange(int from) {
		if (widgetState == KONY_WIDGET_BACKUP)
			return;

		Object obj = super
			.getTable(LuaWidget.ATTR_WIDGET_PADDING);
		if (obj != null && obj != LuaNil.nil) {
			switchView
				.setPaddingValues(convertPaddingToPixels(obj, parentWidget));
		}

		obj = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
		if (obj != null && obj != LuaNil.nil) {
			switchView.setMarginValues(convertMarginsToPixels(obj, parentWidget));
		}

		SwitchView.onOrientationChange();
	}

	/**
	 * Width and height apply only to a built view and are not stored in the table, so a rebuild
	 * after cleanup does not restore them.
	 */
	public final void setWidth(int w) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			switchView.setWidth(w);
			switchView.updateLayout();
		}
	}

	/**
	 * Vertical expand is turned off first so that the fixed height h is what the view keeps.
	 */
	public final void setHeight(int h) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			// here the height given by user should be nullified
			switchView.setVerticalExpand(false);
			switchView.setHeight(h);
			switchView.updateLayout();
		}
	}

	/**
	 * Returns the bare SwitchView rather than any container getWidget returned, and null before
	 * the view is built.
	 */
	public final View getViewForAutomation()
	{
		return switchView;
	}

	/**
	 * Using the blur state left by the superclass call, a positive value is capped at 100 (150
	 * becomes 100) and drawn through a BlurOverlay created on first use, at the widget's z-index.
	 * Disabled or negative blur resets the value to 0 and removes it; blur that is enabled at
	 * exactly 0 does neither.
	 */
	@Override
	public final void applyBlurOnView(Object oValue) {
		super.applyBlurOnView(oValue);

		if (mBlurEnabled && mBlurValue > 0f) {
			if (mBlurValue > 100)
				mBlurValue = 100;

			float zIndex = getZIndex();
			if (switchView.blurHelper == null) {
				switchView.blurHelper = new BlurOverlay();
			}
			switchView.blurHelper.attachBlur(switchView, mBlurValue, (int) zIndex);
		} else if (mBlurEnabled == false || mBlurValue < 0f) {
			mBlurValue = 0f;
			switchView.removeBlur();
		}

	}
}
