package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public final class WidgetDefaults {
    private static Hashtable<String, Object> formDefaults = null;
    private static Hashtable<String, Object> popupDefaults = null;
    private static Hashtable<String, Object> fboxDefaults = null;
    private static Hashtable<String, Object> fsboxDefaults = null;
    private static Hashtable<String, Object> baseDefaults = null;
    private static Hashtable<String, Object> labelDefaults = null;
    private static Hashtable<String, Object> buttonDefaults = null;
    private static Hashtable<String, Object> imageDefaults = null;
    private static Hashtable<String, Object> linkDefaults = null;
    private static Hashtable<String, Object> richTextDefaults = null;
    private static Hashtable<String, Object> textBoxDefaults = null;
    private static Hashtable<String, Object> textAreaDefaults = null;
    private static Hashtable<String, Object> sliderDefaults = null;

    private static LuaTable marginTable(int n, int n2, int n3, int n4) {
        LuaTable luaTable = new LuaTable();
        luaTable.add(new Double((double) n));
        luaTable.add(new Double((double) n2));
        luaTable.add(new Double((double) n3));
        luaTable.add(new Double((double) n4));
        return luaTable;
    }

    private static LuaTable paddingTable(int n, int n2, int n3, int n4) {
        LuaTable luaTable = new LuaTable();
        luaTable.add(new Double((double) n));
        luaTable.add(new Double((double) n2));
        luaTable.add(new Double((double) n3));
        luaTable.add(new Double((double) n4));
        return luaTable;
    }

    private static Hashtable<String, Object> calendarDefaults;
    private static Hashtable<String, Object> cameraDefaults;
    private static Hashtable<String, Object> checkBoxGroupDefaults;
    private static Hashtable<String, Object> comboBoxDefaults;
    private static Hashtable<String, Object> dataGridDefaults;

    public static Hashtable getLabelDefaults() {


        if(labelDefaults == null) {
            labelDefaults = new Hashtable<>();
            labelDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "Label");
            labelDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slLabel");
            labelDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            labelDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            labelDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, new Double(4.0d));
            labelDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            labelDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            labelDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(1, 1, 1, 1));
            labelDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            labelDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            labelDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            labelDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            labelDefaults.put(LuaLabel.ATTR_TEXT_COPYABLE, false);
            labelDefaults.put(LuaLabel.ATTR_WRAPPING, true);
        }
        return labelDefaults;
    }

    public static Hashtable getButtonDefaults() {
        if(buttonDefaults == null) {
            buttonDefaults = new Hashtable<>();
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "Testthis");
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slButtonGlossBlue");
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_FOCUS_SKIN, "slButtonGlossRed");
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, new Double(5.0d));
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(4, 4, 4, 4));
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(6, 6, 6, 6));
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            buttonDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            buttonDefaults.put(LuaButton.ATTR_DISPLAY_TEXT, true);
        }
        return buttonDefaults;
    }

    public static Hashtable getImageDefaults() {
        if(imageDefaults == null) {
            imageDefaults = new Hashtable<>();
            imageDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            imageDefaults.put(LuaImage.ATTR_LOADING_IMAGE, "imagedrag.png");
            imageDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            imageDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            imageDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            imageDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            imageDefaults.put(LuaImage.ATTR_IMAGE_SCALE_MODE, new Double(2.0d));
            imageDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            imageDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
        }
        return imageDefaults;
    }

    public static Hashtable getLinkDefaults() {
        if(linkDefaults == null) {
            linkDefaults = new Hashtable<>();
            linkDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "Link");
            linkDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slLink");
            linkDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            linkDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            linkDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, new Double(5.0d));
            linkDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            linkDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            linkDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            linkDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            linkDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            linkDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
        }
        return linkDefaults;
    }

    public static Hashtable getRichTextDefaults() {
        if(richTextDefaults == null) {
            richTextDefaults = new Hashtable<>();
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slRichText");
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "RichText");
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, new Double(4.0d));
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            richTextDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
        }
        return richTextDefaults;
    }

    public static Hashtable getTextBoxDefaults() {
        if(textBoxDefaults == null) {
            textBoxDefaults = new Hashtable<>();
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slTextBox");
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            textBoxDefaults.put(LuaTextBox.ATTR_TEXT, "to verify the text field");
            textBoxDefaults.put(LuaTextBox.ATTR_TEXT_INPUT_MODE, "A");
            textBoxDefaults.put(LuaTextBox.ATTR_KEYBOARD_STYLE, new Double(0.0d));
            textBoxDefaults.put(LuaTextBox.ATTR_SECURE_TEXT_ENTRY, false);
            textBoxDefaults.put(LuaTextBox.ATTR_AUTO_CAPITALIZE, new Double(0.0d));
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, new Double(4.0d));
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(3, 6, 1, 6));
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            textBoxDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            textBoxDefaults.put(LuaTextBox.ATTR_VIEW_TYPE, 3.0d);
            textBoxDefaults.put(LuaTextBox.ATTR_AUTO_CORRECT, false);
            textBoxDefaults.put(LuaTextBox.ATTR_PLACEHOLDER, "textbox");
        }
        return textBoxDefaults;
    }

    public static Hashtable getTextAreaDefaults() {
        if(textAreaDefaults == null) {
            textAreaDefaults = new Hashtable<>();
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slTextArea");
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            textAreaDefaults.put(LuaTextArea.ATTR_TEXT, "Textarea text ");
            textAreaDefaults.put(LuaTextArea.ATTR_TEXT_INPUT_MODE, "A");
            textAreaDefaults.put(LuaTextArea.ATTR_KEYBOARD_STYLE, new Double(0.0d));
            textAreaDefaults.put(LuaTextArea.ATTR_AUTO_CORRECT, false);
            textAreaDefaults.put(LuaTextArea.ATTR_AUTO_CAPITALIZE, new Double(0.0d));
            textAreaDefaults.put(LuaTextArea.ATTR_NUMBER_OF_VISIBLE_LINES, new Double(3.0d));
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, new Double(1.0d));
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(2, 2, 2, 2));
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(2, 2, 2, 2));
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            textAreaDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
        }
        return textAreaDefaults;
    }

    public static Hashtable getSliderDefaults() {
        if(sliderDefaults == null) {
            sliderDefaults = new Hashtable<>();
            sliderDefaults.put("min", new Double(0.0d));
            sliderDefaults.put("max", new Double(100.0d));
            sliderDefaults.put("step", new Double(1.0d));
            sliderDefaults.put(LuaSlider.ATTR_SELECTED_VALUE, new Double(40.0d));
            sliderDefaults.put(LuaSlider.ATTR_LEFT_SKIN, "slSliderLeftBlue");
            sliderDefaults.put(LuaSlider.ATTR_RIGHT_SKIN, "slSliderRightBlue");
            sliderDefaults.put(LuaSlider.ATTR_THUMB_IMAGE, "slider_android.png");
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            sliderDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            sliderDefaults.put("thickness", new Double(15.0d));
        }
        return sliderDefaults;
    }

    public static Hashtable getCalendarDefaults() {
        if(calendarDefaults == null) {
            calendarDefaults = new Hashtable<>();
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slCalendar");
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            calendarDefaults.put(LuaCalendar.ATTR_DAY, new Double(0.0d));
            calendarDefaults.put(LuaCalendar.ATTR_MONTH, new Double(8.0d));
            calendarDefaults.put(LuaCalendar.ATTR_YEAR, new Double(2014.0d));
            calendarDefaults.put(LuaCalendar.ATTR_HOUR, new Double(0.0d));
            calendarDefaults.put(LuaCalendar.ATTR_MINUTES, new Double(0.0d));
            calendarDefaults.put(LuaCalendar.ATTR_SECONDS, new Double(0.0d));
            calendarDefaults.put(LuaCalendar.ATTR_DATE_FORMAT, "dd/MM/yyyy");
            calendarDefaults.put(LuaCalendar.ATTR_PLACEHOLDER, "");
            calendarDefaults.put(LuaCalendar.ATTR_CALENDAR_ICON, "calbtn.png");
            calendarDefaults.put(LuaCalendar.ATTR_VIEW_TYPE, new Double(1.0d));
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, new Double(5.0d));
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            calendarDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
        }
        return calendarDefaults;
    }

    public static Hashtable getDataGridDefaults() {
        if(dataGridDefaults == null) {
            dataGridDefaults = new Hashtable<>();
            dataGridDefaults.put(LuaDataGrid.ATTR_HEADER_SKIN, "slDataGridHead");
            dataGridDefaults.put(LuaDataGrid.ATTR_ROW_NORMAL_SKIN, "slDataGridRow");
            dataGridDefaults.put(LuaDataGrid.ATTR_ROW_FOCUS_SKIN, "slDataGridFocusedRow");
            dataGridDefaults.put(LuaDataGrid.ATTR_ROW_ALTERNATE_SKIN, "slDataGridAltRow");
            dataGridDefaults.put(LuaDataGrid.ATTR_SHOW_COLUMN_HEADERS, true);
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            dataGridDefaults.put(LuaDataGrid.ATTR_IS_MULTI_SELECT, false);
            dataGridDefaults.put(LuaDataGrid.ATTR_SELECTION_BEHAVIOR, new Double(3.0d));
            dataGridDefaults.put(LuaDataGrid.ATTR_GRID_LINE_THICKNESS, new Double(4.0d));
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, new Double(5.0d));
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(4, 4, 4, 4));
            dataGridDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            dataGridDefaults.put(LuaDataGrid.ATTR_GRID_LINE_COLOR, "F4F4F4");
        }
        return dataGridDefaults;
    }

    public static Hashtable getCheckBoxGroupDefaults() {
        if(checkBoxGroupDefaults == null) {
            checkBoxGroupDefaults = new Hashtable<>();
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slCheckBoxGroup");
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            checkBoxGroupDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            checkBoxGroupDefaults.put(LuaCheckBoxGroup.ATTR_ITEM_ORIENTATION, LuaCheckBoxGroup.ITEM_ORIENTATION_VERTICAL);
        }
        return checkBoxGroupDefaults;
    }

    public static Hashtable getLineDefaults() {
        if(lineDefaults == null) {
            lineDefaults = new Hashtable<>();
            lineDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slLine");
            lineDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            lineDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            lineDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            lineDefaults.put("thickness", new Double(1.0d));
        }
        return lineDefaults;
    }

    private static Hashtable<String, Object> lineDefaults;

    public static Hashtable<String, Object> getComboBoxDefaults() {
        if(comboBoxDefaults == null) {
            comboBoxDefaults = new Hashtable<>();
            comboBoxDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slComboBox");
            comboBoxDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            comboBoxDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            comboBoxDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, new Double(4.0d));
            comboBoxDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            comboBoxDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            comboBoxDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            comboBoxDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            comboBoxDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            comboBoxDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            comboBoxDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
        }
        return comboBoxDefaults;
    }

    private static Hashtable<String, Object> listBoxDefaults;

    public static Hashtable<String, Object> getListBoxDefaults() {
        if(listBoxDefaults == null) {
            listBoxDefaults = new Hashtable<>();
            listBoxDefaults.put(LuaListBox.ATTR_WIDGET_SKIN, "slListBox");
            listBoxDefaults.put(LuaListBox.ATTR_WIDGET_ISVISIBLE, true);
            listBoxDefaults.put(LuaListBox.ATTR_WIDGET_ALIGN, new Double(5.0d));
            listBoxDefaults.put(LuaListBox.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            listBoxDefaults.put(LuaListBox.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            listBoxDefaults.put(LuaListBox.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            listBoxDefaults.put(LuaListBox.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            listBoxDefaults.put(LuaListBox.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            listBoxDefaults.put(LuaListBox.ATTR_WIDGET_HEXPAND, true);
            listBoxDefaults.put(LuaListBox.ATTR_WIDGET_VEXPAND, false);
            listBoxDefaults.put(LuaListBox.ATTR_APPLY_SKINS_TO_POPUP, true);
            listBoxDefaults.put(LuaListBox.ATTR_VIEW_TYPE, new Double(0.0d));
        }
        return listBoxDefaults;
    }

    private static Hashtable<String, Object> radioButtonGroupDefaults;

    public static Hashtable<String, Object> getRadioButtonGroupDefaults() {
        if(radioButtonGroupDefaults == null) {
            radioButtonGroupDefaults = new Hashtable<>();
            radioButtonGroupDefaults.put(LuaRadioButtonGroup.ATTR_WIDGET_SKIN, "slRadioButtonGroup");
            radioButtonGroupDefaults.put(LuaRadioButtonGroup.ATTR_WIDGET_ISVISIBLE, true);
            radioButtonGroupDefaults.put(LuaRadioButtonGroup.ATTR_WIDGET_ALIGN, new Double(5.0d));
            radioButtonGroupDefaults.put(LuaRadioButtonGroup.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            radioButtonGroupDefaults.put(LuaRadioButtonGroup.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            radioButtonGroupDefaults.put(LuaRadioButtonGroup.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            radioButtonGroupDefaults.put(LuaRadioButtonGroup.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            radioButtonGroupDefaults.put(LuaRadioButtonGroup.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            radioButtonGroupDefaults.put(LuaRadioButtonGroup.ATTR_WIDGET_HEXPAND, true);
            radioButtonGroupDefaults.put(LuaRadioButtonGroup.ATTR_WIDGET_VEXPAND, false);
            radioButtonGroupDefaults.put(LuaRadioButtonGroup.ATTR_ITEM_ORIENTATION, LuaRadioButtonGroup.ITEM_ORIENTATION_VERTICAL);
        }
        return radioButtonGroupDefaults;
    }

    private static Hashtable<String, Object> pickerViewDefaults;

    public static Hashtable<String, Object> getPickerViewDefaults() {
        if(pickerViewDefaults == null) {
            pickerViewDefaults = new Hashtable<>();
            pickerViewDefaults.put(LuaPickerView.ATTR_WIDGET_SKIN, "slPickerView");
            pickerViewDefaults.put(LuaPickerView.ATTR_WIDGET_ISVISIBLE, true);
            pickerViewDefaults.put(LuaPickerView.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            pickerViewDefaults.put(LuaPickerView.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            pickerViewDefaults.put(LuaPickerView.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            pickerViewDefaults.put(LuaPickerView.ATTR_WIDGET_HEXPAND, true);
        }
        return pickerViewDefaults;
    }

    private static Hashtable<String, Object> segmentDefaults;

    public static Hashtable<String, Object> getSegmentDefaults() {
        if(segmentDefaults == null) {
            segmentDefaults = new Hashtable<>();
            segmentDefaults.put(LuaSegment.ATTR_ROW_SKIN, "seg2Normal");
            segmentDefaults.put(LuaSegment.ATTR_ROW_FOCUS_SKIN, "seg2Focus");
            segmentDefaults.put(LuaSegment.ATTR_SECTION_HEADER_SKIN, "sliPhoneSegmentHeader");
            segmentDefaults.put(LuaSegment.ATTR_WIDGET_ISVISIBLE, true);
            segmentDefaults.put(LuaSegment.ATTR_SHOW_SCROLLBARS, true);
            segmentDefaults.put(LuaSegment.ATTR_SEPARATOR_THICKNESS, new Double(1.0d));
            segmentDefaults.put(LuaSegment.ATTR_SEPARATOR_COLOR, "E9E9E900");
            segmentDefaults.put(LuaSegment.ATTR_VIEW_TYPE, new Double(0.0d));
            segmentDefaults.put(LuaSegment.ATTR_SCREEN_LEVEL_WIDGET, false);
            segmentDefaults.put(LuaSegment.ATTR_NEEDS_PAGE_INDICATOR, false);
            segmentDefaults.put(LuaSegment.ATTR_GROUP_CELLS, false);
            segmentDefaults.put(LuaSegment.ATTR_SEPARATOR_REQUIRED, true);
            segmentDefaults.put(LuaSegment.ATTR_PAGE_ON_DOT_IMAGE, "pageOnDot.png");
            segmentDefaults.put(LuaSegment.ATTR_PAGE_OFF_DOT_IMAGE, "pageOffDot.png");
            segmentDefaults.put(LuaSegment.ATTR_SELECTION_BEHAVIOR, new Double(0.0d));
            segmentDefaults.put(LuaSegment.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            segmentDefaults.put(LuaSegment.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            segmentDefaults.put(LuaSegment.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            segmentDefaults.put(LuaSegment.ATTR_WIDGET_PADDING_IN_PIXEL, false);
        }
        return segmentDefaults;
    }

    private static Hashtable<String, Object> borderDefaults;

    public static Hashtable getBorderDefaults() {
        if(borderDefaults == null) {
            borderDefaults = new Hashtable<>();
            borderDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "Borderskin");
            borderDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            borderDefaults.put(LuaBorderWidget.ATTR_SELECTED_INDEX, new Double(0.0d));
            borderDefaults.put(LuaBorderWidget.ATTR_VIEW_TYPE, new Double((double) LuaBorderWidget.DEFAULT_VIEW_TYPE));
            borderDefaults.put(LuaBorderWidget.ATTR_SHOW_ARROWS, false);
            borderDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            borderDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            borderDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            borderDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            borderDefaults.put(LuaBorderWidget.ATTR_IMAGE_WIDTH, new Double(50.0d));
            borderDefaults.put(LuaBorderWidget.ATTR_IMAGE_HEIGHT, new Double(50.0d));
            borderDefaults.put(LuaBorderWidget.ATTR_IMAGE_SCALE, new Double((double) BorderWidgetView.SCALE_FIT));
            borderDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            borderDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
        }
        return borderDefaults;
    }

    private static Hashtable<String, Object> imageGalleryDefaults;

    public static Hashtable getImageGalleryDefaults() {
        if(imageGalleryDefaults == null) {
            imageGalleryDefaults = new Hashtable<>();
            imageGalleryDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slImageGallery");
            imageGalleryDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            imageGalleryDefaults.put(LuaImageGallery.ATTR_SELECTED_INDEX, new Double(0.0d));
            imageGalleryDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            imageGalleryDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            imageGalleryDefaults.put(LuaImageGallery.ATTR_IMAGE_WIDTH, new Double(50.0d));
            imageGalleryDefaults.put(LuaImageGallery.ATTR_IMAGE_HEIGHT, new Double(50.0d));
            imageGalleryDefaults.put(LuaImageGallery.ATTR_IMAGE_SCALE, new Double((double) ImageGalleryV2.SCALE_FIT));
            imageGalleryDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
        }
        return imageGalleryDefaults;
    }

    private static Hashtable<String, Object> pinDefaults;

    public static Hashtable getCameraDefaults() {


        if(cameraDefaults == null) {
            cameraDefaults = new Hashtable<>();
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slCamera");
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_LABEL, "Camera");
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, new Double(4.0d));
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_HEXPAND, true);
            cameraDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
            cameraDefaults.put(LuaCamera.ATTR_ENABLE_PHOTO_CROP, false);
            cameraDefaults.put(LuaCamera.ATTR_COMPRESSION_LEVEL, new Double(1.0d));
            cameraDefaults.put(LuaCamera.ATTR_ENABLE_OVERLAY, false);
        }
        return cameraDefaults;
    }

    private static Hashtable<String, Object> browserDefaults;

    public static Hashtable getBrowserDefaults() {
        if(browserDefaults == null) {
            browserDefaults = new Hashtable<>();
            browserDefaults.put(LuaBrowser.ATTR_HTML_STRING, "Browser");
            browserDefaults.put(LuaBrowser.ATTR_ENABLE_ZOOM, false);
            browserDefaults.put(LuaBrowser.ATTR_SCREEN_LEVEL_WIDGET, false);
            browserDefaults.put(LuaBrowser.ATTR_DETECT_TEL_NUMBER, true);
            browserDefaults.put(LuaBrowser.ATTR_ENABLE_CACHE, true);
            browserDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            browserDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            browserDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            browserDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
        }
        return browserDefaults;
    }

    public static Hashtable getPinDefaults() {
        if(pinDefaults == null) {
            pinDefaults = new Hashtable<>();
            pinDefaults.put(LuaMapWidget.ATTR_PROVIDER, new Double(0.0d));
            pinDefaults.put(LuaMapWidget.ATTR_DEFAULT_PIN_IMAGE, "pinb.png");
            pinDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            pinDefaults.put(LuaMapWidget.ATTR_SHOW_CURRENT_LOCATION, false);
            pinDefaults.put(LuaMapWidget.ATTR_MAP_HEIGHT, new Double(80.0d));
            pinDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            pinDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            pinDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            pinDefaults.put(LuaMapWidget.ATTR_ZOOM_ENABLED, true);
            pinDefaults.put(LuaMapWidget.ATTR_ZOOM_LEVEL, new Double(15.0d));
            pinDefaults.put(LuaMapWidget.ATTR_MODE, new Double(1.0d));
        }
        return pinDefaults;
    }

    public static Hashtable getBaseDefaults() {
        if(baseDefaults == null) {
            baseDefaults = new Hashtable<>();
            baseDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            baseDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            baseDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            baseDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
        }
        return baseDefaults;
    }

    private static Hashtable<String, Object> hboxDefaults;

    public static Hashtable getHboxDefaults() {
        if(hboxDefaults == null) {
            hboxDefaults = new Hashtable<>();
            hboxDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slHbox");
            hboxDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            hboxDefaults.put(LuaBox.ATTR_ORIENTATION, "horizontal");
            hboxDefaults.put(LuaBox.ATTR_POSITION, new Double(-1.0d));
            hboxDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            hboxDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            hboxDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            hboxDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            hboxDefaults.put(LuaBox.ATTR_PERCENT, true);
            hboxDefaults.put(LuaBox.ATTR_LAYOUT_TYPE, new Double(1.0d));
            hboxDefaults.put(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, new Double(1.0d));
            hboxDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            hboxDefaults.put(LuaWidget.ATTR_WIDGET_VEXPAND, false);
        }
        return hboxDefaults;
    }

    private static Hashtable<String, Object> scrollBoxDefaults;

    public static Hashtable getScrollBoxDefaults() {
        if(scrollBoxDefaults == null) {
            scrollBoxDefaults = new Hashtable<>();
            scrollBoxDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slScrollBox");
            scrollBoxDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            scrollBoxDefaults.put(LuaScrollBox.ATTR_ORIENTATION, "horizontal");
            scrollBoxDefaults.put(LuaScrollBox.ATTR_POSITION, new Double(-1.0d));
            scrollBoxDefaults.put(LuaScrollBox.ATTR_SHOW_SCROLLBARS, true);
            scrollBoxDefaults.put(LuaScrollBox.ATTR_ENABLE_SCROLL_BY_PAGE, false);
            scrollBoxDefaults.put(LuaScrollBox.ATTR_SCROLL_DIRECTION, new Double(1.0d) /* ScrollableBox.AXIS_VERTICAL */);
            scrollBoxDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(5, 0, 5, 0));
            scrollBoxDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            scrollBoxDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            scrollBoxDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            scrollBoxDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            scrollBoxDefaults.put(LuaBox.ATTR_LAYOUT_TYPE, new Double(1.0d));
            scrollBoxDefaults.put(LuaScrollBox.ATTR_CONTAINER_HEIGHT, new Double(30.0d));
            scrollBoxDefaults.put(LuaScrollBox.ATTR_CONTAINER_HEIGHT_REFERENCE, new Double(1.0d));
            scrollBoxDefaults.put(LuaScrollBox.ATTR_PERCENT, true);
        }
        return scrollBoxDefaults;
    }

    private static Hashtable<String, Object> tabPaneDefaults;

    public static Hashtable getTabPaneDefaults() {
        if(tabPaneDefaults == null) {
            tabPaneDefaults = new Hashtable<>();
            tabPaneDefaults.put(LuaTabPane.ATTR_ACTIVE_SKIN, "tabCanvas");
            tabPaneDefaults.put(LuaTabPane.ATTR_INACTIVE_SKIN, "tabCanvasInactive");
            tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            tabPaneDefaults.put(LuaTabPane.ATTR_VIEW_TYPE, new Double(2.0d));
            tabPaneDefaults.put(LuaTabPane.ATTR_SCREEN_LEVEL_WIDGET, false);
            tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN, marginTable(0, 0, 0, 0));
            tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, false);
            tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(5, 0, 5, 0));
            tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_ALIGN, new Double(5.0d));
            tabPaneDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            tabPaneDefaults.put(LuaTabPane.ATTR_TAB_HEADER_HEIGHT, new Double(64.0d));
        }
        return tabPaneDefaults;
    }

    public static Hashtable getFormDefaults() {
        if(formDefaults == null) {
            formDefaults = new Hashtable<>();
            formDefaults.put(LuaForm.ATTR_FORM_TYPE, new Double(0.0d));
            formDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slForm");
            formDefaults.put(LuaForm.ATTR_SCROLL_ENABLED, true);
            formDefaults.put(LuaForm.ATTR_NEEDS_APP_MENU, false);
            formDefaults.put(LuaForm.ATTR_DISPLAY_ORIENTATION, new Double(0.0d));
            formDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            formDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            formDefaults.put(LuaForm.ATTR_TITLE_BAR, true);
            formDefaults.put(LuaForm.ATTR_TITLE_BAR_SKIN, "slTitleBar");
            formDefaults.put(LuaForm.ATTR_MENU_POSITION, new Double(0.0d));
            formDefaults.put(LuaForm.ATTR_SOFT_INPUT_MODE, new Double(1.0d));
            formDefaults.put(LuaForm.ATTR_RETAIN_SCROLL_POSITION, false);
            formDefaults.put(LuaForm.ATTR_CAPTURE_GPS, false);
            formDefaults.put(LuaForm.ATTR_SECURE_DATA, false);
            // The same transition table serves both the in and out transition
            LuaTable luaTable = new LuaTable();
            luaTable.setTable("formTransition", "None");
            formDefaults.put(LuaForm.ATTR_IN_TRANSITION_CONFIG, luaTable);
            formDefaults.put(LuaForm.ATTR_OUT_TRANSITION_CONFIG, luaTable);
        }
        return formDefaults;
    }

    public static Hashtable getPopupDefaults() {
        if(popupDefaults == null) {
            popupDefaults = new Hashtable<>();
            popupDefaults.put(LuaWidget.ATTR_WIDGET_SKIN, "slPopup");
            popupDefaults.put(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
            popupDefaults.put(LuaPopup.ATTR_IS_MODAL, false);
            popupDefaults.put(LuaPopup.ATTR_TRANSPARENCY, new Double(100.0d));
            popupDefaults.put(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(80.0d));
            popupDefaults.put(LuaWidget.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            popupDefaults.put(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, false);
            LuaTable luaTable = new LuaTable();
            luaTable.setTable("popupTransition", "None");
            popupDefaults.put(LuaPopup.ATTR_IN_TRANSITION_CONFIG, luaTable);
            popupDefaults.put(LuaPopup.ATTR_OUT_TRANSITION_CONFIG, luaTable);
        }
        return popupDefaults;
    }

    public static Hashtable getFboxDefaults() {
        if(fboxDefaults == null) {
            fboxDefaults = new Hashtable<>();
            fboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_SKIN, "slFbox");
            fboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_ISVISIBLE, true);
            fboxDefaults.put(app.recycler.FlexContainer2.ATTR_LAYOUT_TYPE, new Double(1.0d));
            fboxDefaults.put(app.recycler.FlexContainer2.ATTR_CLIP_BOUNDS, true);
            fboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_ALIGN, new Double(1.0d));
            fboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            fboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            fboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_HEXPAND, true);
            fboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_VEXPAND, false);
        }
        return fboxDefaults;
    }

    public static Hashtable getFsboxDefaults() {
        if(fsboxDefaults == null) {
            fsboxDefaults = new Hashtable<>();
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_ISVISIBLE, true);
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_SKIN, "slFSbox");
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_ENABLE_SCROLLING, true);
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_SCROLL_DIRECTION, new Double(1.0d));
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_HORIZONTAL_SCROLL_INDICATOR, true);
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_VERTICAL_SCROLL_INDICATOR, true);
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_ZINDEX, new Double(1.0d));
            // Stored as an Integer here and replaced by a Double further down
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_LAYOUT_TYPE, 1);
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_CLIP_BOUNDS, true);
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_ALIGN, new Double(1.0d));
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_CONTAINER_WEIGHT, new Double(100.0d));
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_PADDING, paddingTable(0, 0, 0, 0));
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_HEXPAND, true);
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_WIDGET_VEXPAND, false);
            fsboxDefaults.put(app.recycler.FlexContainer2.ATTR_LAYOUT_TYPE, new Double(1.0d));
        }
        return fsboxDefaults;
    }
}
