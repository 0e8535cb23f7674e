/*
 * Base for segment view holders that wrap a RecyclerView holder and leave binding and cancelling
 * to subclasses. The item, header and footer variants only fix the holder kind. Each instance
 * keeps the wrapped holder and optional holderData.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

abstract class SegmentViewHolderBase {

    Object holderData = null;
    WidgetAdapter.RowHolder holder;

    public SegmentViewHolderBase(RecyclerView.ViewHolder holder){
        // The holder must be a WidgetAdapter.RowHolder; any other type throws ClassCastException
        // here.
        this.holder = (WidgetAdapter.RowHolder) holder;
    }

    abstract void bind(SegmentBinder.BindCallback callback);

    abstract void cancel();

    public static abstract class ItemHolder extends SegmentViewHolderBase {

        public ItemHolder(RecyclerView.ViewHolder holder) {
            super(holder);
        }

    }

    public static abstract class HeaderHolder extends SegmentViewHolderBase {

        public HeaderHolder(RecyclerView.ViewHolder holder) {
            super(holder);
        }

    }

    public static abstract class FooterHolder extends SegmentViewHolderBase {

        public FooterHolder(RecyclerView.ViewHolder holder) {
            super(holder);
        }

    }

}
