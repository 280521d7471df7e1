/*
 * No-argument callback that ConfirmClickListener runs when its dialog button is clicked.
 */
package com.pellerex.chat.activity;

public interface Action {
    void execute();
}
