/*
 * Holds a focus indicator's state as one of five int codes, which callers and AutoFocusHandler set
 * and query. The view's background is cleared for idle or any code outside the four active ones.
 * startFocusing and reset change the state and refresh the background at once. setState only
 * stores the value, so updateBackground must follow for the view to reflect it.
 * createFocusCallback returns a new handler bound to this rectangle.
 */
package com.pellerex.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 聚焦的矩形
 */
public class FocusRectangle extends View {
	
	public final int STATE_IDLE = 0;// 空闲状态
	public final int STATE_FOCUSING = 1;// 聚焦状态
	public final int STATE_LOCKED = 2;// 锁定状态
	public final int STATE_SUCCEEDED = 3;// 成功状态
	public final int STATE_FAILED = 4;// 失败状态
	
	/**
	 * Public and written directly by AutoFocusHandler, so it can hold any int, not just the five
	 * codes.
	 */
	public int state=STATE_IDLE;

	public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 重置状态
	 */
	public final void reset() {
		state = STATE_IDLE;
		updateBackground();
	}
	
	/**
	 * 设置state
	 */
	public final void setState(int state) {
		this.state = state;
	}
	
	/**
	 * 开始聚焦
	 */
	public final void startFocusing() {
		state = STATE_FOCUSING;
		updateBackground();
	}
	
	/**
	 * 更新背景
	 */
	public final void updateBackground() {
		if (state != STATE_FOCUSING && state != STATE_LOCKED
				&& state != STATE_SUCCEEDED && state != STATE_FAILED) {
			// This method only clears a background; it never sets one for the active states.
			setBackgroundDrawable(null);
		}
	}
	
	/**
	 * 是否显示
	 * @return boolean
	 */
	public final boolean isShowing() {
		return state == STATE_FOCUSING || state == STATE_SUCCEEDED
		|| state == STATE_FAILED;
	}

	/**
	 * 是否锁定
	 * @return boolean
	 */
	public final boolean isLocked() {
		return state == STATE_LOCKED;
	}
	
	/**
	 * 是否完成
	 * @return boolean
	 */
	public final boolean isFinished() {
		return state == STATE_SUCCEEDED || state == STATE_FAILED;
	}
	
	/**
	 * 是否聚焦
	 * @return boolean
	 */
	public final boolean isFocusing() {
		return state == STATE_FOCUSING;
	}
	
	/**
	 * 是否空闲
	 * @return boolean
	 */
	public final boolean isIdle() {
		return state == STATE_IDLE;
	}
	
	/**
	 * 创建聚焦回调
	 * @return AutoFocusHandler
	 */
	public final AutoFocusHandler createFocusCallback() {
		return new AutoFocusHandler(this);
	}
}
