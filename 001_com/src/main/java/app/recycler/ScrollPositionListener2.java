/*
 * Forwards list scroll events to SegSkins as a change in the first visible item.
 */
package app.recycler;

import android.widget.AbsListView;

final class ScrollPositionListener2 implements AbsListView.OnScrollListener {
  private SegSkins segSkins;

  ScrollPositionListener2(SegSkins segSkins) {
    this.segSkins = segSkins;
  }

  @Override
  public void onScroll(AbsListView view, int first, int visible, int total) {
    // The delta is taken against SegSkins' stored lastFirstVisibleItem, so a first item of 7 after
    // 5 reports 2.
    segSkins.onScrollDelta(first - segSkins.lastFirstVisibleItem);
  }

  @Override
  public void onScrollStateChanged(AbsListView arg0, int arg1) {}
}
