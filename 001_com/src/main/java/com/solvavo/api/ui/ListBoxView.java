/*
 * Implements a drop-down selector: a header row of text and an arrow shows the current choice, and
 * tapping it moves this ListView into a Dialog as its content and shows it. Item taps update
 * selectedItems, the header text and the state and selection listeners, then dismiss the dialog.
 * Normal and focused Skins build the header background and text colors in applyBackground, while
 * selected and active Skins restyle every row recorded in boundViews through applyItemStyle and
 * applyItemTextColor. The adapter and boundViews are created only by setInvertedColors, so it must
 * run before items are added, selected or shown, and attachToWrapper must run before the wrapper
 * is displayed.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.recycler.RoundedDrawable;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;

/**
 * This view is the list that the dialog shows, and it also drives the separate header views that
 * sit inside the wrapper layout.
 */
public final class ListBoxView extends ListView implements BrowserControl,KonyWidget {
    

	/**
	 * Entry held by the adapter. key is matched by selectByKey and applyCheckMark, and value is
	 * the shown text. equals is not overridden, so selectedItems.contains matches only the same
	 * instance.
	 */
	public static final class ListItem {
        /**
         * Defaults to empty rather than null, so getDropDownView sets an empty content description
         * unless a caller assigns null.
         */
        public String description = "";

        public String key;
        public String value;

        public ListItem(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public final String toString() {
            return value.toString();
        }
		
		
	}

	/**
	 * Built by applyBackground only when a focused background exists; its callback is detached in
	 * cleanup.
	 */
	private StateListDrawable backgroundStates;

	private ColorStateList textColors;
	
	public boolean itemSingleLine = false;

    public TextUtils.TruncateAt itemEllipsize = TruncateAt.END;
	
	
	/**
	 * Every row view the adapter has produced, so that style changes can be reapplied. Each new
	 * DropDownAdapter replaces this list, and cleanup sets it to null.
	 */
	public ArrayList<View> boundViews;
	
	StateListener stateListener;
	
	/**
	 * Key passed to stateListener.updateState together with selectedItems.
	 */
	public static String stateKey = "selectedKeyValuesModel";
	
	/**
	 * Wrapper layout params. setWeight sets width 0 plus a weight, and setMatchParent sets match
	 * parent.
	 */
	private LinearLayout.LayoutParams outerParams = null;
	
	/**
	 * Params used every time this list is set as the dialog content.
	 */
	private LinearLayout.LayoutParams dialogParams = null;	
	
	private Skin focusedStyle = null;
	
	private Skin normalStyle = null;
	
	private Drawable focusedBackground = null;
	
	private Drawable normalBackground = null;
	
	private Drawable backupBackground = null;
	
	private Drawable backupFocusBackground = null;
	
	private int[] padding = { 0,0,0,0 };
	
	/**
	 * Header padding currently in use. It starts as a copy of basePadding and is overwritten with
	 * scaled values by ContainerLayout.applyScale.
	 */
	private Rect paddingRect = null;
	
	/**
	 * Unscaled padding from setBasePadding, kept so that repeated scaling always starts from the
	 * original values.
	 */
	private Rect basePadding = null;
	
	private int dialogGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	
	/**
	 * Built lazily on the first header tap and reused; it is rebuilt when dialogStale is set.
	 */
	Dialog dropDialog;
	
	/**
	 * A value of 2 puts the title icon in the right feature slot; any other value uses the left
	 * slot.
	 */
	int dialogMode = 1;
	
	/**
	 * Window features can only be requested before a dialog gets content, so a changed dialogMode
	 * forces the next tap to build a new dialog.
	 */
	boolean dialogStale = false;
	
	private boolean singleLine = false;
	
	private TextUtils.TruncateAt ellipsize = TruncateAt.END;
		
	/**
	 * Captured from a fresh TextView so that setSingleLine(false) can restore it.
	 */
	private TextUtils.TruncateAt defaultEllipsize = null;
	
	/**
	 * Ellipsize of a freshly inflated row, restored on rows when itemSingleLine is false.
	 */
	public TextUtils.TruncateAt viewEllipsize = null;
	
	/**
	 * In single-choice mode this holds at most one item. In multiple mode items are kept in tap
	 * order, and the header shows the last one.
	 */
	ArrayList<ListItem> selectedItems = new ArrayList<ListItem>();
	
	private LinearLayout wrapper = null;

    private ArrayAdapter<ListItem> adapter = null;
	
	/**
	 * When true, rows are given the theme's small preferred list item height.
	 */
	private boolean useThemeHeight = false;
	
	SelectionListener selectionListener;
	
	/**
	 * Blur drawn over the header; ContainerLayout forwards layout and draw events to it.
	 */
	BlurOverlay overlay = null;

    /**
     * Opens the dialog that holds this list when the header, text or arrow is tapped.
     */
    final class DropDownClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // With no items, a tap does nothing.
            if(!adapter.isEmpty()) {
                int featureMode = (dialogMode == 2 ? Window.FEATURE_RIGHT_ICON : Window.FEATURE_LEFT_ICON);
                // Dropping the stale dialog lets the new one request the feature matching the
                // current dialogMode.
                if(dialogStale) {
                    dropDialog = null;
                    dialogStale = false;
                }
                if(dropDialog == null) {
                    // The style is looked up by name at runtime; 0 means it is absent, and the
                    // default dialog theme is used.
                    int style = context.getResources().getIdentifier("DeviceDefaultDialog", "style", context.getPackageName());
                    if (style != 0) {
                        dropDialog = new Dialog(context, style);
                    } else {
                        dropDialog = new Dialog(context);
                    }
                    // Must come before setContentView, because the platform rejects feature
                    // requests once content is set.
                    dropDialog.getWindow().requestFeature(featureMode);
                    LinearLayout diagLayout = (LinearLayout) dropDialog.findViewById(android.R.id.title).getParent();
                    // The title bar's own background is captured once per dialog, so it can be
                    // restored whenever titleBackground gives no color.
                    dialogBackground = diagLayout.getBackground();

                    dropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Closing the dialog in any way returns focus to the header.
                            setFocus();
                        }
                    });
                }

                // Repeated taps while the dialog is open must not re-add this view as content.
                if(dropDialog.isShowing()) {
                    return;
                }

                // A view can have only one parent, so the list is detached from the previous
                // dialog's content before being set again.
                if(getParent() != null) {
                    ((ViewGroup) getParent()).removeView(ListBoxView.this);
                }
                dropDialog.setContentView(ListBoxView.this, dialogParams);

                // The popup icon takes priority; the arrow icon is used only when no popup icon is
                // set.
                if(popupIcon != null) {
                    dropDialog.getWindow().setFeatureDrawable(featureMode, popupIcon);
                } else {
                    dropDialog.getWindow().setFeatureDrawable(featureMode, arrowIcon);
                }
                dropDialog.setCancelable(true);
                dropDialog.setTitle(dialogTitle);
                View titleView = dropDialog.findViewById(android.R.id.title);

                if(titleView != null) {
                    LinearLayout diagLayout = ((LinearLayout)titleView.getParent());
                    diagLayout.setGravity(dialogGravity);
                    // A titleBackground that ColorUtils cannot turn into a color falls back to the
                    // captured default background.
                    Integer color = titleBackground!=null ? ColorUtils.toColor(titleBackground) : null;
                    if(color != null) {
                        diagLayout.setBackgroundColor(color.intValue()); 
                    } else {
                        diagLayout.setBackgroundDrawable(dialogBackground);
                    }
                }
                dropDialog.setOnKeyListener(keyListener);

                // Each opening sets the current activity as owner and prepares that activity
                // before show.
                dropDialog.setOwnerActivity(KonyMain.getActivityContext());
                
                KonyMain.getActivityContext().prepareForDialog();
                dropDialog.show();
            } 
        }
    }

    /**
     * Cancels the dialog only on release of a back press that was not canceled. Cancel dismisses
     * the dialog, which fires the focus-restoring dismiss listener. Key-down events return false.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
						&& !event.isCanceled()) {
					dialog.cancel();
					return true;
				}				
			return false;
		}
	};

    private boolean attached = false;
	
	/**
	 * Handles taps on rows while the list is inside the dialog.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header first shows the tapped value; in multiple mode it is corrected below if
			// the tap unchecked the item.
			ListItem item = adapter.getItem(position);
            headerText.setText(item.value);
            if (getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            	// the list has already toggled the tapped item
            	if(!isItemChecked(position)) {
            		selectedItems.remove(item);
            		// Example: selection [A, B], and tapping B unchecks it; B is removed and the
            		// header shows A's value. Removing the last item leaves the header empty.
            		headerText.setText(selectedItems.isEmpty() ? "" : selectedItems.get(selectedItems.size() - 1).value);
            	} else if(!selectedItems.contains(item)) {
            		selectedItems.add(item);
            	}
            } else {
            	// In single mode the row is checked explicitly. The contains test keeps the list
            	// unchanged when the same item is tapped again.
            	ListBoxView.super.setItemChecked(position, true);
            	if(!selectedItems.contains(item)) {
            		selectedItems.clear();
            		selectedItems.add(item);
            	}
            }
            // The field itself is handed to the listener, not a copy.
            if(stateListener != null)
            	stateListener.updateState(stateKey, selectedItems);
            if(selectionListener != null)
            	selectionListener.onSelected(ListBoxView.this, item);
			// Applying a Skin may override text appearance, so the header style is refreshed after
			// its text changes.
			if (ListBoxView.this.isFocused()) {
				if (focusedStyle != null) {
					focusedStyle.applyTo(headerText);
				} else {
					Skin.applyDefault(headerText, false, false);
				}
			} else if (normalStyle != null) {
				normalStyle.applyTo(headerText);
			} else {
				Skin.applyDefault(headerText, false, false);
			}
            // The dialog closes on every tap, including in multiple mode. It is null when the list
            // has never been shown in a dialog.
            if(dropDialog != null) dropDialog.dismiss();
		}
	};

    LinearLayout headerLayout;
    TextView headerText;
    private Drawable arrowIcon;
    private Drawable popupIcon;
	private Drawable defaultSelector;

	private Drawable selectedCheckMark = null;
    private Drawable checkMark = null;
	private boolean stylesEnabled = true;
	private Skin selectedStyle;
	private Skin activeStyle;
	private boolean invertedColors = false;
	private ImageView arrowView;
	private LinearLayout.LayoutParams textParams;
	private String dialogTitle = "Select";
	private Object titleBackground;
	private LinearLayout.LayoutParams headerParams;
	/**
	 * Same object as headerLayout, so the scaling and touch calls on this class reach
	 * ContainerLayout.
	 */
	private KonyWidget contentScaler;
	private DropDownClickListener clickListener;

	/**
	 * Builds the wrapper, header text and arrow. The header is not added to the wrapper until
	 * attachToWrapper, and there is no adapter until setInvertedColors.
	 */
	public ListBoxView(Context context) {
		super(context);
		this.context = context;
		wrapper = new LinearLayout(context);
		outerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialogParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);		
		this.setOnItemClickListener(itemClickListener);

		// Initializing the layout
		headerLayout = new ContainerLayout(this.context);	
		contentScaler = (KonyWidget) headerLayout;
		headerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Customizing selected item view
		headerText = new TextView(this.context);
        // Adding some default margin/padding.
        textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 10 on the left and 3 on the right when the global text-margin
        // flag is set.
        if (KonyMain.textMarginsEnabled) {
            textParams.setMargins(10, 0, 3, 0);
        } else {
            textParams.setMargins(0, 0, 0, 0);
        }
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        headerText.setTypeface(Typeface.SERIF, Typeface.BOLD);
        headerText.setId(1);
        headerText.setClickable(true);
        headerText.setLayoutParams(textParams);

        // Read before any single-line change so that setSingleLine(false) can restore the original
        // value.
        defaultEllipsize = headerText.getEllipsize();
        headerText.setSingleLine(singleLine);
        if (singleLine) {
            headerText.setEllipsize(ellipsize);
        }

        // Customizing Arrow icon
		arrowView = new ImageView(this.context);
		arrowView.setClickable(true);
		arrowView.setFocusable(true);
		arrowView.setId(2);
		arrowView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Icons are loaded by file name through Skin.
		popupIcon = Skin.loadDrawable("ic_popup_list_icon.png");
        arrowIcon = Skin.loadDrawable("ic_list_normal_icon.png");
		arrowView.setBackgroundDrawable(arrowIcon);
		

		headerLayout.addView(headerText);
		headerLayout.addView(arrowView);

        headerLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // setImportantForAccessibility exists only from API level 16, so older platforms skip it.
        if (KonyMain.mSDKVersion >= 16) {
            headerText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            arrowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }


        // Attaching click listener to show popup
		headerLayout.setFocusable(true);
		// Created before setInteractive, which registers it on the header, text and arrow.
		clickListener = new DropDownClickListener();
		
		setInteractive(true);
		
		// Saved so that updateSelector can restore the platform selector when styles are off or no
		// active style exists.
		defaultSelector = this.getSelector();
		if(KonyMain.mSDKVersion >= 16){
			headerText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			wrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}

	}

	/**
	 * A null skin clears focusedStyle but leaves the last focusedBackground in place for
	 * applyBackground.
	 */
	public final void setFocusedStyle(Skin strip) {
		this.focusedStyle = strip;
		if (focusedStyle != null) {
			this.focusedBackground = strip.getBackgroundDrawable();
			if (focusedBackground instanceof RoundedDrawable) {
				((RoundedDrawable) focusedBackground).setPaddingAdjusted(true);
			}
		}
	}

	/**
	 * @param activeStyle
	 *            the activeStyle to set
	 */
	public final void setActiveStyle(Skin activeStyle) {
		// When styles are enabled and both the selected and active styles are null, the selected
		// style falls back to the normal style.
		this.activeStyle = activeStyle;
		if ((stylesEnabled)&& this.selectedStyle == null&&activeStyle==null) {
			this.selectedStyle = this.normalStyle;
		}
	}
	
	/**
	 * A null skin gives an empty RoundedDrawable, so applyBackground still has a drawable to pad.
	 */
	public final void setNormalStyle(Skin strip) {
		normalStyle = strip;
		if (normalStyle != null) {
			this.normalBackground = strip.getBackgroundDrawable();
			if(normalBackground instanceof RoundedDrawable){
				((RoundedDrawable) normalBackground).setPaddingAdjusted(true);
			}
		} else {
			normalBackground = new RoundedDrawable(0);
		}
	}

	/**
	 * @param selectedStyle the selectedStyle to set
	 */
	public final void setSelectedStyle(Skin selectedStyle) {
		this.selectedStyle = selectedStyle;
		if (stylesEnabled&&selectedStyle==null&&activeStyle==null) {
			this.activeStyle = this.focusedStyle;
		}
	}

	/**
	 * A String is loaded by name and replaces the icon directly. Other objects are converted, and
	 * a null conversion keeps the current icon.
	 */
	public final void setArrowIcon(Object iconName) {
		if(iconName instanceof String){ 
			this.arrowIcon = Skin.loadDrawable((String) iconName);
			this.arrowView.setBackgroundDrawable(arrowIcon);
		}else{
			Drawable icon = Skin.toDrawable(iconName);
			if(icon!=null){
				this.arrowIcon = icon;
				this.arrowView.setBackgroundDrawable(arrowIcon);
			}
		}
	}


	/**
	 * The result is used only when the next dialog opening sets its title icon.
	 */
	public final void setPopupIcon(Object iconName) {
		if(iconName instanceof String){
			this.popupIcon = Skin.loadDrawable((String) iconName);
		}else{
			Drawable icon = Skin.toDrawable(iconName);
			if(icon!=null){
				this.popupIcon = icon;
			}
		}
	}

	/**
	 * Copies the first four entries, so a shorter array throws. The padding is applied to the
	 * wrapper at once.
	 */
	public final void setPadding(int[] padding) {
		for (int t = 0; t < 4; t++) {
			this.padding[t] = padding[t];
		}
		LayoutUtils.applyPadding(this.padding, wrapper, outerParams);
	}

	/**
	 * Two separate Rects are needed: paddingRect is overwritten by scaling, while basePadding
	 * keeps the original left, top, right and bottom values.
	 */
	public final void setBasePadding(int[] padding) {
		this.paddingRect = new Rect();
		this.paddingRect.left = padding[0];
		this.paddingRect.top = padding[1];
		this.paddingRect.right = padding[2];
		this.paddingRect.bottom = padding[3];
		this.basePadding = new Rect();
		this.basePadding.left = padding[0];
		this.basePadding.top = padding[1];
		this.basePadding.right = padding[2];
		this.basePadding.bottom = padding[3];
	}
	
	/**
	 * Each focus or press change on this view restyles the header text.
	 */
	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
		applyFocusStyle();
	}
	
	public final void applyBackground() {	
		// Without setBasePadding the header gets zero padding.
		if(this.paddingRect == null){
			this.paddingRect = new Rect();
		}
		//logic for margins
		if (this.normalBackground != null && this.normalBackground instanceof RoundedDrawable) {
			Rect margins = new Rect();
			this.normalBackground.getPadding(margins);
			Rect margins2 = margins;
			if(normalStyle!=null){
				margins2 = new Rect(margins.left-normalStyle.getBorderWidth(),margins.top-normalStyle.getBorderWidth(),margins.right-normalStyle.getBorderWidth(),margins.bottom-normalStyle.getBorderWidth());
			}
			if(!paddingRect.equals(margins2)){
				headerLayout.setBackgroundDrawable(null);
			}
			((RoundedDrawable) this.normalBackground).applyPadding(this.paddingRect);					
		} else {
			// Plain drawables cannot take padding, so it goes on the header view.
			headerLayout.setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right,this.paddingRect.bottom);
		}
		if (this.focusedBackground != null) {
			if (this.focusedBackground instanceof RoundedDrawable) {	
				((RoundedDrawable) this.focusedBackground).applyPadding(this.paddingRect);
			} else {
				headerLayout.setPadding(this.paddingRect.left,this.paddingRect.top, this.paddingRect.right,this.paddingRect.bottom);
			}
			// A StateListDrawable uses the first matching entry, so focus wins over press and
			// enabled comes last. A disabled header matches none of these states.
			backgroundStates = new StateListDrawable();
			backgroundStates.addState(FOCUSED_STATE_SET, this.focusedBackground);	
			backgroundStates.addState(PRESSED_ENABLED_STATE_SET, this.focusedBackground);	
			backgroundStates.addState(ENABLED_STATE_SET, this.normalBackground);
			
			headerLayout.setBackgroundDrawable(backgroundStates);
			
		} else {
            headerLayout.setBackgroundDrawable(this.normalBackground);
        }

		int[][] states = new int[][] {
				FOCUSED_STATE_SET,
				PRESSED_ENABLED_STATE_SET,
				ENABLED_STATE_SET };
		// Focused and pressed states use the focused style's font color, falling back to the
		// normal style and then to black; the enabled state uses the normal style or black.
		// Example: focusedStyle null and normal red gives red for all three.
		int[] colors = new int[] { (focusedStyle != null || normalStyle != null) ? (((focusedStyle == null)? (normalStyle.getFontColor()):(focusedStyle.getFontColor()))) : Color.BLACK, (focusedStyle != null || normalStyle != null) ? (((focusedStyle == null)? (normalStyle.getFontColor()):(focusedStyle.getFontColor()))) : Color.BLACK,
				normalStyle != null ? normalStyle.getFontColor() : Color.BLACK };
		textColors = new ColorStateList(states, colors);
		headerText.setTextColor(textColors);		
		applyFocusStyle();
	}
	
	/**
	 * Requests focus on the header layout without leaving it focusable in
	 * touch mode.
	 */
	final void setFocus() {
		// In touch mode requestFocus succeeds only on views that are focusable in touch mode. The
		// flag is turned off again right after.
		this.headerLayout.setFocusableInTouchMode(true);
		this.headerLayout.requestFocus();
		this.headerLayout.setFocusableInTouchMode(false);
	}

	/**
	 * When focused with no focused style, the text is left as it is, unlike the item click path,
	 * which applies defaults.
	 */
	private void applyFocusStyle() {
		if (this.isFocused()) {
			if (focusedStyle != null) {
				focusedStyle.applyTo( headerText );
			}
		} else {
			if (normalStyle != null) {
				normalStyle.applyTo( headerText );
			} else {
                Skin.applyDefault(headerText, false, false);
            }
		}
	}

	/**
	 * Null entries are skipped. The selection list is emptied, but the list's checked states and
	 * the header text stay as they were. Needs the adapter from setInvertedColors.
	 */
	public final void addItems(ListItem[] items) {
		for(int index=0; index<items.length; index++) {
			if(items[index] != null) {
				adapter.add(items[index]);
            }
        }
        selectedItems.clear();
	}
	
	/**
	 * Returns the live list, so callers that change it change the widget's selection.
	 */
	public final ArrayList<ListItem> getSelectedItems() {	
		return this.selectedItems;
	}

	/**
	 * Resets the header text, the checked states, the adapter, the selection and the recorded row
	 * views together.
	 */
	public final void clearItems() {
        headerText.setText("");
        this.clearChoices();
		this.adapter.clear();
		this.selectedItems.clear();
		this.boundViews.clear();
	}

	/**
	 * Scans the adapter in order, and the first item whose key equals the argument wins. Unlike a
	 * tap, this calls only the state listener, not the selection listener.
	 */
	public final ListItem selectByKey(String key) {
		boolean found = false;
        int index = 0;
		ListItem item = null;
		for(index = 0; index < adapter.getCount(); index ++) {
			item = adapter.getItem(index);
			if(item.key.equals(key)) {
				found = true;
				break;
			}
		}
		// The loop index is valid only when a match was found; otherwise it equals the item count.
		if(found) {
            super.setItemChecked(index, true);
			this.headerText.setText(item.value);
      // Example: in multiple mode with [A] selected, selecting B gives [A, B]. In single mode the
      // same call gives [B].
      if (getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {    	  
    	  	if(!selectedItems.contains(item)) {
        		selectedItems.add(item);
        	}
	      } else {
	    	 if(!selectedItems.contains(item)) {
	    		selectedItems.clear();
	     		selectedItems.add(item);
	     	}
	     }
          if(this.stateListener != null) this.stateListener.updateState(stateKey, selectedItems);
          return item;
      } else {
          // An unknown key is logged and leaves the selection untouched; the method then returns
          // null.
          KonyApplication.getLogger().log(3, "KonyListBox", "ListBox: key not found - " + key);
      }              
		return null;
	}

	public final void setContainerVisibility(int visibility) {
		this.headerLayout.setVisibility(visibility);
		this.wrapper.setVisibility(visibility);
	}

	/**
	 * Width 0 lets the weight share out the space. It takes effect when the params are next set on
	 * the wrapper, by attachToWrapper or refreshLayout.
	 */
	public final void setWeight(float weight) {
		this.outerParams.width = 0;
		this.outerParams.weight = weight;
	}

	/**
	 * The argument is not read. Weight 1 makes the header text fill the row, which pushes the
	 * arrow to the far end; the params are applied at once.
	 */
	public final void setMatchParent(boolean weight) {
		outerParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		dialogParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		headerParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		textParams.weight = 1;
		headerText.setLayoutParams(textParams);
		this.wrapper.setLayoutParams(outerParams);
		headerLayout.setLayoutParams(headerParams);
	}

	/**
	 * Affects the next opening, because dialogParams is passed on each setContentView.
	 */
	public final void setDialogMatchHeight(boolean height) {
		this.dialogParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
	}
	
	public final void setOuterGravity(int gravity) {
		outerParams.gravity = gravity;
		wrapper.setGravity(gravity);
	}

	/**
	 * Guarded by attached, so the header is added to the wrapper only once, with its background
	 * applied.
	 */
	public final void attachToWrapper() {
		if (this.attached == true) {
			return;
		}
		wrapper.addView(this.headerLayout, headerParams);	
		wrapper.setLayoutParams(outerParams);
		KonyApplication.getLogger().log(0, "KonyListBox", "ListView child count = " + this.getChildCount());
		applyBackground();	
		attached = true;
	}

	public final View getWrapper() {
		return this.wrapper;
	}
	

	/**
	 * Forces match-parent sizing and returns the header alone, without the wrapper.
	 */
	public final View getView() {
		setMatchParent(true);
		return this.headerLayout;
	}	

	/**
	 * Reapplies outerParams after setWeight or setOuterGravity, then rebuilds the header
	 * background.
	 */
	public final void refreshLayout() {
		wrapper.setLayoutParams(outerParams);
		applyBackground();
	}
	
	@Override
	public final String getWidgetType() {		
		return "KonyListBox";
	}

	/**
	 * Dismisses the dialog, detaches drawable callbacks, releases drawables through Skin and
	 * removes the overlay. boundViews becomes null, so updateSelector and updateItemBackgrounds
	 * cannot run afterwards.
	 */
	public final void cleanup() {
		if(this.boundViews!=null){
			this.boundViews.clear();
			this.boundViews = null;
		}
		if(this.dropDialog != null) {
			this.dropDialog.dismiss();
		}
		if(this.backgroundStates!=null){
			this.backgroundStates.setCallback(null);
		}
		this.backgroundStates = null;
		if (this.normalBackground != null) {
			this.normalBackground.setCallback(null);		
		}
		Skin.release(this.normalBackground);
		Skin.release( (Drawable)null );
		if (this.focusedBackground != null) {
			this.focusedBackground.setCallback(null);
		}
		Skin.release(this.focusedBackground);
		Skin.release( (Drawable)null );
		if (this.selectedCheckMark != null) {
			this.selectedCheckMark.setCallback(null);			
		}
		Skin.release(selectedCheckMark);				
		if (this.checkMark != null) {
			this.checkMark.setCallback(null);
			
		}
		Skin.release(this.checkMark);
		releaseOverlay();
	}

	/**
	 * A String is loaded by name; other objects are converted, and the result may be null.
	 */
	public final void setCheckedMark(Object object) {
		if(object instanceof String){
			this.selectedCheckMark = Skin.loadDrawable((String) object);
		}else{ 
			this.selectedCheckMark = Skin.toDrawable(object);
		}
	}

	public final void setDefaultCheckMark(Object object) {
		if(object instanceof String){
			this.checkMark = Skin.loadDrawable((String) object);
		}else{ 
			this.checkMark = Skin.toDrawable(object);
		}
	}

	/**
	 * The selected mark is used when any selected item's key equals this key, ignoring case; for
	 * example, a selected key "A" marks an item keyed "a". Otherwise the default mark is used if
	 * set, and with neither mark the view keeps its current drawable.
	 */
	public final void applyCheckMark(CheckedTextView view, String key) {
        boolean assigned = false;
		for(ListItem selectedItem: selectedItems) {
            if(selectedCheckMark != null && key.equalsIgnoreCase(selectedItem.key)) {
                view.setCheckMarkDrawable(selectedCheckMark);
                assigned = true;
                break;
            }
        }
        if(!assigned && checkMark != null) {
            view.setCheckMarkDrawable(checkMark);
        }
    }

	/**
	 * Passing false only turns off clickability and focusability; listeners registered earlier
	 * stay attached.
	 */
	public final void setInteractive(boolean interactive) {
		arrowView.setFocusable(interactive);
		headerText.setFocusable(interactive);
		headerLayout.setClickable(interactive);
		arrowView.setClickable(interactive);
		headerText.setClickable(interactive);
		if (interactive) { 
			headerLayout.setOnClickListener(clickListener);			
			arrowView.setOnClickListener(clickListener);
			headerText.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * Turning styles on with no selected or active style makes them fall back to the normal and
	 * focused styles. Then the selector and every recorded row are restyled.
	 */
	public final void setStylesEnabled(boolean enabled) {
		this.stylesEnabled = enabled;
		if ((enabled && this.selectedStyle == null)  && activeStyle == null) {
			this.selectedStyle = this.normalStyle;
			activeStyle = this.focusedStyle;
		}
		updateSelector();
		updateItemBackgrounds();
	}
	
	/**
	 * The list selector becomes the active style's background; text colors are then reapplied,
	 * since they depend on the same styles.
	 */
	public final void updateSelector() {
		if(stylesEnabled&&activeStyle!=null){
			setSelector(activeStyle.getBackgroundDrawable());
		}else{
			setSelector(this.defaultSelector);
		}	
		for(View view: boundViews) {
			applyItemTextColor(view);	
		}
	}
	
	public final void updateItemBackgrounds() {
    	for(View view: boundViews) {
			applyItemStyle(view);
		}			
	}
	
    /**
     * With an active style, selected and pressed rows get a transparent background, so the list
     * selector drawn beneath rows shows through. Other states use the selected style's background.
     */
    private void applyItemStyle(View view) {
    	if(stylesEnabled&&selectedStyle != null) {
    		if(activeStyle!=null){
    			StateListDrawable stateDrawable = new StateListDrawable();
    			Drawable defaultSelection = new ColorDrawable(Color.TRANSPARENT);
    			stateDrawable.addState(SELECTED_STATE_SET, defaultSelection);
    			stateDrawable.addState(PRESSED_ENABLED_STATE_SET, defaultSelection);
    			stateDrawable.addState(ENABLED_STATE_SET, selectedStyle.getBackgroundDrawable());	
    			view.setBackgroundDrawable(stateDrawable);   	
    		}else{
    			view.setBackgroundDrawable(selectedStyle.getBackgroundDrawable());	    		
    		} 
    		// The cast holds for both row layouts used by setInvertedColors, whose text1 is a
    		// CheckedTextView.
    		selectedStyle.applyTo((CheckedTextView)view.findViewById(android.R.id.text1));
    	} else {
    		// Inverted colors without styles give a white row background, transparent when
    		// selected or pressed.
    		if(invertedColors) {	    			
	    		StateListDrawable stateDrawable = new StateListDrawable();
				Drawable highlight = new ColorDrawable(Color.WHITE);
				Drawable defaultSelection = new ColorDrawable(Color.TRANSPARENT);
				stateDrawable.addState(SELECTED_STATE_SET, defaultSelection);
				stateDrawable.addState(PRESSED_ENABLED_STATE_SET, defaultSelection);
				stateDrawable.addState(ENABLED_STATE_SET, highlight);
				view.setBackgroundDrawable(stateDrawable);	    			
	    	} else {
	    		view.setBackgroundDrawable(null);
	    	}
    		Skin.applyDefault((CheckedTextView)view.findViewById(android.R.id.text1), false, false);
    	}
    	applyItemTextColor(view);
	}

	/**
	 * Text colors come from a three-state list. Example: styles on, no selected style, active font
	 * blue and not inverted gives blue when selected or pressed, and white otherwise.
	 */
	private void applyItemTextColor(View view) {
		if(stylesEnabled) {		
			if(selectedStyle!=null){
				if(activeStyle!=null){
					CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
					int selected = activeStyle.getFontColor();
					int[] colors = new int[] {selected,selected,selectedStyle.getFontColor()};
					int[][] states = new int[][] {SELECTED_STATE_SET,
							PRESSED_ENABLED_STATE_SET,
							ENABLED_STATE_SET};
					ColorStateList colorStates = new ColorStateList(states, colors);		
					textView.setTextColor(colorStates);		
				}else{
					selectedStyle.applyTextColor((CheckedTextView) view.findViewById(android.R.id.text1));
				}					
			}else if(activeStyle!=null){	
				CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
				int selected = activeStyle.getFontColor();
				// The unselected color is black when inverted and white otherwise, to contrast
				// with the row background chosen in applyItemStyle.
				int[] colors = new int[] {selected,selected,invertedColors?Color.BLACK:Color.WHITE};
				int[][] states = new int[][] {SELECTED_STATE_SET,
						PRESSED_ENABLED_STATE_SET,
						ENABLED_STATE_SET};
				ColorStateList colorStates = new ColorStateList(states, colors);		
				textView.setTextColor(colorStates);	
			}else{
				//applying color to the basic sdk colors listview text	
				CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
				if(!invertedColors) {
					textView.setTextColor(Color.WHITE);
				} else {
					textView.setTextColor(Color.BLACK);
				}
			}	

		} else {
			CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
			if(invertedColors) {
				textView.setTextColor(Color.BLACK);
			} else {
				textView.setTextColor(Color.WHITE);
			}
		}
	} 
	
	public final void setDialogTitle(String title) {
		this.dialogTitle = title;
	}

	public final void setTitleBackground(Object color) {
		this.titleBackground = color;
	}

	public final void setHint(String hint) {
		this.headerText.setHint(hint);
	}

	public final void setHintColor(int argb) {
		this.headerText.setHintTextColor(argb);
	}

	/**
	 * Builds a new adapter with the row layout for the chosen scheme and copies the items across.
	 * The new adapter replaces boundViews with an empty list.
	 */
	public final void setInvertedColors(boolean invert) {
		this.invertedColors = invert;
		DropDownAdapter newAdapter;
		if(invert) {
	    	newAdapter = new DropDownAdapter(context, android.R.layout.simple_spinner_dropdown_item);
		} else {
	    	newAdapter = new DropDownAdapter(context, android.R.layout.simple_list_item_checked);
		}
		if(adapter != null && !adapter.isEmpty()) {
			int count = adapter.getCount();
            for (int index = 0; index < count; index ++) {
                newAdapter.add(adapter.getItem(index));
            }
        }
        this.adapter = newAdapter;
        // setAdapter clears the list's checked states, so the previous selection is re-applied by
        // key below.
        setAdapter(adapter);
        if(selectedItems != null && selectedItems.size() > 0) {
            if(getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                this.selectByKey(selectedItems.get(0).key);
            } else {
                for(int index=0,N=selectedItems.size(); index<N; index++) {
                    this.selectByKey(selectedItems.get(index).key);
                }
            }
        }
	}

	/**
	 * Re-runs the style setters to recompute backgrounds from the current skins before
	 * applyBackground reads them. It then restyles the rows.
	 */
	public final void refreshStyles(){
		setNormalStyle(normalStyle);
		setFocusedStyle(focusedStyle);
		setSelectedStyle(selectedStyle);
		setActiveStyle(activeStyle);
		applyBackground();
		setStylesEnabled(this.stylesEnabled);
	}
	
	/**
	 * Rows use the full gravity value, picked up on rebinding through notifyDataSetChanged.
	 * Example: TOP|RIGHT stays TOP|RIGHT for rows but becomes RIGHT|CENTER_VERTICAL for the
	 * header, and values not listed pass through unchanged.
	 */
	public final void setTextGravity(int gravity) {
		this.textGravity = gravity;
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
        // The header text keeps only the horizontal part and is always centered vertically.
        switch(gravity) {
            case Gravity.CENTER:
            case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
            case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL: gravity = Gravity.CENTER; break;
            case Gravity.LEFT | Gravity.CENTER_VERTICAL:
            case Gravity.TOP | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.LEFT: gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL; break;
            case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.BOTTOM | Gravity.RIGHT: gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; break;
        }
		headerText.setGravity(gravity);
	}
	
	/**
	 * With null, API level 16 and above hides the header from accessibility, while older levels
	 * clear the description instead.
	 */
	public final void setItemDescription(String description) {
		if (description != null) {
			this.headerLayout.setContentDescription(description);
			if(KonyMain.mSDKVersion >= 16){
				this.headerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		}
		else {
			if(KonyMain.mSDKVersion >= 16){
				this.headerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			} else {
				this.headerLayout.setContentDescription("");
			}
		}
		
	}

	/**
	 * Switching single line off restores the ellipsize the header text had at construction.
	 */
	public final void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
		if (this.headerText != null) {
			this.headerText.setSingleLine(singleLine);
			if (this.singleLine) {
				this.headerText.setEllipsize(this.ellipsize);
			} else {
				this.headerText.setEllipsize(this.defaultEllipsize);
			}
		}
	}

    private int textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    private Context context;
    private Drawable dialogBackground = null;

    /**
     * Values outside 0 to 2 map to END; callers filter them out before this point.
     */
    private static TruncateAt toEllipsize(int mode) {
        TruncateAt result;
        switch(mode) {
            case 0: result = TruncateAt.START; break;
            case 1: result = TruncateAt.MIDDLE; break;
            case 2: default: result = TruncateAt.END; break;
        }
        return result;
    }

	/**
	 * Out-of-range values are ignored. The mode is stored even when not single line and used by a
	 * later setSingleLine(true).
	 */
	public final void setEllipsizeMode(int value) {
        if(value >= 0 && value <= 2) {
            this.ellipsize = toEllipsize(value);
            if (this.singleLine && this.headerText != null) {
                this.headerText.setEllipsize(this.ellipsize);
            }
        }
	}

    /**
     * Takes effect on the next row bind.
     */
    public final void setItemEllipsizeMode(int mode) {
        if(mode >= 0 && mode <= 2) {
            this.itemEllipsize = toEllipsize(mode);
        }
    }

    /**
     * getView returns the drop-down view too, so rows look the same wherever the adapter is used.
     */
    private final class DropDownAdapter extends ArrayAdapter<ListItem> {

        /**
         * Computed once from the theme on the first inflate with useThemeHeight set, then reused
         * for every row.
         */
        private int dropDownHeight = LayoutParams.WRAP_CONTENT;
        private ListBoxView owner = ListBoxView.this;

        public DropDownAdapter(Context context, int resource) {
            super(context, resource);
            boundViews = new ArrayList<View>();
        }
        
        @Override
        public final View getView(int position,View convertView,ViewGroup parent){
        	return getDropDownView(position, convertView, parent);
        }
        
        @Override
        public final View getDropDownView(int position,View convertView,ViewGroup parent){
			CheckedTextView textView = null;
		    
    		    // Check mark, style and height are set up only when a row is inflated; recycled
    		    // views keep them.
    		    if (convertView == null) {
    		    	convertView = super.getDropDownView(position, convertView, parent);
    		    	textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
    		        if (checkMark != null) {
    		        	textView.setCheckMarkDrawable(checkMark);
    		        }
		            owner.applyItemStyle(convertView);
					// Shared field, so the most recently inflated row defines the restore value.
					viewEllipsize = textView.getEllipsize();
    		        if(useThemeHeight && dropDownHeight == LayoutParams.WRAP_CONTENT) {
    		        	android.util.TypedValue typed_value = new android.util.TypedValue();
    		        	DisplayMetrics metrics = new DisplayMetrics();
    		        	// Resolves the theme's small preferred item height and converts it to
    		        	// pixels with the display metrics; the fraction is truncated.
    		        	context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeightSmall, typed_value, true);
    		        	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	    		    wm.getDefaultDisplay().getMetrics(metrics);	    		    
    		        	dropDownHeight = (int) TypedValue.complexToDimension(typed_value.data,metrics);
    		        }
    		    } else {
    		    	textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
    		    }
					// Gravity, line mode, text and check mark are reapplied on every bind, since
					// recycled views may carry another item's values.
					textView.setGravity(textGravity);
    		    textView.setSingleLine(itemSingleLine);
    		    if (itemSingleLine) {
    		        textView.setEllipsize(itemEllipsize);
    		    } else {
    		        textView.setEllipsize(viewEllipsize);
    		    }
    		    ListItem item = adapter.getItem(position);
    		    textView.setText(item.value);
    		    owner.applyCheckMark(textView, item.key);
			
			// Each distinct view is recorded once, and recycled views are not added again.
			if(!boundViews.contains(convertView)){
				boundViews.add(convertView);
			}
    		// A null description hides the row from accessibility on API level 16 and above.
    		if(item.description != null) {
			    convertView.setContentDescription(item.description);
    		}else if(KonyMain.mSDKVersion >= 16){
    			 convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    		}
    		if(useThemeHeight){
    			// The width comes from the parent's measured width and the height from the theme
    			// value.
    			convertView.setLayoutParams(new LinearLayout.LayoutParams(parent.getMeasuredWidth(),dropDownHeight));	
    		}
    		return convertView;

        }
    }

    /**
     * Setting the same mode is a no-op; a change to an existing dialog marks it stale.
     */
    public final void setDialogMode(int value) {
        if(dialogMode != value) {
            dialogMode = value;
            if(dropDialog != null) {
                dialogStale = true;
            }
        }
    }

    /**
     * A value of 3 means right and 2 means centered; everything else means left. It is applied to
     * the title bar on the next opening.
     */
    public final void setDialogGravity(int gravity) {
        switch(gravity) {
            case 3: dialogGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; break;
            case 2: dialogGravity = Gravity.CENTER; break;
            default: dialogGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
    }

    @Override
    public final void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    @Override
    public final void refreshScale() {
       contentScaler.refreshScale();
    }

    @Override
    public final void applyScale(int scale) {
        contentScaler.applyScale(scale);
    }

    @Override
    public final void setTouchEnabled(boolean state) {
        contentScaler.setTouchEnabled(state);
    }

    @Override
    public final boolean isTouchEnabled() {
        return contentScaler.isTouchEnabled();
    }

    /**
     * Header container that carries the scale and touch state and keeps the overlay in step with
     * its layout and drawing.
     */
    final class ContainerLayout extends LinearLayout implements KonyWidget {

        private ListBoxView owner;
        private boolean scaleEnabled = false;
        private int scale;

        public ContainerLayout(Context context) {
            super(context);
            owner = ListBoxView.this;
        }

        @Override
        public final void refreshScale() {
            // Reapplies the stored scale. Before any applyScale call it is 0, which with
            // basePadding set gives zero padding.
            applyScale(this.scale);
        }

        /**
         * Scale is a percentage of basePadding, with integer division. Example: left 7 at 150
         * gives 1050/100 = 10. Without basePadding only the background is reapplied.
         */
        @Override
        public final void applyScale(int scale) {
            this.scale = scale;
            if(owner.basePadding != null) {
                int left = owner.basePadding.left;
                int top = owner.basePadding.top;
                int right = owner.basePadding.right;
                int bottom = owner.basePadding.bottom;
                owner.paddingRect.left = (left * scale) / 100;
                owner.paddingRect.top = (top * scale) / 100;
                owner.paddingRect.right = (right * scale) / 100;
                owner.paddingRect.bottom = (bottom * scale) / 100;
            }
            applyBackground();
        }

        @Override
        public final void setTouchEnabled(boolean state) {
            // Stored and returned by isTouchEnabled; ListBoxView's touch methods delegate here.
            scaleEnabled = state;
        }

        @Override
        public final boolean isTouchEnabled() {
            return scaleEnabled;
        }

        @Override
        protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Moves the overlay to the header's new bounds after each layout.
            super.onLayout(changed, left, top, right, bottom);
            if(owner.overlay != null) {
                owner.overlay.layoutOverlay(left, top, right, bottom);
            }
        }

        @Override
        protected final void dispatchDraw(Canvas canvas) {
            // The overlay's drawing state is reset after the children have been drawn.
            super.dispatchDraw(canvas);
            if(owner.overlay != null) {
                owner.overlay.resetDrawing();
            }
        }

        @Override
        public final String getWidgetType() {
            return "KonyListBox";
        }

    }

    /**
     * Created on first use and reused after that; the radius is truncated to an int.
     */
    public final void showOverlay(float alpha, float radius) {
        if(overlay == null) {
            overlay = new BlurOverlay();
        }
        overlay.attachBlur(headerLayout, alpha, (int)radius);
    }

    /**
     * Safe to call repeatedly, since the overlay is nulled after detaching.
     */
    public final void releaseOverlay() {
        if(overlay != null) {
            overlay.detachBlur();
            overlay = null;
        }
    }

    /**
     * Affects rows bound afterwards; the height itself is computed only once per adapter.
     */
    public final void setFixedItemHeight(boolean enabled) {
        useThemeHeight = enabled;
    }
    
    /**
     * Notified only by row taps, not by selectByKey.
     */
    static public interface SelectionListener {
    	public void onSelected(ListBoxView listBox, ListItem item);
    }
}
