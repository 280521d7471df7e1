/*
 * Turns touches on the colour bar into a drawing colour for the preview screen by splitting the
 * bar's height into five equal bands.
 */
package com.pellerex.chat.activity;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.pellerex.chat.ChatApplication;

final class ColorPickerTouchListener implements View.OnTouchListener {
	final PreviewActivity activity;
	
	ColorPickerTouchListener(PreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int height = activity.colorBarIcon.getHeight();
		int partHeight = height / 5;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// the color bar is split into five equal parts
			int pos = (int) (event.getY() / partHeight);
			switch (pos) {
			case 0:
				activity.setDrawColor(ChatApplication.colorRed);
				break;
			case 1:
				activity.setDrawColor(Color.BLUE);
				break;
			case 2:
				activity.setDrawColor(Color.GREEN);
				break;
			case 3:
				activity.setDrawColor(Color.YELLOW);
				break;
			case 4:
				activity.setDrawColor(-47872);
				break;
			}
			break;
		}
		// Every event is consumed, so the bar keeps getting move events for the whole drag.
		return true;
	}
}
