/*
 * Adds a pull-down refresh header to a ListView, driven by the state code in refreshState. The
 * header is measured once and hidden with negative top padding. While the first row is visible,
 * touch moves shift that padding by a third of the drag and switch between DONE, PULL_To_REFRESH
 * and RELEASE_To_REFRESH. Releasing in RELEASE_To_REFRESH enters REFRESHING and calls the
 * RefreshListener, and finishRefresh must then be called to return to DONE. Pulls are tracked only
 * after setOnRefreshListener.
 */
package com.pellerex.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.util.Logger;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	public int refreshState;
	private ImageView arrowImage;
	/**
	 * Set when the arrow flips up on reaching RELEASE_To_REFRESH, so the next PULL_To_REFRESH
	 * plays the flip-down animation once.
	 */
	private boolean flipPending;
	private TextView lastUpdatedText;
	private LayoutInflater inflater;
	private boolean hasRefreshListener;
	private ReleaseListener releaseListener;
	private RotateAnimation flipDownAnim;
	private RotateAnimation flipUpAnim;
	private LinearLayout headerView;
	private ProgressBar progressBar;
	private RefreshListener refreshListener;
	private boolean pullStarted;
	private TextView changingBackground;
	private int headerHeight;
	private TextView tipsText;
	/**
	 * Touch y where the current pull began; every drag distance below is moveY minus this.
	 */
	private int startY;
	

	/**
	 * Kept current by onScroll; pulls are tracked only while it is 0, so the header row added in
	 * initHeader is at the top.
	 */
	public int firstVisibleItem;
	
	private boolean refreshEnabled = true;

	public PullToRefreshListView(Context context) {
		super(context);
		initHeader(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}

	/**
	 * 初始化头部控件
	 * @param context the context
	 */
	private void initHeader(Context context) {
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header, null);
		arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		tipsText = (TextView) headerView.findViewById(R.id.notice_words);
		lastUpdatedText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		changingBackground = (TextView) headerView.findViewById(R.id.changing_bg);
		
		// Measured before it is attached so its height is known and can be hidden with a top
		// padding of minus that height.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		addHeaderView(headerView);
		// The list listens to its own scrolls to track firstVisibleItem; a later
		// setOnScrollListener call would replace this.
		setOnScrollListener(this);

		// Both arrow animations rotate about the image centre: 250 ms turning it upside down, 200
		// ms back. fillAfter keeps the end angle after the animation finishes.
		flipUpAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f);
		flipUpAnim.setInterpolator(new LinearInterpolator());
		flipUpAnim.setDuration(250);
		flipUpAnim.setFillAfter(true);
		flipDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f);
		flipDownAnim.setInterpolator(new LinearInterpolator());
		flipDownAnim.setDuration(200);
		flipDownAnim.setFillAfter(true);
		refreshState = DONE;
		hasRefreshListener = false;
	}
	
	/**
	 * 测量View
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		}
		// A parent spec of 0 is unspecified mode, so no parent limit is applied. Height is exact
		// only for a fixed positive layout height; otherwise the header reports its natural
		// height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	private void updateHeaderView() {
		// The label is refreshed on every state change from the stored preference, showing nothing
		// after the prefix when it is unset.
		lastUpdatedText.setText("最后更新于 " + ChatApplication.getInstance().getStringPreference("com.pellerex.chat.lastupdatetime",""));
		
		switch (refreshState) {
		case RELEASE_To_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);

			progressBar.setVisibility(View.GONE);
			progressBar.setIndeterminate(true);
			tipsText.setVisibility(View.VISIBLE);
			
			arrowImage.clearAnimation();
			// Turning the arrow upside down (0 to -180) signals that releasing now starts a
			// refresh.
			arrowImage.startAnimation(flipUpAnim);

			tipsText.setText("松开可以刷新");

			break;

		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			
			// The flip-down plays only when coming back from RELEASE_To_REFRESH; entering from
			// DONE just shows the arrow.
			if (flipPending) {
				flipPending = false;

				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipDownAnim);

				tipsText.setText("下拉可以刷新");
			} else {
				tipsText.setText("下拉可以刷新");
			}

			break;

		case REFRESHING:
			// Zero padding shows the whole header for as long as the refresh runs.
			headerView.setPadding(0, 0, 0, 0);
			
			progressBar.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			
			tipsText.setText("加载中...");
			
			break;

		case DONE:
			resetHeader();
			break;
		}
	}

	/**
	 * 重置头部
	 */
	private void resetHeader() {
		// Shifts the header up by twice its height, further than the -headerHeight set at
		// creation.
		headerView.setPadding(0, -2 * headerHeight, 0, 0);
		progressBar.setVisibility(View.GONE);
		arrowImage.clearAnimation();
		arrowImage.setImageResource(R.drawable.arrow_2x);
		arrowImage.setVisibility(View.GONE);
		tipsText.setText("下拉可以刷新");
		tipsText.setVisibility(View.GONE);
	}

	/**
	 * LOADING, like REFRESHING, stops the touch handling below from changing state or starting a
	 * refresh.
	 */
	private final static int PULL_To_REFRESH = 1;

	private final static int RELEASE_To_REFRESH = 0;

	private final static int REFRESHING = 2;

	private final static int DONE = 3;

	private final static int LOADING = 4;

	/**
	 * 刷新完成
	 */
	public final void finishRefresh() {
		// Until this is called, the list stays in REFRESHING and every pull and release is
		// ignored.
		refreshState = DONE;
		updateHeaderView();
	}

	public final void setListAdapter(BaseAdapter adapter) {
		// Goes straight to ListView, so the header added in initHeader stays first, at position 0.
		super.setAdapter(adapter);
	}
	
	/**
	 * 刷新侦听器
	 * @param listener RefreshListener
	 */
	public final void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
		// Passing null still turns on pull tracking; the null check below then skips onRefresh.
		hasRefreshListener = true;
	}
	
	/**
	 * 松开侦听器
	 * @param listener ReleaseListener
	 */
	public final void setOnReleaseListener(ReleaseListener listener) {
		releaseListener = listener;
	}
	
	public final void setRefreshEnabled(boolean on) {
		refreshEnabled = on;
	}
		
	@Override
	/**
	 * 滚动
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}
	
	@Override
	/**
	 * 滚动状态改变
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	/**
	 * 触屏事件处理
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		
		if (!refreshEnabled) {
			// With refresh off, every event keeps the header hidden and returns true without
			// reaching ListView, so touches do not scroll the list.
			resetHeader();
			if (releaseListener != null && event.getAction() == MotionEvent.ACTION_UP) {
				releaseListener.onRelease();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pullStarted = false;
			}
			
		} else {
		
			if (hasRefreshListener) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A down event records the start only when the top is showing; otherwise the
					// first move at the top records it.
					if (firstVisibleItem == 0 && !pullStarted) {
						pullStarted = true;
						startY = (int) event.getY();
					}
					break;
		
				case MotionEvent.ACTION_UP:
					// A short pull (PULL_To_REFRESH) just snaps back to DONE, while a pull past
					// the threshold starts the refresh. The first branch sets DONE, so the second
					// cannot also match on the same event.
					if (refreshState != REFRESHING && refreshState != LOADING) {
						if (firstVisibleItem == 0) {
							if (refreshState == PULL_To_REFRESH) {
								refreshState = DONE;
								updateHeaderView();
							}
							if (refreshState == RELEASE_To_REFRESH) {
								refreshState = REFRESHING;
								updateHeaderView();
								if (refreshListener != null) {
									refreshListener.onRefresh();
								}
							}
						}
					}
					pullStarted = false;
					flipPending = false;
					break;

				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture ends the pull; the next one records its own start.
					pullStarted = false;
					flipPending = false;
					break;
				
				case MotionEvent.ACTION_MOVE:
					int moveY = (int) event.getY();
					// Lets a pull begin in the middle of a gesture once the list has scrolled to
					// its top.
					if (!pullStarted && firstVisibleItem == 0) {
						pullStarted = true;
						startY = moveY;
					}
					if (refreshState != REFRESHING && pullStarted && refreshState != LOADING) {
						// The checks below run in sequence on the same event, so a state set by
						// one is handled again by the next. Example: DONE with a 10 px drag
						// becomes PULL_To_REFRESH in the third check, and the fourth check sets
						// its padding in the same move.
						if (refreshState == RELEASE_To_REFRESH && firstVisibleItem == 0) {
							// Keeps the list at its first row while the drag stretches the header.
							setSelection(0);	
							// Integer division of a third of the drag is compared with the header
							// height. Example with header 60: a 179 px drag gives 59 and drops
							// back to pull; 180 gives 60 and stays ready to release.
							if (((moveY - startY) / 3 < headerHeight) && (moveY - startY) > 0) {
								refreshState = PULL_To_REFRESH;
								Logger.debug("PullRefresh","PULL_To_REFRESH");
								updateHeaderView();
							} else if (moveY - startY <= 0) {
								refreshState = DONE;
								Logger.debug("PullRefresh","DONE");
								updateHeaderView();
							} 
						}
						if (refreshState == PULL_To_REFRESH && firstVisibleItem == 0) {
							setSelection(0);
							// Crossing the same one-third threshold upward arms the refresh and
							// queues the arrow flip.
							if ((moveY - startY) / 3 >= headerHeight) {
								refreshState = RELEASE_To_REFRESH;
								flipPending = true;
								updateHeaderView();
							} else if (moveY - startY <= 0) {
								refreshState = DONE;
								Logger.debug("PullRefresh","DONE");
								updateHeaderView();
							}
						}
						if (refreshState == DONE && firstVisibleItem == 0) {
							if (moveY - startY > 0) {
								refreshState = PULL_To_REFRESH;
								Logger.debug("PullRefresh","PULL_To_REFRESH");
								updateHeaderView();
							}
						}
						if (refreshState == PULL_To_REFRESH && firstVisibleItem == 0) {
							// Padding follows a third of the drag. Example: header 60 and drag 90
							// give -30, so half the header shows; the background grows to 30.
							headerView.setPadding(0, -1 * headerHeight + (moveY - startY) / 3, 0, 0);
							changingBackground.setHeight((moveY - startY) / 3);
							RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)changingBackground.getLayoutParams();
							param.height = (moveY - startY) / 3;
							changingBackground.setLayoutParams(param);		   
						}
						if (refreshState == RELEASE_To_REFRESH && firstVisibleItem == 0) {
							// In release state the padding keeps following a third of the drag
							// past the header's height. Example: header 60 and a 240 px drag give
							// padding 20.
							headerView.setPadding(0, (moveY - startY) / 3 - headerHeight, 0, 0);
						}
					}
					break;
				}
			}
			
			// With refresh on, every event still reaches ListView for normal scrolling and clicks.
			result = super.onTouchEvent(event);
		}
		
		return result;
	}
}
