/*
 * A checked exception, so callers of CameraManager's open methods must handle a camera that fails
 * to open.
 */
package com.pellerex.chat.util;

/**
 * Thrown when a camera cannot be opened.
 */
public class CameraException extends Exception {
	private static final long serialVersionUID = 1L;

	public CameraException(String message) {
		super(message);
	}

	public CameraException(String message, Throwable cause) {
		super(message, cause);
	}
}
