/*
 * Runnable that, when run, binds the given view holder to an ImmediateLoad created on the given
 * SegmentBinder.
 */
package app.recycler;

final class ImmediateLoadTask implements Runnable {
  private SegmentBinder outer;

  private SegmentViewHolderBase callback;
  ImmediateLoadTask(SegmentBinder outer, SegmentViewHolderBase callback) {
    this.outer = outer;
    this.callback = callback;
  }

  @Override
  public final void run() {
    callback.bind(outer.new ImmediateLoad(callback));
  }
}
