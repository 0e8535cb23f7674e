package app.recycler;

final class ListenerRestartRunnable implements Runnable {

    private SubviewAnimationListener listener;

    ListenerRestartRunnable(final SubviewAnimationListener mContext) {
        listener = mContext;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        if (listener.flow.fillMode == 2) {
            // Apply keyframe set 1 at the start of the flow
            CSSViewAnimations.applyKeyframeValues(listener.flow, listener.flow.keyframeSets, 1);
        }
    }
}
