/*
 * A Runnable that calls requestLayout on its stored view when run, so it can be posted to a queue.
 */
package app.recycler;

import android.view.View;

final class ViewRequestLayoutTask implements Runnable {
  private View segSkins;

  ViewRequestLayoutTask(View segSkins) {
    this.segSkins = segSkins;
  }

  @Override
  public void run() {
    segSkins.requestLayout();
  }
};
