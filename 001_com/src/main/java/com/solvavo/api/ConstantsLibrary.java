/*
 * Supplies a fixed table of named constants under the namespace "constants" and exposes no
 * callable methods. getConstants builds a new Hashtable on every call, fills it with put calls in
 * source order, and returns it. Numeric codes are boxed as Double, most other values are String
 * literals, and the menu entries take their values from ContextMenuItem fields. getMethods returns
 * the shared empty name array, and execute ignores its arguments and returns null. The only state
 * kept between calls is that static array.
 */
package com.solvavo.api;

import com.solvavo.api.ui.ContextMenuItem;
import com.solvavo.libintf.LibraryWithConstants;

import java.util.Hashtable;

/**
 * Acts purely as a data provider for LibraryWithConstants: the constant table is its only
 * meaningful output, and every instance behaves alike because the class has no instance fields.
 */
public final class ConstantsLibrary implements LibraryWithConstants {
  /**
   * Returns the same literal on every call, so the namespace cannot change between lookups.
   */
  @Override
  public final String getNameSpace() {
    return "constants";
  }

  /**
   * Hands out the static methodNames array itself, not a copy; it holds zero names, so the library
   * advertises no methods.
   */
  @Override
  public final String[] getMethods() {
    return methodNames;
  }

  /**
   * With no advertised methods there is no valid index; the body reads neither methodIndex nor
   * params and returns null for any input, including a null params array.
   */
  @Override
  public final Object[] execute(int methodIndex, Object[] params) {
    return null;
  }

  /**
   * Builds the table from scratch on each call, so a caller that adds or removes entries changes
   * only its own copy, and a later call gets the full set again.
   */
  @Override
  public final Hashtable getConstants() {
    // Hashtable rejects null keys and values, and its enumeration order does not follow the order
    // of the put calls below, so nothing reading this table should depend on that order.
    Hashtable constants = new Hashtable();
    // Numeric codes are boxed as Double even when integral, as 1.0 here, so comparisons must use
    // double values or Double.equals, not Integer. A code only has meaning within its own key
    // prefix: 1.0 also stands for FORM_TYPE_STATIC and ALERT_CONTENT_ALIGN_LEFT.
    constants.put("APPLICATION_MODE_NATIVE", new Double(1.0));
    constants.put("APPLICATION_MODE_HYBRID", new Double(2.0));
    constants.put("APPLICATION_MODE_WRAPPER", new Double(3.0));
    /* TEXTBOX VIEWTYPE CONSTANTS */
    constants.put("TEXTBOX_INPUT_MODE_NUMERIC",
        "N"); // Would also be used for
                    // textarea.
    constants.put("TEXTBOX_INPUT_MODE_ANY", "A"); // Would
                                      // also be
                                      // used for
                                      // textarea.
    constants.put("TEXTBOX_VIEW_TYPE_DEFAULT",
        "textbox");
    constants.put("TEXTBOX_VIEW_TYPE_SEARCH_VIEW",
        "searchbox");

    // These two height codes, 1.0 and 2.0, equal the SEGUI_HEIGHT and SCROLLBOX_HEIGHT codes
    // further down, and the textbox height codes continue at 3.0 and 4.0, so the four height
    // values here stay distinct.
    constants.put("CONTAINER_HEIGHT_BY_FORM_REFERENCE",
        new Double(1.0));
    constants.put("CONTAINER_HEIGHT_BY_PARENT_WIDTH",
        new Double(2.0));
    // TEXTBOX
    constants.put("TEXTBOX_FONT_METRICS_DRIVEN_HEIGHT",
        new Double(3.0));
    constants.put("TEXTBOX_CUSTOM_HEIGHT",
        new Double(4.0));

    // Keyboard style codes are not unique: DEFAULT and CHAT both map to 0.0, and PHONE_PAD and
    // SIGNED_NUMBER both map to 5.0, so a value cannot be turned back into a single name.
    constants.put("TEXTBOX_KEY_BOARD_STYLE_DEFAULT",
        new Double(0.0));
    constants.put("TEXTBOX_KEY_BOARD_STYLE_EMAIL",
        new Double(9.0));
    constants.put("TEXTBOX_KEY_BOARD_STYLE_URL",
        new Double(10.0));
    constants.put("TEXTBOX_KEY_BOARD_STYLE_CHAT",
        new Double(0.0));
    constants.put("TEXTBOX_KEY_BOARD_STYLE_DECIMAL",
        new Double(6.0));
    constants.put("TEXTBOX_KEY_BOARD_STYLE_NUMBER_PAD",
        new Double(8.0));
    constants.put("TEXTBOX_KEY_BOARD_STYLE_PHONE_PAD",
        new Double(5.0));
    constants.put("TEXTBOX_KEY_BOARD_STYLE_SIGNED_NUMBER",
        new Double(5.0));
    constants.put("TEXTBOX_KEY_BOARD_STYLE_SIGNED_DECIMAL_NUMBER",
        new Double(7.0));

    constants.put("TEXTBOX_AUTO_CAPITALIZE_NONE",
        new Double(0.0));
    constants.put("TEXTBOX_AUTO_CAPITALIZE_WORDS",
        new Double(1.0));
    constants.put("TEXTBOX_AUTO_CAPITALIZE_SENTENCES",
        new Double(2.0));
    constants.put("TEXTBOX_AUTO_CAPITALIZE_ALL",
        new Double(3.0));
    // 11.0 differs from every keyboard style code (0.0 and 5.0 to 10.0) and every capitalize code
    // (0.0 to 3.0) in this group.
    constants.put("TEXTBOX_NUMERIC_PASSWORD",
        new Double(11.0));


    // Action button codes run consecutively from 0.0 for DONE to 5.0 for PREVIOUS.
    constants.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_DONE",
        new Double(0.0));
    constants.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_GO",
        new Double(1.0));
    constants.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_NEXT",
        new Double(2.0));
    constants.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_SEARCH",
        new Double(3.0));
    constants.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_SEND",
        new Double(4.0));
    constants.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_PREVIOUS",
        new Double(5.0));
    /* TEXT_AREA VIEWTYPE CONSTANTS */
    constants.put("TEXTAREA_INPUT_MODE_NUMERIC",
        "N"); // Would also be used for
                    // textarea.
    constants.put("TEXTAREA_INPUT_MODE_ANY", "A"); // Would
                                      // also be
                                      // used for
                                      // textarea.
    constants.put("TEXTBOX_VIEW_TYPE_DEFAULT",
        "textbox");
    // This put and the one just above re-store the TEXTBOX_VIEW_TYPE keys already added in the
    // textbox block; Hashtable.put replaces the earlier value, and since the strings are equal the
    // table is unchanged. Editing only the earlier pair would have no effect, because the later
    // put wins.
    constants.put("TEXTBOX_VIEW_TYPE_SEARCH_VIEW",
        "searchbox");
    // TEXT AREA
    constants.put("TEXTAREA_KEY_BOARD_STYLE_DEFAULT",
        new Double(0.0));
    // The textarea keyboard styles mirror the textbox ones value for value, including the shared
    // 0.0 and 5.0 codes.
    constants.put("TEXTAREA_KEY_BOARD_STYLE_EMAIL",
        new Double(9.0));
    constants.put("TEXTAREA_KEY_BOARD_STYLE_URL",
        new Double(10.0));
    constants.put("TEXTAREA_KEY_BOARD_STYLE_CHAT",
        new Double(0.0));
    constants.put("TEXTAREA_KEY_BOARD_STYLE_DECIMAL",
        new Double(6.0));
    constants.put("TEXTAREA_KEY_BOARD_STYLE_NUMBER_PAD",
        new Double(8.0));
    constants.put("TEXTAREA_KEY_BOARD_STYLE_PHONE_PAD",
        new Double(5.0));
    constants.put("TEXTAREA_KEY_BOARD_STYLE_SIGNED_NUMBER",
        new Double(5.0));
    constants.put("TEXTAREA_KEY_BOARD_STYLE_SIGNED_DECIMAL_NUMBER",
        new Double(7.0));
    // Textarea capitalize codes repeat the textbox codes 0.0 to 3.0.
    constants.put("TEXTAREA_AUTO_CAPITALIZE_NONE",
        new Double(0.0));
    constants.put("TEXTAREA_AUTO_CAPITALIZE_WORDS",
        new Double(1.0));
    constants.put("TEXTAREA_AUTO_CAPITALIZE_SENTENCES",
        new Double(2.0));
    constants.put("TEXTAREA_AUTO_CAPITALIZE_ALL",
        new Double(3.0));
    /* IMAGE CONSTANTS */
    constants.put("IMAGE_SCALE_MODE_CROP",
        new Double(1.0));
    constants.put("IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO",
        new Double(2.0));
    constants.put("IMAGE_SCALE_MODE_FIT_TO_DIMENSIONS",
        new Double(3.0));
    
    // Every WIDGET_ALIGN key is put here and again in the widget alignment block below with the
    // same value; the later puts are what remain, so a change must go there or in both places.
    // Codes run 1.0 to 9.0 row by row, top left to bottom right.
    constants.put("WIDGET_ALIGN_TOP_LEFT",
		new Double(1.0));
	constants.put("WIDGET_ALIGN_TOP_CENTER",
		new Double(2.0));
	constants.put("WIDGET_ALIGN_TOP_RIGHT",
		new Double(3.0));
	constants.put("WIDGET_ALIGN_MIDDLE_LEFT",
		new Double(4.0));
	constants.put("WIDGET_ALIGN_CENTER",
		new Double(5.0));
	constants.put("WIDGET_ALIGN_MIDDLE_RIGHT",
		new Double(6.0));
	constants.put("WIDGET_ALIGN_BOTTOM_LEFT",
		new Double(7.0));
	constants.put("WIDGET_ALIGN_BOTTOM_CENTER",
		new Double(8.0));
	constants.put("WIDGET_ALIGN_BOTTOM_RIGHT",
		new Double(9.0));
    /* CHECKBOX CONTANTS */
    constants.put("CHECKBOX_ITEM_ORIENTATION_VERTICAL",
        "vertical");
    // These orientation strings equal the literals used by the radio group and box layout keys.
    constants.put("CHECKBOX_ITEM_ORIENTATION_HORIZONTAL",
        "horizontal");

    /* RADIOGROUP CONTANTS */
    constants.put("RADIOGROUP_ITEM_ORIENTATION_VERTICAL",
        "vertical");
    constants.put("RADIOGROUP_ITEM_ORIENTATION_HORIZONTAL",
        "horizontal");

    /* ListBox constants */
    constants.put("LISTBOX_VIEW_TYPE_LISTVIEW", new Double(
        0.0));
    constants.put("LISTBOX_VIEW_TYPE_SPINNER", new Double(
        1.0));
    /* Box constants */
    constants.put("BOX_LAYOUT_HORIZONTAL",
        "horizontal");
    constants.put("BOX_LAYOUT_VERTICAL",
        "vertical");
    // Box alignment and box position codes each start at 1.0 and reuse the same numbers, so only
    // the key prefix tells them apart.
    constants.put("BOX_LAYOUT_ALIGN_FROM_LEFT",
        new Double(1.0));
    constants.put("BOX_LAYOUT_ALIGN_FROM_CENTER",
        new Double(2.0));
    constants.put("BOX_LAYOUT_ALIGN_FROM_RIGHT",
        new Double(3.0));
    constants.put("BOX_POSITION_AS_HEADER",
        new Double(1.0));
    constants.put("BOX_POSITION_AS_FOOTER",
        new Double(2.0));
    constants.put("BOX_POSITION_AS_SCREENLEVEL_SEG_HEADER",
        new Double(3.0));
    constants.put("BOX_POSITION_AS_SCREENLEVEL_SEG_FOOTER", 
    		new Double(4.0));
    /* FORM Constants */
    constants.put("FORM_TYPE_NATIVE", new Double(
        0.0));
    constants.put("FORM_TYPE_STATIC", new Double(
        1.0));
    constants.put("FORM_TYPE_DYNAMIC", new Double(
        2.0));
    constants.put("FORM_DISPLAY_ORIENTATION_PORTRAIT",
        new Double(0.0));
    constants.put("FORM_DISPLAY_ORIENTATION_LANDSCAPE", new Double(
        1.0));
    constants.put("FORM_DISPLAY_ORIENTATION_BOTH", new Double(
        2.0));
    // Resize, pan and forward navigation share one numbering from 0.0 to 2.0, and the popup keys
    // below use the same three values.
    constants.put("FORM_ADJUST_RESIZE", new Double(
        0.0));
    constants.put("FORM_ADJUST_PAN", new Double(
        1.0));
    constants.put("FORM_FORWARD_NAVIGATION", new Double(
        2.0));
    constants.put("FORM_MENU_POSITION_AFTER_APPMENU", new Double(
        0.0));
    constants.put("FORM_MENU_POSITION_BEFORE_APPMENU", new Double(
        1.0));
    /* POPUP Constants */
    constants.put("POPUP_TYPE_NATIVE", new Double(
        0.0));
    constants.put("POPUP_TYPE_SPA", new Double(
        1.0));
    constants.put("POPUP_TYPE_TC",
        new Double(2.0));
    constants.put("POPUP_ADJUST_RESIZE", new Double(
        0.0));
    constants
        .put("POPUP_ADJUST_PAN", new Double(1.0));
    constants.put("POPUP_FORWARD_NAVIGATION", new Double(
        2.0));

    /* Alert Constants */
    constants.put("ALERT_TYPE_INFO", new Double(
        0.0));
    constants.put("ALERT_TYPE_ERROR", new Double(
        1.0));
    constants.put("ALERT_TYPE_CONFIRMATION", new Double(
        2.0));
    // Content alignment and icon position are one-based, while the alert types above start at 0.0.
    constants.put("ALERT_CONTENT_ALIGN_LEFT", new Double(
        1.0));
    constants.put("ALERT_CONTENT_ALIGN_CENTER", new Double(
        2.0));
    constants.put("ALERT_CONTENT_ALIGN_RIGHT", new Double(
        3.0));
    constants.put("ALERT_ICON_POSITION_LEFT", new Double(
        1.0));
    constants.put("ALERT_ICON_POSITION_RIGHT", new Double(
        2.0));
    /* Widget Alignment */
    constants.put("WIDGET_ALIGN_TOP_LEFT",
        new Double(1.0));
    // Overwrites the earlier WIDGET_ALIGN entries with equal values; the CONTENT_ALIGN block after
    // it uses the same nine codes.
    constants.put("WIDGET_ALIGN_TOP_CENTER",
        new Double(2.0));
    constants.put("WIDGET_ALIGN_TOP_RIGHT",
        new Double(3.0));
    constants.put("WIDGET_ALIGN_MIDDLE_LEFT",
        new Double(4.0));
    constants.put("WIDGET_ALIGN_CENTER",
        new Double(5.0));
    constants.put("WIDGET_ALIGN_MIDDLE_RIGHT",
        new Double(6.0));
    constants.put("WIDGET_ALIGN_BOTTOM_LEFT",
        new Double(7.0));
    constants.put("WIDGET_ALIGN_BOTTOM_CENTER",
        new Double(8.0));
    constants.put("WIDGET_ALIGN_BOTTOM_RIGHT",
        new Double(9.0));

    /* Container Content Alignment*/
    constants.put("CONTENT_ALIGN_TOP_LEFT",
        new Double(1.0));
    constants.put("CONTENT_ALIGN_TOP_CENTER",
        new Double(2.0));
    constants.put("CONTENT_ALIGN_TOP_RIGHT",
        new Double(3.0));
    constants.put("CONTENT_ALIGN_MIDDLE_LEFT",
        new Double(4.0));
    constants.put("CONTENT_ALIGN_CENTER",
        new Double(5.0));
    constants.put("CONTENT_ALIGN_MIDDLE_RIGHT",
        new Double(6.0));
    constants.put("CONTENT_ALIGN_BOTTOM_LEFT",
        new Double(7.0));
    constants.put("CONTENT_ALIGN_BOTTOM_CENTER",
        new Double(8.0));
    constants.put("CONTENT_ALIGN_BOTTOM_RIGHT",
        new Double(9.0));

    /* Application Related Constants */
    constants.put("APPLICATION_MODE_NATIVE", new Double(
        1.0));
    // This key's spelling differs from the hybrid key put at the start of the method, so both
    // names exist in the table, each mapped to 2.0; the native and wrapper puts around it replace
    // identical earlier values.
    constants.put("APPLICATION_MODE_HYBDRID", new Double(
        2.0));
    constants.put("APPLICATION_MODE_WRAPPER", new Double(
        3.0));

    /* Device Related Constants */
    constants.put("DEVICE_ORIENTATION_PORTRAIT", new Double(
        1.0));
    constants.put("DEVICE_ORIENTATION_LANDSCAPE", new Double(
        2.0));

    /* WebWidget Related Constants */
    constants.put("WEBWIDGET_REQUEST_METHOD_GET",
        "get");
    constants.put("WEBWIDGET_REQUEST_METHOD_POST",
        "post");

    /* Map Related Constants */
    constants.put("MAP_PROVIDER_GOOGLE", new Double(
        1.0));

    // The view mode values are not consecutive (1.0, 2.0, 4.0, 6.0), so a new mode cannot be
    // numbered by counting entries.
    constants.put("MAP_VIEW_MODE_NORMAL", new Double(
        1.0));
    constants.put("MAP_VIEW_MODE_SATELLITE", new Double(
        2.0));
    constants.put("MAP_VIEW_MODE_STREET", new Double(
        4.0));
    constants.put("MAP_VIEW_MODE_TRAFFIC", new Double(
        6.0));

    /* Calender Related Constants */
    constants.put("CALENDAR_VIEW_TYPE_DEFAULT", new Double(
        1.0));
    constants.put("CALENDAR_VIEW_TYPE_GRID_ONSCREEN", new Double(
        2.0));
    constants.put("CALENDAR_VIEW_TYPE_GRID_POPUP", new Double(
        3.0));
    /*SegmentedUI Related Constants */
    /* Segment View Type Constants(Container Gesture) */
    constants.put("SEGUI_VIEW_TYPE_TABLEVIEW", new Double(
		0.0));
	// View type codes run from 0.0 for the table view to 8.0, one step per line in the order
	// listed.
	constants.put("SEGUI_VIEW_TYPE_PAGEVIEW", new Double(
		1.0));
	constants.put("SEGUI_VIEW_TYPE_COVERFLOW", new Double(
		2.0));
	constants.put("SEGUI_VIEW_TYPE_STACK", new Double(
		3.0));
	constants.put("SEGUI_VIEW_TYPE_LINEAR", new Double(
		4.0));
	constants.put("SEGUI_VIEW_TYPE_ROTATORY", new Double(
		5.0));
	constants.put("SEGUI_VIEW_TYPE_INVERTED_ROTARY", new Double(
		6.0));
	constants.put("SEGUI_VIEW_TYPE_CYLINDER", new Double(
		7.0));
	constants.put("SEGUI_VIEW_TYPE_INVERTED_CYLINDER", new Double(
		8.0));
	/* Segment Click Behavior Constants(Container Gesture) */
    constants.put("SEGUI_DEFAULT_BEHAVIOR",
    		new Double( 0.0));
	// Click behavior codes are 0.0 for default, 1.0 for single and 2.0 for multi select.
	constants.put("SEGUI_SINGLE_SELECT_BEHAVIOR", new Double(
			1.0));
	constants.put("SEGUI_MULTI_SELECT_BEHAVIOR", new Double(
			2.0));
	/* Segment Content Constants(Container Gesture) */
	constants.put("SEGUI_HEIGHT_BY_FORM_REFERENCE",
			new Double(1.0));
	// Same 1.0 and 2.0 pair as the container and scrollbox height keys.
	constants.put("SEGUI_HEIGHT_BY_PARENT_WIDTH",
			new Double(2.0));
    
    

    
    
	/*HorizontaliImageStrip Related Constants*/
    constants.put("HORIZONTAL_IMAGESTRIP_VIEW_TYPE_STRIPVIEW",new Double(1.0));
    // The strip view types skip 3.0: coverflow is 4.0.
    constants.put("HORIZONTAL_IMAGESTRIP_VIEW_TYPE_SLOTVIEW",new Double(2.0));
    constants.put("HORIZONTAL_IMAGESTRIP_VIEW_TYPE_COVERFLOW",new Double(4.0));
    
    /*Camera Image Access Constants*/
    constants.put("CAMERA_IMAGE_ACCESS_MODE_PUBLIC",new Double(1.0));
    constants.put("CAMERA_IMAGE_ACCESS_MODE_PRIVATE",new Double(2.0));
    constants.put("CAMERA_IMAGE_ACCESS_MODE_INMEMORY",new Double(3.0));
    
    /*Camera Image Format Constants*/
    constants.put("CAMERA_IMAGE_FORMAT_PNG",new Double(1.0));
    constants.put("CAMERA_IMAGE_FORMAT_JPEG",new Double(2.0));
    
    /* ScrollBox Constants  */
    constants.put("SCROLLBOX_HEIGHT_BY_FORM_REFERENCE", new Double(1.0));
    constants.put("SCROLLBOX_HEIGHT_BY_PARENT_WIDTH",   new Double(2.0));
    /* ScrollBox Scroll Direction Constants */
    constants.put("SCROLLBOX_SCROLL_HORIZONTAL", new Double(1.0));
    // Scroll direction codes run 1.0 to 4.0; NONE is 4.0, not 0.0, so a zero value matches no
    // direction here.
    constants.put("SCROLLBOX_SCROLL_VERTICAL", new Double(2.0));
    constants.put("SCROLLBOX_SCROLL_BOTH", new Double(3.0));
    constants.put("SCROLLBOX_SCROLL_NONE", new Double(4.0));
    
    /* TabPane Constants */
    constants.put("TABPANE_VIEW_TYPE_COLLAPSIBLEVIEW", new Double(1.0));
    constants.put("TABPANE_VIEW_TYPE_TABVIEW", new Double(2.0));
    constants.put("TABPANE_VIEW_TYPE_PAGEVIEW", new Double(3.0));
    constants.put("TABPANE_VIEW_TYPE_PANORAMAVIEW", new Double(4.0));
    
    // Image position and tab name alignment both use 1.0 for left and 2.0 for right; only
    // alignment adds a third value, 3.0 for center.
    constants.put("TABPANE_COLLAPSIBLE_IMAGE_POSITION_LEFT", new Double(1.0));
    constants.put("TABPANE_COLLAPSIBLE_IMAGE_POSITION_RIGHT", new Double(2.0));
    constants.put("TABPANE_COLLAPSIBLE_TABNAME_ALIGNMENT_LEFT", new Double(1.0));
    constants.put("TABPANE_COLLAPSIBLE_TABNAME_ALIGNMENT_RIGHT", new Double(2.0));
    constants.put("TABPANE_COLLAPSIBLE_TABNAME_ALIGNMENT_CENTER", new Double(3.0));
    
     
//  DataGrid related Constants
	constants.put("DATAGRID_COLUMN_TYPE_TEXT","text");
	constants.put("DATAGRID_COLUMN_TYPE_IMAGE", "image");
	
	// Browser Related Constants
	constants.put("BROWSER_REQUEST_METHOD_GET","get");
	// The browser request method strings equal the WEBWIDGET ones, lowercase "get" and "post".
	constants.put("BROWSER_REQUEST_METHOD_POST","post");
	
	//Loading Screen Related Constants
    constants.put("LOADING_SCREEN_POSITION_FULL_SCREEN","fullscreen");
    // Loading screen positions are strings, not numeric codes, unlike most groups above.
    constants.put("LOADING_SCREEN_POSITION_ONLY_CENTER","center");

    // ContextMenu Constants
    constants.put("MENUITEM_SHOW_AS_ACTION_NEVER",ContextMenuItem.SHOW_AS_ACTION_NEVER);
    // These values come straight from ContextMenuItem fields, so they follow whatever that class
    // defines; if one were null, Hashtable.put would throw NullPointerException and the method
    // would return no table.
    constants.put("MENUITEM_SHOW_AS_ACTION_ALWAYS",ContextMenuItem.SHOW_AS_ACTION_ALWAYS);
    constants.put("MENUITEM_SHOW_AS_ACTION_IF_ROOM",ContextMenuItem.SHOW_AS_ACTION_IF_ROOM);
    constants.put("MENUITEM_SHOW_AS_ACTION_ALWAYS_WITH_TEXT",ContextMenuItem.SHOW_AS_ACTION_ALWAYS_WITH_TEXT);
    constants.put("MENUITEM_SHOW_AS_ACTION_IF_ROOM_WITH_TEXT",ContextMenuItem.SHOW_AS_ACTION_IF_ROOM_WITH_TEXT);

 

    
    // The caller receives the only reference to this newly built table.
    return constants;

  }

  /**
   * Static and shared by all instances; getMethods hands out this array directly, and its length
   * is zero, so execute has no valid index.
   */
  private static String[] methodNames = new String[] {};

};
