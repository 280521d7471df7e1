/*
 * Draws the drawable centred in the padded area and rotated by currentAngle. When currentAngle
 * differs from targetAngle, each draw derives the angle from time since animStartTime at 180
 * degrees per second. The angle is wrapped into 0 to 359, and the view is invalidated to draw
 * again until animEndTime passes. It then snaps to targetAngle.
 */
package com.pellerex.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/*
 * RotateImageView 支持匀速地旋转要显示的图片。
 */
public class RotateImageView extends ImageView {

	// 当前角度。顺时针，范围[0，360]。
	private int currentAngle = 0;

	// 起始角度。
	private int startAngle = 0;

	// 目标角度。
	private int targetAngle = 0;

	// 顺时针旋转标志。
	private boolean clockwise = false;

	// 动画开始时间。
	private long animStartTime = 0;

	// 动画结束时间。
	private long animEndTime = 0;

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RotateImageView(Context context){
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Drawable drawable = getDrawable();
		// Nothing is drawn without a drawable or when its bounds are empty.
		if (drawable == null)
			return;

		Rect bounds = drawable.getBounds();
		int drawableWidth = bounds.right - bounds.left;
		int drawableHeight = bounds.bottom - bounds.top;

		if (drawableWidth == 0 || drawableHeight == 0)
			return;

		// 根据起始角度，目标角度，过度时间，当前时间，计算出当前角度。
		// 速度为每秒180度
		if (currentAngle != targetAngle) {
			long now = AnimationUtils.currentAnimationTimeMillis();
			if (now < animEndTime) {
				int time = (int) (now - animStartTime);
				// Example: from 90 clockwise after 500 ms gives 90 + 500*180/1000 = 180. From 30
				// counter-clockwise after 500 ms gives -60, which wraps to 300.
				currentAngle = startAngle + (clockwise ? time : -time) * 180
						/ 1000;
				currentAngle = (currentAngle >= 0) ? (currentAngle % 360)
						: (currentAngle % 360 + 360);

				// Requests the next frame so the rotation keeps advancing.
				invalidate();
			} else {
				currentAngle = targetAngle;
			}
		}

		int w = getWidth(), h = getHeight();
		int left = getPaddingLeft(), top = getPaddingTop(), right = getPaddingRight(), bottom = getPaddingBottom();
		w = w - left - right;
		h = h - top - bottom;

		int saveCount = canvas.getSaveCount();
		// The origin moves to the centre of the padded content and the canvas is rotated by the
		// negated angle. Positive Canvas.rotate is clockwise, so a growing currentAngle turns the
		// image counter-clockwise on screen. The last shift centres the drawable on that point.
		canvas.translate(left + w / 2, top + h / 2);
		canvas.rotate(-currentAngle);
		canvas.translate(-drawableWidth / 2, -drawableHeight / 2);
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
