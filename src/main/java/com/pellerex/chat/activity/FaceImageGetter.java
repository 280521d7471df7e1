/*
 * Lets Html text draw face icons inline, parsing each img src as a drawable resource id.
 */
package com.pellerex.chat.activity;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Resolves the resource id in an img tag's src to the face drawable, sized to faceSize.
 */
final class FaceImageGetter implements Html.ImageGetter {
	final MessageActivity activity;
	
	FaceImageGetter(MessageActivity msgActivity) {
		this.activity = msgActivity;
	}
	
	@Override
	public Drawable getDrawable(String source) {
		Drawable drawable = activity.getResources().getDrawable(Integer.parseInt(source));
		// faceSize is cast to int, so 36.8 gives a 36-pixel square.
		drawable.setBounds(0, 0, (int) activity.faceSize, (int) activity.faceSize);
		return drawable;
	}
}
