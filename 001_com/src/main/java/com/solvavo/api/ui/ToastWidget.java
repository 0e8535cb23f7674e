/*
 * Shows a toast whose content comes from a script-side property table. The constructor and
 * setTable both store each property in the inherited table and cache a typed copy in a field.
 * show() either displays plain text or builds a view from a template widget tree, fills it from
 * the data and widgetDataMap tables, and passes it to ToastHelper. The x/y offsets and screen size
 * are not worked out when properties are set; updateAlignmentOffsets recomputes them from
 * alignConfig and the current display metrics on every show. Setting a template also collects the
 * ids of its whole widget subtree, which show() later uses to pick the widgets to fill.
 */
package com.solvavo.api.ui;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import app.recycler.AppConfig;
import app.recycler.ContainerView;
import app.recycler.KonyMvcUtils;
import app.recycler.ScrollEvent;
import app.recycler.ValueConverter;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;

/**
 * Most inherited layout and view methods are empty stubs, because the toast's views are created
 * and owned by ToastHelper only while showing.
 */
final public class ToastWidget extends LuaWidget {
    /**
     * Built once at the end of the constructor with the application context, then reused for every
     * show().
     */
    private ToastHelper toastHelper;
    /**
     * Display height minus the status bar height, written by updateAlignmentOffsets; a template's
     * ContainerView gets it as its available height.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;
    private String text = "";
    /**
     * Only 0 or 1 is ever stored: any coerced number other than exactly 1 becomes 0.
     */
    private int duration = 0;
    /**
     * Stays Gravity.CENTER unless alignConfig is a table; its "gravity" entry defaults to 17.0,
     * the value of Gravity.CENTER.
     */
    private int gravity = Gravity.CENTER;
    /**
     * Pixel offsets come only from updateAlignmentOffsets; setting alignConfig just resets them to
     * 0 until the next show.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private boolean showOnlyInForeground = false;
    /**
     * Maps a child widget id to the key in data whose value fills that child, e.g. {lblTitle:
     * "title"}.
     */
    private LuaTable widgetDataMap = null;
    private WidgetBase template = null;
    private LuaTable data = null;
    /**
     * Ordered, duplicate-free ids of every widget in the installed template, including the
     * template root, which is added last.
     */
    private LinkedHashSet<String> widgetIds = null;
    /**
     * Shared scratch slot that the constructor, show and updateAlignmentOffsets all overwrite, so
     * its value does not outlive one step.
     */
    private Object tempValue = null;
    /**
     * Concatenation of the shown content and placement settings, written back as the
     * "automationProperty" entry on each show.
     */
    private String automationProperty = null;

    public ToastWidget(LuaTable tableArg) {
        super(0, tableArg != null ? tableArg.map.size() : 0, 1.0F, true);
        // Each property is read only when present (not nil); absent ones keep their field
        // defaults.
        if((tempValue = tableArg.getTable("text")) != LuaNil.nil) {
            super.setTable("text", tempValue);
            this.text = ValueConverter.coerce(tempValue, 2, "").toString();
        }

        if((tempValue = tableArg.getTable("duration")) != LuaNil.nil) {
            super.setTable("duration", tempValue);
            tempValue = ValueConverter.coerce(tempValue, 1, 0);
            this.duration = ( (Double)tempValue == 1 ) ? 1 : 0;
        }

        if((tempValue = tableArg.getTable("alignConfig")) != LuaNil.nil) {
            super.setTable("alignConfig", tempValue);
            if(tempValue instanceof LuaTable) {
                // Only gravity is read here; the x and y entries are converted to pixels later,
                // when screen metrics are known.
                this.gravity = ((Double)ValueConverter.coerce(((LuaTable)tempValue).getTable("gravity"), 1, 17.0)).intValue();
            } else {
                this.gravity = Gravity.CENTER;
                this.offsetX = 0;
                this.offsetY = 0;
            }
        }

        if((tempValue = tableArg.getTable("template")) != LuaNil.nil) {
            if(tempValue instanceof String) {
                // A string template is first turned into a controller/widget object; applyTemplate
                // then ignores anything that is not a WidgetBase.
                tempValue = KonyMvcUtils.initSubViewController(tempValue);
            }
            super.setTable("template", tempValue);
            // At construction the field is still null, so no detach happens and the template is
            // attached fresh.
            applyTemplate(tempValue, template);
        }

        if((tempValue = tableArg.getTable("widgetDataMap")) != LuaNil.nil) {
            super.setTable("widgetDataMap", tempValue);
            this.widgetDataMap = (LuaTable)tempValue;
        }

        if((tempValue = tableArg.getTable("data")) != LuaNil.nil) {
            super.setTable("data", tempValue);
            this.data = (LuaTable) tempValue;
        }

        if((tempValue = tableArg.getTable("showOnlyInForeground")) != LuaNil.nil) {
            super.setTable("showOnlyInForeground", tempValue);
            tempValue = ValueConverter.toBoolean(tempValue);
            // A null result means the value could not be read as a boolean, and the previous
            // setting is kept.
            if(tempValue != null) {
                this.showOnlyInForeground = (Boolean)tempValue;
            }
        }
        toastHelper = new ToastHelper(KonyMain.getAppContext());
    }

    /**
     * Process a new template value (from constructor or setTable), avoiding redundant work
     * when the same template object is already installed.
     */
    private void applyTemplate(Object newTemplate, WidgetBase currentTemplate) {
        // Skips non-widget values, and skips the same object so that re-setting an identical
        // template does not detach and reattach it.
        if(!(newTemplate instanceof WidgetBase)) {
            return;
        }
        WidgetBase newWidget = (WidgetBase) newTemplate;
        if(newWidget == currentTemplate) {
            return;
        }
        if(currentTemplate != null) {
            KonyMain.getTemplateManager().detachTemplate(this, currentTemplate);
        }
        // The field must be assigned before collectWidgetIds, because that method clears the id
        // set only when handed this.template.
        template = newWidget;
        collectWidgetIds(newWidget);
        KonyMain.getTemplateManager().attachTemplate(this, newWidget);
    }

    private void showText(boolean isRecycle, int duration, String text) {
        // A blank or whitespace-only text shows nothing and leaves automationProperty unchanged.
        if(!text.trim().isEmpty()) {
            updateAlignmentOffsets();
            // For text "Hi", duration 1, gravity 17, offsets 0 and 0, and foreground-only false,
            // this gives "Hi11700false".
            automationProperty =  text + duration + gravity + offsetX + offsetY + showOnlyInForeground;
            super.setTable("automationProperty", automationProperty);
            toastHelper.createText(text, duration);
            toastHelper.setToastPosition(gravity, offsetX, offsetY);
            toastHelper.show();
        }
    }

    public final void show() {
        // When foreground-only is set, nothing is shown unless KonyMain.appState equals 1.
        boolean showFlag = (!showOnlyInForeground || KonyMain.appState == 1);
        if(showFlag) {
            if(KonyMain.getActivityContext() != null){
                // The template is read back from the property table rather than the field, so any
                // stored WidgetBase qualifies.
                Object obj = super.getTable("template");
                // Without a widget template, or with no activity context, the toast falls back to
                // the plain text path.
                if(!(obj instanceof WidgetBase)) {
                    showText(true, duration, text);
                } else {
                    int duration = this.duration;
                    LuaTable data = this.data;
                    // Called before the view is built so that screenHeight is current for
                    // setAvailableHeight below.
                    updateAlignmentOffsets();
                    WidgetBase template = (WidgetBase)obj;
                    LuaWidget templateInstance = template.resolveWidget(null);
                    // Without data, the template instance is shown as resolved, with no values
                    // filled in.
                    if(data != null) {
                        WidgetBase rowTemplate = (WidgetBase)templateInstance;
                        Hashtable segData = data.map;
                        LuaTable rowLuaTable = this.widgetDataMap;
                        if(rowLuaTable != null) {
                            Hashtable rowDataMap = rowLuaTable.map;
                            // Children are filled only when both data and widgetDataMap are set;
                            // the ids come from collectWidgetIds, in its depth-first order.
                            for(String  childId: widgetIds) {
                                tempValue = ScrollEvent.find(rowTemplate, childId);
                                if(tempValue != null && tempValue != LuaNil.nil && tempValue instanceof LuaWidget) {
                                    LuaWidget widgetInstance = (LuaWidget) tempValue;
                                    String type = widgetInstance.getType();
                                    // Only these widget types are filled; other matched widgets
                                    // keep the template's values.
                                    if(type.intern() == "Label"
                                            || type.intern() == "Link"
                                            || type.intern() == "RichText"
                                            || type.intern() == "Button"
                                            || type.intern() == "Image"
                                            || type.intern() == "Image2"
                                            ) {
                                        // For example, with widgetDataMap {lblTitle: "title"} and
                                        // data {title: "Hello"}, the lblTitle label gets "Hello"
                                        // on its default property.
                                        Object dataKey = rowDataMap.get(childId);
                                        if(dataKey != null) {
                                            Object value = segData.get(dataKey);
                                            if(value != null && value != LuaNil.nil) {
                                                // A table value sets several properties through
                                                // applyWidgetData; any other value goes to the
                                                // widget's default property.
                                                if(value instanceof LuaTable){
                                                    applyWidgetData(widgetInstance, (LuaTable)value);
                                                } else {
                                                    widgetInstance.setTable(widgetInstance.getWidgetDefaultProperty(), value);
                                                }
                                                // Visibility is adjusted only when the widget is
                                                // currently marked visible: an empty string hides a
                                                // non-input widget, and any other value shows it.
                                                if((Boolean)widgetInstance.getTable(ATTR_WIDGET_ISVISIBLE)){
                                                    if(!value.equals("") || widgetInstance.isInputWidget()){
                                                        widgetInstance.setVisibility(true);
                                                    } else {
                                                        widgetInstance.setVisibility(false);
                                                    }
                                                }
                                            } else {
                                                // A missing or nil data value hides the child unless
                                                // it is a container.
                                                value = new LuaTable();
                                                if(!(widgetInstance instanceof WidgetBase)) {
                                                    widgetInstance.setVisibility(false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A data entry keyed by the template root's own id can set properties on
                        // the root itself.
                        tempValue = segData.get( (String) rowTemplate.getTable(ATTR_WIDGET_ID));
                        if(tempValue instanceof LuaTable) {
                            applyWidgetData(rowTemplate, (LuaTable) tempValue);
                        }
                    }
                    View view = templateInstance.getWidget();
                    // Container views are put into toast mode and limited to the usable screen
                    // height before being handed to the toast.
                    if(view instanceof ContainerView) {
                        ((ContainerView)view).setToastMode(true);
                        ((ContainerView)view).setAvailableHeight(screenHeight);
                    }
                    automationProperty =  template.toString() + duration + gravity + offsetX + offsetY + showOnlyInForeground;
                    super.setTable("automationProperty", automationProperty);
                    toastHelper.createViewToast(view, duration);
                    toastHelper.setToastPosition(gravity, offsetX, offsetY);
                    toastHelper.show();
                }
            } else {
                showText(true, duration, text);
            }
        }
    }

    private void updateAlignmentOffsets() {
        if(KonyMain.getActivityContext() != null){
            // Width and height are both read from the default display; height then loses the
            // status bar height.
            DisplayMetrics metrics = new DisplayMetrics();
            KonyMain.getActivityContext().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            metrics = new DisplayMetrics();
            KonyMain.getActivityContext().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels - KonyMain.statusBarHeight;
            if( (tempValue = super.getTable("alignConfig")) != LuaNil.nil ) {
                if(tempValue instanceof LuaTable) {
                   // x and y are parsed as flex values and scaled against the screen width and
                   // height, with 100 used when a dimension is -1.
                   offsetX = (int) ContainerView.FlexMath.toPixels(
                        ContainerView.FlexMath.parse(((LuaTable)tempValue).getTable("x")),
                        805306368L, screenWidth != -1 ? screenWidth : 100);
                    offsetY = (int) ContainerView.FlexMath.toPixels(
                        ContainerView.FlexMath.parse(((LuaTable)tempValue).getTable("y")),
                        805306368L, screenHeight != -1 ? screenHeight : 100);
                }
            }
        } else {
            offsetX = 0;
            offsetY = 0;
        }
    }

    @Override
    public final void setTable(Object key, Object value) {
        // The inherited table is updated first, so getTable reflects the new value even for keys
        // not cached here; keys must be Strings.
        super.setTable(key, value);
        // Interning lets the branches compare against string literals with ==.
        String key_I = ((String)key).intern();
        if(key_I == "text") {
            text = ValueConverter.coerce(value, 2, "").toString();
        } else if(key_I == "duration") {
            duration = ((Double)ValueConverter.coerce(value, 1, 0)).doubleValue() == 1 ? 1 : 0;
        } else if(key_I == "alignConfig"){
            // Placement is reset before reading the new config, so a nil or non-table alignConfig
            // centres the toast with no offset.
            gravity = Gravity.CENTER;
            offsetX = 0;
            offsetY = 0;
            if(value != LuaNil.nil) {
                if(value instanceof LuaTable) {
                    gravity = ((Double)ValueConverter.coerce(((LuaTable)value).getTable("gravity"), 1, 17.0)).intValue();
                }
            }
        } else if(key_I == "template") {
            if(value instanceof String) {
                value = KonyMvcUtils.initSubViewController(value);
            }
            // The current field is passed so the old template is detached only when a different
            // widget replaces it.
            applyTemplate(value, template);
        }  else if(key_I == "widgetDataMap"){
            if(value != null && value != LuaNil.nil){
                this.widgetDataMap = (LuaTable)value;
            } else {
                this.widgetDataMap = null;
            }
        } else if(key_I == "data"){
            if(value != LuaNil.nil){
                this.data = (LuaTable)value;
            } else {
                this.data =  null;
            }
        } else if(key_I == "showOnlyInForeground") {
            Object tempValue = ValueConverter.toBoolean(value);
            if(tempValue != null) {
                this.showOnlyInForeground = (Boolean)tempValue;
            }
        }
    }

    /**
     * Recurses into nested containers first, so a container's id is added after its descendants;
     * only the top-level call on this.template clears earlier ids.
     */
    private void collectWidgetIds(WidgetBase template) {
        if(widgetIds == null) {
            widgetIds = new LinkedHashSet<String>();
        }
        if(template == this.template) {
            widgetIds.clear();
        }

        if(template == null) {
            return;
        }
        ArrayList<LuaWidget> children = template.childWidgets;
        int len = template.childWidgets.size();

        for(int i = 0; i < len; i++) {
            LuaWidget widget = children.get(i);
            if(widget instanceof WidgetBase) {
                collectWidgetIds((WidgetBase)widget);
            }
            // Every child is marked for segment-style use before its id is recorded.
            widget.setSegUIWidgetType();
            widgetIds.add(widget.getTable(ATTR_WIDGET_ID).toString());
        }
        widgetIds.add(template.getTable(ATTR_WIDGET_ID).toString());
    }

    /**
     * Copies each entry of the second table onto the first widget, renaming a few keys on the way.
     */
    private static void applyWidgetData(LuaTable table1, LuaTable table2) {
        Enumeration enumValue =  table2.map.keys();
        String key;
        while(enumValue.hasMoreElements()){
            key = ((String)enumValue.nextElement()).intern();
            // Both the visible and isVisible keys are written to the isVisible property.
            if(key == ATTR_WIDGET_VISIBLE || key == ATTR_WIDGET_ISVISIBLE){
                table1.setTable(ATTR_WIDGET_ISVISIBLE, table2.getTable(key));
            }else if(key == ATTR_WIDGET_ENABLE){//enable
                table1.setTable(ATTR_WIDGET_SET_ENABLED, table2.getTable(key));
            }else if(key == ATTR_WIDGET_Label_I18NKEY){//label i18nkey
                // An i18n key is looked up through AppConfig, and the localized string is set as
                // the label text.
                table1.setTable(ATTR_WIDGET_LABEL, AppConfig.getInstance(KonyMain.getAppContext())
.getLocalizedString(new Object[]{table2.getTable(key)}));
            }else{
                Object tempLuaObject = table2.getTable(key);
                // The script-side null marker is passed on as a Java null.
                if(tempLuaObject == JSNull.jsNull) {
                    table1.setTable(key, null);
                }else{
                    table1.setTable(key, tempLuaObject);
                }
            }
        }
    }
    // implementation for abstract methods of LuaWidget
    @Override
    public final void handleOrientationChange(int orientation) {
    }

    /**
     * Sizing, focus, enabling and colour calls are empty because the toast has no persistent view
     * of its own.
     */
    @Override
    public final void setHeight(int refHeight) {

    }

    @Override
    public final void setWeight() {

    }

    @Override
    public final void setWidth(int refHeight) {

    }

    /**
     * A width of 0 is reported, since there is no laid-out view.
     */
    @Override
    public final int getWidth(){
        return 0;
    }

    @Override
    public final void setFocus() {

    }

    @Override
    public final void setEnabled(boolean enable) {

    }

    @Override
    public final void setVisibility(boolean isVisible) {

    }

    @Override
    public final void setFontColor(Object foreGroundColor[]) {

    }

    @Override
    public final LuaWidget getChildWidget(String widgetID) {
        return null;
    }

    /**
     * This type name is the one value here that callers can distinguish; the other accessors
     * return null.
     */
    @Override
    public final String getType() {
        return "Toast";
    }

    @Override
    public final LuaWidget getParent() {
        return null;
    }

    /**
     * Null, because toast views are built inside show() and handed straight to ToastHelper.
     */
    @Override
    public final View getWidget() {
        return null;
    }

    @Override
    public final Hashtable getProperties() {
        return null;
    }

    @Override
    public final Object getProperty(String attr) {
        return null;
    }

    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public final String getID() {
        return null;
    }

}
