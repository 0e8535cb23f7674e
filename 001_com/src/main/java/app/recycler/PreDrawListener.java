/*
 * Runs setupRefreshHelper once, on the first pre-draw after registration, and then unregisters
 * itself. Returning true lets that frame draw.
 */
package app.recycler;

import android.view.ViewTreeObserver;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private CollectionView recyclerView;

    PreDrawListener(CollectionView collectionView) {
        this.recyclerView = collectionView;
    }

    @Override
    public final boolean onPreDraw() {
        this.recyclerView.setupRefreshHelper();
        this.recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
