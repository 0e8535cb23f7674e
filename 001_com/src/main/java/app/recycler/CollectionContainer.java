package app.recycler;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetBase;

/**
 * The collection widget (type "CollectionView"), written by the collection view's issue; here only what the
 * widget animations call on the parent of an animated cell's widget.
 */
public abstract class CollectionContainer extends WidgetBase {

	/** The default unit of the cells' sizes. */
	public abstract long getDefaultUnit();

	/** A cell's widget changed its flex values: its cell is laid out again. */
	public abstract void refreshChild(LuaWidget child);

	public abstract void onChildChanged(LuaWidget child);
}
