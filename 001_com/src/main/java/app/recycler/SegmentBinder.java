package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayDeque;
import java.util.WeakHashMap;

/**
 * Binds the rows of a segment list by its scroll state: while it is still a row is bound at once (ImmediateLoad),
 * while it flings after the current frame (DeferredLoad), while the finger drags it one row per frame in order
 * (QueuedLoad). A holder bound again drops the binding that still waits for it.
 */
final class SegmentBinder {

	/** Told when a row's data is bound to its holder. */
	interface BindCallback {
		void onBound(SegmentViewHolderBase row);
	}

	private final WidgetAdapter adapter;
	private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
	private final WeakHashMap<RecyclerView.ViewHolder, SegmentViewHolderBase> waiting = new WeakHashMap<>();

	SegmentBinder(WidgetAdapter adapter) {
		this.adapter = adapter;
	}

	void bind(RecyclerView.ViewHolder holder, int position, int scrollState) {
		SegmentViewHolderBase previous = waiting.remove(holder);
		if (previous != null) {
			previous.cancel();
		}
		Row row = new Row(holder, position);
		if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
			new ImmediateLoadTask(this, row).run();
			return;
		}
		waiting.put(holder, row);
		if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
			holder.itemView.post(new DeferredLoadTask(this, row));
		} else {
			queue.add(new QueuedLoadTask(this, row));
			if (queue.size() == 1) {
				holder.itemView.post(queue.peek());
			}
		}
	}

	/** A row's binding: its position's data bound to its holder, unless cancelled first. */
	final class Row extends SegmentViewHolderBase.ItemHolder {
		Row(RecyclerView.ViewHolder holder, int position) {
			super(holder);
			holderData = position;
		}

		@Override
		void bind(BindCallback callback) {
			if (holderData != null) {
				adapter.bindRowHolder(holder, (Integer) holderData);
			}
			callback.onBound(this);
		}

		@Override
		void cancel() {
			holderData = null;
		}
	}

	final class ImmediateLoad implements BindCallback {
		ImmediateLoad(SegmentViewHolderBase row) {
		}

		@Override
		public void onBound(SegmentViewHolderBase row) {
		}
	}

	final class DeferredLoad implements BindCallback {
		DeferredLoad(SegmentViewHolderBase row) {
		}

		@Override
		public void onBound(SegmentViewHolderBase row) {
			waiting.remove(row.holder, row);
		}
	}

	/** Once a queued row is bound, the next one in the queue is bound on the next frame. */
	final class QueuedLoad implements BindCallback {
		QueuedLoad(SegmentViewHolderBase row) {
		}

		@Override
		public void onBound(SegmentViewHolderBase row) {
			waiting.remove(row.holder, row);
			queue.poll();
			if (!queue.isEmpty()) {
				row.holder.itemView.post(queue.peek());
			}
		}
	}
}
