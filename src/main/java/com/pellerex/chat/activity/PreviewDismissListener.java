package com.pellerex.chat.activity;

import com.pellerex.chat.view.UndoListener;

final class PreviewDismissListener implements UndoListener {
	final PreviewActivity activity;
	
	PreviewDismissListener(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUndo() {
		// A tap on the photo while drawing is off opens the text box.
		activity.showTextInput();
	}
}
