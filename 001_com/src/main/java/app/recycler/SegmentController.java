/*
 * Declares the controller side of the segment's model-view-controller split. It covers the view it
 * exposes, skins for rows, header, footer, focus and selection, and scrolling, selection and focus
 * control. It also declares row move and removal notices, a data visibility listener, a drag
 * listener, and attach, detach and cleanup hooks.
 */
package app.recycler;

import android.view.View;

import com.solvavo.api.ui.Skin;

import java.util.LinkedHashMap;

/**
 * Model-View-Controller Pattern's Controller Class
 */

public interface SegmentController {
    
    /**
     * Boolean.valueOf returns the canonical cached instances, so these are identical to
     * Boolean.TRUE and Boolean.FALSE.
     */
    public static final Boolean TRUE_VALUE = Boolean.valueOf(true);
    public static final Boolean FALSE_VALUE = Boolean.valueOf(false);
    
    public abstract View getView();
    public abstract void setSkin(Skin skin);
    public abstract void invalidateRows();
    public abstract void setDataListener(SegPageListener dataVisibilityListener);
    public abstract void setMode(int mode);
    public abstract void setDragListener(final TouchListener listener);
    public abstract void setHeader(String aValue);
    public abstract void setHeaderSkin(Skin headerSkin);
    public abstract void setFooter(String aValue);
    public abstract void setFooterSkin(Skin footerSkin);
    public abstract void setRowSkin(Skin skin);
    public abstract void refreshLayout();
    public abstract void resetScroll();
    public abstract void setScrollable(boolean b);
    public abstract void setFocusSkin(Skin skin);
    public abstract void setSelectedSkin(Skin skin);
    public abstract int getSectionCount();
    public abstract int getMode();
    public abstract void onRowsMoved(int section, int index);
    public abstract void onRowsRemoved(int section, int index);
    /**
     * LinkedHashMap keeps the rows in insertion order when iterated.
     */
    public abstract void setRowMap(LinkedHashMap<Integer,Object> rowMap);
    public abstract void setSelectedRow(int row);
    public abstract void selectRows(int[] rows);
    public abstract void scrollToPosition(int section[]);
    public abstract void setSelection2(int section, int row);
    public abstract void setHeight(int height);
    public abstract void setFocus();
    public abstract View getHeaderView();
    public abstract void clearFocus();
    public abstract void cleanup();
    public abstract void onViewAttached(View view);
    public abstract void onViewDetached(View view);
}
