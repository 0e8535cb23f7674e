package app.recycler;

import android.content.Context;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/** A collection view of one cell per page: a scroll settles on the page that it ends nearest to. */
public class PagedLayoutManager extends CollectionLayoutManager.Grid {

	private final PagerSnapHelper snapHelper = new PagerSnapHelper();

	public PagedLayoutManager(Context context, int layoutType) {
		super(context, layoutType, 1);
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		if (view.getOnFlingListener() == null) {
			snapHelper.attachToRecyclerView(view);
		}
	}
}
