/*
 * Runnable that, when run, binds the given view holder to a DeferredLoad created on the given
 * SegmentBinder.
 */
package app.recycler;

final class DeferredLoadTask implements Runnable {
  private SegmentBinder outer;

  private SegmentViewHolderBase callback;
  DeferredLoadTask(SegmentBinder outer, SegmentViewHolderBase callback) {
    this.outer = outer;
    this.callback = callback;
  }

  @Override
  public final void run() {
    callback.bind(outer.new DeferredLoad(callback));
  }
}
