package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/** The paged view of a {@link WidgetController}: one page per PageInfo, each the view of its page widget. */
public final class PageContainer extends ViewPager {

	/** A page: the widget made from the controller's page template, holding the page's data. */
	public final class PageInfo {
		final WidgetBase source;
		LuaWidget widget;

		public PageInfo(WidgetBase source) {
			this.source = source;
		}
	}

	final ArrayList<PageInfo> pages = new ArrayList<>();

	public PageContainer(Context context) {
		super(context);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object page) {
				return view == ((PageInfo) page).widget.getWidget();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = pages.get(position).widget.getWidget();
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				container.addView(view);
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object page) {
				container.removeView(((PageInfo) page).widget.getWidget());
			}

			@Override
			public int getItemPosition(Object page) {
				return pages.contains(page) ? pages.indexOf(page) : POSITION_NONE;
			}
		});
	}

	/** Shows the pages as they now are. */
	public void refresh() {
		getAdapter().notifyDataSetChanged();
	}

	public void selectIndex(int index) {
		setCurrentItem(index, false);
	}

	/** Puts the page at the index (after the last page, it is added) and shows it. */
	public void updatePage(int index, PageInfo page) {
		if (index < pages.size()) {
			pages.set(index, page);
		} else {
			pages.add(page);
		}
		refresh();
	}
}
