/*
 * Plain mutable record for one segment row: its template, config and data tables, the widget
 * template cloned for it, display flags, row type and index, style, header and footer tables, and
 * its view.
 */
package app.recycler;

import android.view.View;

import com.solvavo.api.ui.WidgetBase;
import com.solvavo.vm.LuaTable;

/**
* Class representing each segment row
*/
final class SegmentRowData {

	LuaTable templateTable;
    LuaTable configTable;
    /**
     * Typed as Object; SegmentViewFactory casts it to LuaTable when building section headers.
     */
    Object dataTable;
    WidgetBase widgetTemplate;
    boolean hidden;
    boolean enabled;
    boolean selected;
    boolean expanded;
    int rowType;
    int index;
    RowState rowStyle;
    LuaTable headerTable;
    LuaTable footerTable;
    View itemView;

    public SegmentRowData() {
    }

}
