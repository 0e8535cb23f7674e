/*
 * Builds the sticky section header views that the pull-to-refresh recycler requests, using the
 * owner's model and header rows. For a section in range it finds that section's first row, shifted
 * past any header rows, and builds a view only if that row is enabled. The view comes either from
 * the owner's default section view or from a clone of the row's widget template, with its data
 * bound and a background chosen. The returned view is tagged with the shifted index, and null is
 * returned when nothing is built.
 */
package app.recycler;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.api.ui.WidgetBase;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

final class SegmentViewFactory implements PullRefreshRecyclerView.SectionProvider {

    private ScrollEvent owner;

    SegmentViewFactory(ScrollEvent owner) {
        this.owner = owner;
    }

    @Override
    public View getSectionView(int section) {
    	View sectionView = null;
        // The model's item count is the upper bound; any section outside 0..count-1 returns null.
        if(section >= 0 && section <= (this.owner.model.getItemCount() - 1)) {
	        int sectionStart = this.owner.model.getSectionStart(section);
	        // Header rows sit before section rows in the model, so their count is added: a section
	        // start of 4 with 2 header rows reads row 6.
	        SegmentRowData rowData = this.owner.model.getRow(null != this.owner.headerRows ? sectionStart + this.owner.headerRows.size() : sectionStart);
	        if(rowData.enabled) {
                if (null == rowData.widgetTemplate) {
                	sectionView = this.owner.createSectionView(rowData);
                } else {
                    // Each call clones the template, registers the clone with the owner and binds
                    // the row's data map, so every returned header is a fresh widget.
                    WidgetBase template = (WidgetBase)rowData.widgetTemplate.createClone(this.owner);
         	        template.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, rowData.configTable);
                    this.owner.registerWidget(template);
                    this.owner.bindRowData(null, ((LuaTable) rowData.dataTable).map, template);
	                sectionView = template.getWidget();
                    if (sectionView instanceof ContainerView) {
                    	ContainerView container = (ContainerView)sectionView;
                        container.setSectionHeader(true);
	                    // When the model does not wrap its height, the header gets the parent's
	                    // measured height, which is 0 if the parent has not been measured yet.
	                    if (!this.owner.model.wrapHeight) {
	                    	container.setParentHeight(this.owner.parentView.getMeasuredHeight());
	                    }
	                }
	                Skin rowSkin = this.owner.getRowSkin((LuaTable) rowData.dataTable);
	                // Background order: the row's own skin, then the model's header skin, then a
	                // built-in blue-to-white gradient.
	                if (null == rowSkin) {
	                	if (this.owner.model.headerSkin != null) {
							Drawable drawable = this.owner.model.headerSkin.getBackgroundDrawable();
						    // A header skin whose drawable is not a RoundedDrawable leaves the
						    // header with a null background.
						    sectionView.setBackgroundDrawable(drawable instanceof RoundedDrawable ? (RoundedDrawable)drawable : null);
						} else {
	                		sectionView.setBackgroundDrawable(new RoundedDrawable(180, new int[] { Color.BLUE, Color.WHITE }, new float[] { 0.0f, 1.0f }));
	                	}
	                } else {
	                	sectionView.setBackgroundDrawable(rowSkin.getBackgroundDrawable());
	                }
                }
	        }
	        if(sectionView != null) {
				// Tag example: section 1 with 2 header rows is tagged 3; with no header rows the
				// tag equals the section.
				sectionView.setTag(new Integer(null != this.owner.headerRows? (section + this.owner.headerRows.size()): section));
			}
        }
        return sectionView;
    }

    @Override
    public int getSectionIndex(int position) {
        // Maps a position to its section start through the model.
        return this.owner.model.getSectionStart(position);
    }

}
