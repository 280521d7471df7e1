package com.pellerex.chat.view;

/**
 * Undo事件侦听器
 */
public interface UndoListener {
	
	/**
	 * DrawView calls this on a touch down while drawing is disabled.
	 */
	public void onUndo();//Undo事件处理回调函数
}
