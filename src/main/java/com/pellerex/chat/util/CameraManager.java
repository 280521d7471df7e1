/*
 * Keeps at most one open Camera in a lazily created shared instance. Every open first releases the
 * current camera, and the public methods are synchronized on that instance.
 */
package com.pellerex.chat.util;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

/**
 * Opens the front or back camera and holds it until release.
 */
public final class CameraManager {
	private static CameraManager instance;
	private Camera camera;

	public static synchronized CameraManager getInstance() {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	public synchronized Camera openFrontCamera() throws CameraException {
		CameraInfo info = new CameraInfo();
		// Returns the first camera whose info says front-facing; a device with none gets a
		// CameraException.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				return open(i);
			}
		}
		throw new CameraException("no front camera");
	}

	public synchronized Camera openBackCamera() throws CameraException {
		return open(-1);
	}

	/** A negative id opens the default back camera. */
	private Camera open(int cameraId) throws CameraException {
		release();
		try {
			camera = cameraId < 0 ? Camera.open() : Camera.open(cameraId);
		} catch (RuntimeException e) {
			throw new CameraException("cannot open camera " + cameraId, e);
		}
		return camera;
	}

	public synchronized void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

}
