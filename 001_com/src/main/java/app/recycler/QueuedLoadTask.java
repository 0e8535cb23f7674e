/*
 * Runnable that, when run, binds the given view holder to a QueuedLoad created on the given
 * SegmentBinder.
 */
package app.recycler;

final class QueuedLoadTask implements Runnable {
  private SegmentBinder outer;

  private SegmentViewHolderBase callback;
  QueuedLoadTask(SegmentBinder outer, SegmentViewHolderBase callback) {
    this.outer = outer;
    this.callback = callback;
  }

  @Override
  public final void run() {
    callback.bind(outer.new QueuedLoad(callback));
  }
}
