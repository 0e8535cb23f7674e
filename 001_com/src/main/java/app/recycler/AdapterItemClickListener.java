/*
 * Handles taps on adapter item views. It sends a click accessibility event, toggles selection in
 * modes 1 and 2, and passes the tapped section and row to the adapter. While editing in mode 1, it
 * also moves the focus-skin background from the previously selected holder to the tapped one.
 */
package app.recycler;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.api.ui.Skin;

final class AdapterItemClickListener implements View.OnClickListener {
    private WidgetRecyclerAdapter adapter;

    AdapterItemClickListener(WidgetRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        WidgetRecyclerAdapter.ItemViewHolder holder = (WidgetRecyclerAdapter.ItemViewHolder)view.getTag();
        // Event type 1 is TYPE_VIEW_CLICKED.
        view.sendAccessibilityEvent(1);
        int selectionMode = this.adapter.dataSource.scrollOffset;
        int position = holder.getAdapterPosition();
        boolean selected;
        if (selectionMode != 2 && selectionMode != 1) {
            selected = false;
        } else {
            selected = this.adapter.toggleSelection(holder);
            this.adapter.notifyItemChanged(position);
        }

        // A null result skips the onCellClicked callback.
        int[] indices = this.adapter.dataSource.toSectionIndices(position);
        if (indices != null) {
            this.adapter.onCellClicked(indices[0], indices[1], selected);
        }

        if (this.adapter.dataSource.isEditing && selectionMode == 1) {
            if (this.adapter.selectedHolder == null) {
                this.adapter.selectedHolder = holder;
            }

            // Restores the previous holder's saved drawable before switching. On the first tap,
            // the tapped holder itself is restored and then given the focus drawable.
            this.adapter.selectedHolder.itemView.setBackgroundDrawable(this.adapter.selectedHolder.currentStateDrawable);
            this.adapter.selectedHolder = holder;
            Skin focusSkin = this.adapter.resolveFocusSkin(holder);
            if (focusSkin != null) {
                Drawable focusDrawable = focusSkin.getBackgroundDrawable();
                holder.itemView.setBackgroundDrawable(focusDrawable);
            }
        }

    }
}
