/*
 * Base for sectioned list adapters whose rows carry their own section header. The final getView
 * asks the subclass for the row through getSectionItemView, passing whether the row ends its
 * section. It then calls updateSectionHeader so the header shows only on a section's first row. As
 * a scroll listener, it hands the first visible position to an AmazingListView for its pinned
 * header.
 */
package com.pellerex.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.pellerex.chat.view.AmazingListView;

public abstract class AmazingAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer {

	SectionListener sectionListener;
	
	public final static String className = AmazingAdapter.class.getSimpleName();

	@Override
	public abstract int getPositionForSection(int section);
	
	@Override
	public abstract int getSectionForPosition(int position);
	
	public abstract View getSectionItemView(int position, int index, View convertView, boolean lastItem);
	
	public abstract void bindSectionHeader(View convertView, int position);
	
	protected abstract void updateSectionHeader(View convertView, int position, boolean visible);

	/**
	 * Returns 0 for an invalid position or an empty adapter, 2 for the item just before the
	 * next section's first position, 1 otherwise.
	 */
	public final int getPositionType(int position) {
		
		
		if (position < 0 || getCount() == 0)
			return 0;
		
		// The section of this position plus one, mapped to its first position; with sections of 3
		// and 2 rows, position 2 gives a next start of 3, so its type is 2.
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1)
			return 2;
		return 1;
		
	}
	
	public final void setSectionListener(SectionListener listener) {
		this.sectionListener = listener;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		int section = getSectionForPosition(position);
		
		// A row is last in its section when the section of the next position starts right at
		// position+1. With sections of 3 and 2 rows, position 2 qualifies because position 3 opens
		// section 1. For the final row, the result depends on what the subclass returns past the
		// end.
		boolean lastItem = getPositionForSection(getSectionForPosition(position + 1)) == (position + 1);

		boolean showHeader = getPositionForSection(section) == position;
		
		View v = getSectionItemView(section, position, convertView, lastItem);
		
		updateSectionHeader(v, position, showHeader);
		return v;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// List views of other types get no pinned-header update.
		if (view instanceof AmazingListView) {
			((AmazingListView) view).updatePinnedHeader(firstVisibleItem);
		}
	}
}
