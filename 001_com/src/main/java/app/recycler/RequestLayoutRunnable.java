/*
 * Runnable that asks the given PullRefreshRecyclerView for a new layout pass each time it runs.
 */
package app.recycler;

final class RequestLayoutRunnable implements Runnable {
  private PullRefreshRecyclerView owner;

  RequestLayoutRunnable(PullRefreshRecyclerView owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.requestLayout();
  }
}
