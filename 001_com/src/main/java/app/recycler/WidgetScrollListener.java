/*
 * Scroll listener that, after each scroll, passes the first visible adapter position minus the
 * owner's sectionOffset to updateSticky.
 */
package app.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class WidgetScrollListener extends RecyclerView.OnScrollListener {

  private PullRefreshRecyclerView owner;
  WidgetScrollListener(PullRefreshRecyclerView owner) {
    this.owner = owner;
  }

  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
    super.onScrollStateChanged(recyclerView, state);
  }

  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    LinearLayoutManager layoutManager = (LinearLayoutManager) owner.getLayoutManager();
    // For example, a first visible position of 5 with a sectionOffset of 1 gives 4; an empty list
    // gives -1 minus the offset.
    final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition() - owner.sectionOffset;
    owner.updateSticky(firstVisibleItem);
  }

}
