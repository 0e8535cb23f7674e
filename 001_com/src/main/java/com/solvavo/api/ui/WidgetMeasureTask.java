/*
 * Measures a widget for script code and writes the resulting pixel width and height into a result
 * table. It acts only on widgets in the restore state whose parent is flex; otherwise the result
 * table is left untouched. The requested width and height come from the value table. They are
 * parsed, converted to pixels against the parent container's layout metrics and content size, and
 * turned into measure specs. Views that report an intrinsic size are not measured; their own size
 * is converted instead.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.recycler.ContainerView;
import app.recycler.IntrinsicSizeView;
import app.recycler.ValueConverter;

import com.solvavo.vm.LuaTable;

final class WidgetMeasureTask implements Runnable{
	private LuaWidget widget;
	private Object value;
	private LuaTable table;

    /**
     * Constructor for invoking measure() on widget only if widget parent is
     * flex
     * 
     * @param widget
     * @param value
     *            - table holding the requested width and height
     * @param table
     *            - receives the measured width and height
     */
    WidgetMeasureTask(LuaWidget widget, Object value, LuaTable table) {
        this.widget = widget;
        this.value = value;
        this.table = table;
    }

    public final void run() {

        if (widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE
                && widget.isParentTypeFlex()) {
            // A value that is not a table produces no result, even when the state and parent
            // checks pass.
            if ((value instanceof LuaTable)) {
                LuaTable widgetTable = (LuaTable) value;
                // A null width, or one equal to Double.MAX_VALUE, leaves the spec UNSPECIFIED with
                // size 0.
                Object w = ValueConverter.convert(widgetTable.getTable(LuaWidget.ATTR_WIDGET_WIDTH), 1);
                Object width = null;
                int wM = View.MeasureSpec.UNSPECIFIED;// by default unspecified        
                int width1 = 0;                
                if((w != null) && (((Double)w).doubleValue() != Double.MAX_VALUE)) {
                    width = ContainerView.FlexMath.parse(w);
                    // The parsed width is passed to toPixels as a long, with the parent's content
                    // width as the reference size.
                    width1 = (int)(ContainerView.FlexMath.toPixels((long)width, ((ContainerView)widget.parentWidget.getWidget()).getLayoutMetrics(), ((ContainerView)widget.parentWidget.getWidget()).getContentWidth()));                    
                    // A zero pixel result gives EXACTLY 0. Any nonzero result becomes an AT_MOST
                    // bound, so 200 px lets the view choose any width up to 200.
                    if(width1 == 0){
                        wM = View.MeasureSpec.EXACTLY;
                    }else{
                        wM = View.MeasureSpec.AT_MOST;
                    }
                }
                int hM = View.MeasureSpec.UNSPECIFIED;// by default unspecified
                int h1 = 0;                
                // Height follows the same rules, using the parent's content height as the
                // reference size.
                Object h = ValueConverter.convert(widgetTable.getTable(LuaWidget.ATTR_WIDGET_HEIGHT),1);
                if((h != null) && (((Double)h).doubleValue() != Double.MAX_VALUE)) {
                    Object height = ContainerView.FlexMath.parse(h);
                    h1 = (int)(ContainerView.FlexMath.toPixels((long)height, ((ContainerView)widget.parentWidget.getWidget()).getLayoutMetrics(), ((ContainerView)widget.parentWidget.getWidget()).getContentHeight()));                    
                    if(h1 == 0){
                        hM = View.MeasureSpec.EXACTLY;
                    }else{
                        hM = View.MeasureSpec.AT_MOST;
                    }
                }
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width1, wM);                
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h1, hM);                
                int _width = 0,_height = 0;
                View child = widget.getWidget();
                
                // Intrinsic-size views report their own width and height, which are converted to
                // pixels against the parent's metrics and content size instead of going through
                // measure().
                if(widget.getWidget() instanceof IntrinsicSizeView){
                	_width=(int)(ContainerView.FlexMath.toPixels(((IntrinsicSizeView)widget.getWidget()).getIntrinsicWidth(), ((ContainerView)widget.parentWidget.getWidget()).getLayoutMetrics(),((ContainerView)widget.parentWidget.getWidget()).getContentWidth()));
                	_height=(int)(ContainerView.FlexMath.toPixels(((IntrinsicSizeView)widget.getWidget()).getIntrinsicHeight(), ((ContainerView)widget.parentWidget.getWidget()).getLayoutMetrics(), ((ContainerView)widget.parentWidget.getWidget()).getContentHeight()));
                }
                else{               
	                // measure() stores its result on the view, which is read straight back through
	                // the getMeasured accessors.
	                child.measure(widthMeasureSpec, heightMeasureSpec);                
	                _width = child.getMeasuredWidth();
	                _height = child.getMeasuredHeight();
                }                
                // Both results are written as script numbers under the same width and height keys
                // used in the request table.
                table.setTable(LuaWidget.ATTR_WIDGET_WIDTH,ValueConverter.toLuaNumber(_width));                             
                table.setTable(LuaWidget.ATTR_WIDGET_HEIGHT,ValueConverter.toLuaNumber(_height));
            }
        }
    }
}
