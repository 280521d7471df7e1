package com.pellerex.chat.activity;

import android.view.MotionEvent;
import android.view.View;

import com.pellerex.chat.util.Logger;

final class PreviewDragTouchListener implements View.OnTouchListener {
	final PreviewActivity activity;
	
	PreviewDragTouchListener(PreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int eventY = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps the finger's offset from the view's top. For example, a touch at 300 on a view
			// at 250 gives 50, so the view moves without jumping.
			activity.dragOffset = eventY - v.getTop();
			activity.textMoved = false;
			// falls through
		default:
			Logger.debug("chatlog", " is edit moved:" + activity.textMoved);
			return false;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			// keep the dragged view inside the image
			int top = eventY - activity.dragOffset;
			int bottom = eventY - activity.dragOffset + v.getHeight();
			// Both bounds are strict. textMoved becomes true only after a move is accepted, and
			// every down resets it.
			if (top > 0 && bottom < activity.drawView.getHeight()) {
				v.layout(0, top, v.getWidth(), bottom);
				v.bringToFront();
				v.postInvalidate();
				activity.textMoved = true;
			}
			break;
		}
		return true;
	}
}
