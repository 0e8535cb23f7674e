/*
 * Runnable that requests a fresh layout of its PullRefreshRecyclerView each time it runs.
 */
package app.recycler;

final class RequestLayoutTask implements Runnable {
  private PullRefreshRecyclerView owner;

  RequestLayoutTask(PullRefreshRecyclerView owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.requestLayout();
  }
}
