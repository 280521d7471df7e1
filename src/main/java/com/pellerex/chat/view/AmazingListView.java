/*
 * Draws one section header pinned over the top of the list, kept in step with an AmazingAdapter
 * that reports position types and binds header views. onMeasure sizes the pinned view, onLayout
 * puts it back at the top and calls updatePinnedHeader for the first visible position, and
 * dispatchDraw paints it after the rows when pinnedViewVisible is set. setAdapter accepts only an
 * AmazingAdapter, which must also implement OnScrollListener because it is cast to one. The list
 * becomes the adapter's section listener, and the adapter becomes the list's scroll listener.
 */
package com.pellerex.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pellerex.chat.adapter.AmazingAdapter;
import com.pellerex.chat.adapter.SectionListener;

public class AmazingListView extends ListView implements SectionListener {
	public static final String TAG = AmazingListView.class.getSimpleName();
	private View pinnedView;
	private int pinnedWidth;
	private int pinnedHeight;
	private AmazingAdapter adapter;
	/**
	 * Set by updatePinnedHeader and read by dispatchDraw; only position type 0 clears it.
	 */
	private boolean pinnedViewVisible;
	
	boolean headerEnabled = false;

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 根据给定position更新header
	 */
	public final void updatePinnedHeader(int position) {
		if (pinnedView != null && adapter != null) {
			// Type 0 hides the header. Type 1 shows it at rest at the top. Type 2 pushes it up as
			// the first row's bottom rises above the header's height. Example: header 40 high and
			// first row bottom at 25 give top = 25 - 40 = -15, so the header sits 15 px above the
			// list's top. Any other type leaves the header as it was.
			switch (adapter.getPositionType(position)) {
			case 0:
				pinnedViewVisible = false;
				break;
			case 1:
				adapter.bindSectionHeader(pinnedView, position);
				// The header is laid out again only when it is not already at y 0.
				if (pinnedView.getTop() != 0) {
					pinnedView.layout(0, 0, pinnedWidth, pinnedHeight);
				}
				pinnedViewVisible = true;
				break;
			case 2:
				View firstView = getChildAt(0);
				// With no child laid out yet, type 2 leaves the header's position and visibility
				// unchanged.
				if (firstView != null) {
					int bottom = firstView.getBottom();
					int top = 0;
					if (bottom < pinnedView.getHeight()) {
						top = bottom - pinnedView.getHeight();
					}
					adapter.bindSectionHeader(pinnedView, position);
					if (pinnedView.getTop() != top) {
						pinnedView.layout(0, top, pinnedWidth, top+ pinnedHeight);
					}
					pinnedViewVisible = true;
				}
				break;
			}
		}
	}

	/**
	 * 设置在列表上面的view
	 * @param view the view
	 */
	public final void setPinnedView(View view) {
		this.pinnedView = view;
		if (pinnedView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	/**
	 * 重绘
	 */
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedViewVisible) {
			// Drawing after super.dispatchDraw puts the header on top of the rows.
			drawChild(canvas, pinnedView, getDrawingTime());
		}
	}

	@Override
	public ListAdapter getAdapter() {
		// Returns the AmazingAdapter itself rather than the wrapper ListView builds because a
		// footer was present when the adapter was set.
		return adapter;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedView != null) {
			// The header is first reset to the top, then moved and rebound for the current first
			// visible position.
			pinnedView.layout(0, 0, pinnedWidth, pinnedHeight);
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedView != null) {
			// The measured size is cached because the layout calls in updatePinnedHeader use
			// pinnedWidth and pinnedHeight rather than measuring again.
			measureChild(pinnedView, widthMeasureSpec, heightMeasureSpec);
			pinnedWidth = pinnedView.getMeasuredWidth();
			pinnedHeight = pinnedView.getMeasuredHeight();
		}
	}

	/**
	 * 必须使用AmazingAdapter 否则抛出异常
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof AmazingAdapter) {
			// The previous adapter's section and scroll listeners are detached so it no longer
			// calls back into this list.
			if (this.adapter != null) {
				this.adapter.setSectionListener(null);
				setOnScrollListener(null);
			}
			this.adapter = (AmazingAdapter) adapter;
			this.adapter.setSectionListener(this);
			setOnScrollListener((OnScrollListener) adapter);
			
			// 临时添加底部View, 设置adapter后再移除
			View footer = new View(getContext());
			// Having a footer present while the adapter is set makes ListView wrap it in a
			// header/footer-aware adapter. Removing the footer right after keeps the wrapper but
			// adds no row.
			super.addFooterView(footer);
			super.setAdapter(adapter);
			super.removeFooterView(footer);
		} else {
			throw new IllegalArgumentException(AmazingListView.class.getSimpleName()
					+ " must use adapter of type " + AmazingAdapter.class.getSimpleName());
		}
	}
}
