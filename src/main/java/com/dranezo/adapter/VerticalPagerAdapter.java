package com.dranezo.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

/**
 * Supplies the pages of a VerticalViewPager. instantiateItem adds the page view for a position to the
 * container and returns the key object for it; destroyItem removes it again.
 */
public abstract class VerticalPagerAdapter {
	private final DataSetObservable mObservable = new DataSetObservable();

	public abstract int getCount();

	public abstract Object instantiateItem(View container, int position);

	public abstract void destroyItem(View container, int position, Object object);

	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Makes the pager drop every page it holds and build them again from the adapter's data.
	 */
	public void notifyDataSetChanged() {
		mObservable.notifyChanged();
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}
}
