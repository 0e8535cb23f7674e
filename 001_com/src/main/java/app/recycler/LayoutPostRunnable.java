/*
 * Runnable that requests a new layout of its stored view, which must be a ContainerView.
 */
package app.recycler;

final class LayoutPostRunnable implements Runnable {
  private Object view;

  LayoutPostRunnable(WidgetAdapter outer, Object view) {
    this.view = view;
  }

  @Override
  public final void run() {
    ((ContainerView) view).requestLayout();
  }
}
