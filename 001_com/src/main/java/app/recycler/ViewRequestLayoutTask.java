package app.recycler;

final class ViewRequestLayoutTask implements Runnable {
  private SegSkins segSkins;

  ViewRequestLayoutTask(SegSkins segSkins) {
    this.segSkins = segSkins;
  }

  @Override
  public void run() {
    segSkins.requestLayout();
  }
};
