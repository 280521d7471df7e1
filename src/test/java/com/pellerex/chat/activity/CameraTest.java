/*
 * Runs the camera screen under Robolectric, with DeviceCamera in place of the stock Camera shadow
 * so that a photo hands over a fixed JPEG and attaching the preview can be made to fail. Every
 * test stores a fresh login with storage mounted, then start() goes through the splash screen into
 * CameraActivity, and tap(), preview() and snap() build on that path. Some state is static and
 * outlives a single call: DeviceCamera.attachFails, CameraActivity.lastPhotoData and the camera
 * info that ShadowCamera keeps. Tests that change this state reset it themselves.
 */
package com.pellerex.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.pellerex.chat.ChatActivity;
import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.TestSupport;
import com.pellerex.chat.database.ChatDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The camera screen of a logged-in user (and the preview's picker path); ShadowCamera is the device's camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.DeviceCamera.class)
public class CameraTest {

	/** The device's part the shadow leaves out: the 4-argument takePicture hands over a JPEG. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Built once when the class loads, from a blank 40x30 bitmap compressed at quality 90.
		 * Tests compare photo bytes with it, and the gallery test expects a decoded width of 40.
		 */
		static final byte[] JPEG = jpeg();
		/**
		 * Static, so it holds for every Camera in the process. When it is true, setPreviewDisplay
		 * throws before the shadow records the holder.
		 */
		static boolean attachFails;
		/**
		 * Robolectric fills this with the Camera that this shadow stands behind, so the JPEG
		 * callback receives the same object the activity opened.
		 */
		@RealObject
		Camera real;

		private static byte[] jpeg() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			return out.toByteArray();
		}

		/**
		 * Runs synchronously: the shutter callback fires first, then the JPEG callback with the
		 * fixed bytes. The raw and postview callbacks are never called, and a null shutter
		 * callback would throw here.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview,
				Camera.PictureCallback jpeg) {
			shutter.onShutter();
			jpeg.onPictureTaken(JPEG, real);
		}

		@Implementation
		protected void setPreviewDisplay(SurfaceHolder holder) {
			if (attachFails) {
				throw new IllegalStateException("surface gone");
			}
			// On success the stock shadow keeps the holder, so the preview can start as it
			// normally would.
			super.setPreviewDisplay(holder);
		}
	}

	@Before
	public void logIn() throws Exception {
		// The camera screen checks storage at start. Mounted storage keeps the missing-card toast
		// out of every test except the one that sets another state.
		ShadowEnvironment.setExternalStorageState("mounted");
		// A unique name keeps repeated sign-ups on the server apart. The stored login makes the
		// splash treat the user as logged in.
		TestSupport.storeLogin(TestSupport.signUp(TestSupport.unique("cam"), "secret1"));
	}

	/** The app's start: the splash of a logged-in user opens the camera. */
	static ActivityController<CameraActivity> start() {
		ChatActivity splash = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// Advances the main looper clock by two seconds, so the splash's delayed start has run
		// before its started intent is read.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		// Builds the camera from the intent the splash actually started, so any extras the splash
		// put there reach the activity.
		ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		// Lets work that the camera posts during setup run before tests read the preview or its
		// views.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		return camera;
	}

	/** The screen a tap on this view of the activity starts. */
	static Intent tap(Activity activity, int id) {
		// getNextStartedActivity removes the intent it returns, so two taps in a row each see
		// their own screen. It returns null if the click started nothing.
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Takes a photo and opens the preview the camera starts. */
	static PreviewActivity preview() {
		// The shutter is clicked directly here, with no touch events and no focus step. The
		// preview screen is built from the intent the camera started.
		return Robolectric.buildActivity(PreviewActivity.class, tap(start().get(), R.id.shutter_button)).setup().get();
	}

	/** A tap: the press starts focusing, the click waits for focus, then the picture is taken. */
	private static void snap(CameraActivity camera) {
		View shutter = camera.findViewById(R.id.shutter_button);
		ShadowCamera device = shadowOf(camera.camera);
		// The preview must be running before the press. Otherwise the focus request below would
		// not be the one this tap makes.
		assertTrue(device.isPreviewing());
		// A press at (5,5) at time 0 must alone ask for autofocus.
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(device.hasRequestedAutoFocus());
		// Releasing 50 ms later completes a click. The main looper is idled so that any posted
		// click work has run.
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper();
		// Nothing has started yet: the picture waits for the focus result.
		assertNull(shadowOf(camera).getNextStartedActivity());
		// A successful focus result leads to takePicture, and DeviceCamera answers it at once with
		// the JPEG. The preview screen is started and the static lastPhotoData holds the bytes.
		device.invokeAutoFocusCallback(true, camera.camera);
		assertEquals(PreviewActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(DeviceCamera.JPEG, CameraActivity.lastPhotoData);
	}

	@Test
	public void shutterTakesPicturesAndTheFirstRunStoresTheWelcomeMessagesOnce() {
		ActivityController<CameraActivity> controller = start();
		CameraActivity camera = controller.get();
		assertEquals(640, camera.surfaceView.getLayoutParams().width);
		snap(camera);
		// The pause and resume cycle reopens the camera. Clearing lastPhotoData lets the second
		// snap prove that it delivered new bytes and did not leave the old ones in place.
		controller.pause().resume();
		CameraActivity.lastPhotoData = null;
		snap(camera);
		// Two shots and a resume leave five messages, so the welcome messages were written once
		// only and not again on resume or per shot.
		assertEquals(5, ChatDatabase.getInstance(camera).countMessages());
		// Visibility and text are joined into one string, so the expected value is VISIBLE (0)
		// followed by the text "5".
		assertEquals(View.VISIBLE + "5", camera.noticeView.getVisibility() + camera.noticeView.getText().toString());
	}

	@Test
	public void flashButtonTogglesTheFirstTwoValuesAndAppliesThemInPreview() {
		ActivityController<CameraActivity> controller = start();
		CameraActivity camera = controller.get();
		assertEquals(View.VISIBLE, camera.flashButton.getVisibility());
		// The first click selects the first flash value and the second click the next one. Each
		// selection is applied to the camera parameters at once while the preview runs.
		camera.flashButton.performClick();
		assertEquals("on", camera.camera.getParameters().getFlashMode());
		assertEquals(R.drawable.btn_camera_flashon, shadowOf(camera.flashButton.getDrawable()).getCreatedFromResId());
		camera.flashButton.performClick();
		assertEquals("off", camera.camera.getParameters().getFlashMode());
		// The shutter moves on to the preview screen. A flash click after that, even with three
		// seconds of idling, leaves "off" in the parameters.
		tap(camera, R.id.shutter_button);
		camera.flashButton.performClick();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("off", camera.camera.getParameters().getFlashMode());
		controller.pause().resume();
		// The "on" set after the shutter is kept and applied when the camera reopens on resume.
		assertEquals("on", camera.camera.getParameters().getFlashMode());
	}

	@Test
	public void pictureSizeIsTheLowerMiddleOfThePreviewRatioOrElseTheLargest() {
		// Sets the sizes that camera 0 reports before the activity opens it. The expected result
		// relies on these parameters being the ones the activity reads.
		Camera.open(0).getParameters().set("picture-size-values", "2048x1536,1600x1200,1280x720,800x600,640x480");
		ActivityController<CameraActivity> controller = start();
		// Every listed size except 1280x720 is 4:3. In listed order those are 2048, 1600, 800 and
		// 640, and the expected pick is 1600.
		assertEquals(1600, controller.get().camera.getParameters().getPictureSize().width);
		controller.pause();
		// Changed while paused, so the reopen on resume reads these. Both sizes are 16:9 and none
		// fits the ratio used above, so the largest, 1920x1080, is expected.
		Camera.open(0).getParameters().set("picture-size-values", "1280x720,1920x1080");
		controller.resume();
		assertEquals(1920, controller.get().camera.getParameters().getPictureSize().width);
		// The chosen size is also written to the default preferences as "WIDTHxHEIGHT".
		assertEquals("1920x1080", PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("pref_camera_picturesize_key", null));
	}

	@Test
	public void withNoPreviewSizeWithinTheScreenThePreviewTakesTheScreenSize() {
		// Both offered preview sizes are larger than any phone screen.
		Camera.open(0).getParameters().set("preview-size-values", "4000x3000,3200x2400");
		Camera.Size size = start().get().camera.getParameters().getPreviewSize();
		int w = ChatApplication.screenWidth;
		int h = ChatApplication.screenHeight;
		// The preview falls back to the screen's size in landscape order, with the larger side as
		// width, whatever the screen's orientation.
		assertEquals(Math.max(w, h) + "x" + Math.min(w, h), size.width + "x" + size.height);
	}

	@Test
	public void aPreviewThatCannotAttachClosesTheScreen() {
		ActivityController<CameraActivity> controller = start();
		controller.pause();
		// Set only after the first start, so the failure happens on the reopen that resume makes.
		// The finally block clears the static flag even if resume throws, so later tests attach
		// normally.
		DeviceCamera.attachFails = true;
		try {
			controller.resume();
		} finally {
			DeviceCamera.attachFails = false;
		}
		assertTrue(controller.get().isFinishing());
		// The failed attach finishes the screen and leaves no camera object on the activity.
		assertNull(controller.get().camera);
	}

	@Test
	public void cameraTypeButtonSwitchesFrontAndBackAndTheFlashButtonFollowsTheCamera() {
		// With only the default camera registered, there is nothing to switch to and the switch
		// button is hidden.
		assertEquals(View.GONE, start().get().cameraTypeButton.getVisibility());
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// A default CameraInfo faces back (facing 0), so id 0 is the back camera and id 1 the
		// front one.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);
		Camera.Parameters frontParameters = Camera.open(1).getParameters();
		// Removing the flash keys from camera 1 leaves it without flash modes. The flash button is
		// expected to hide while that camera is open.
		frontParameters.remove("flash-mode-values");
		frontParameters.remove("flash-mode");
		CameraActivity camera = start().get();
		assertEquals(View.VISIBLE, camera.cameraTypeButton.getVisibility());
		assertEquals(View.VISIBLE, camera.flashButton.getVisibility());
		camera.cameraTypeButton.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, camera.flashButton.getVisibility());
		camera.cameraTypeButton.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, camera.flashButton.getVisibility());
		// After switching front and back again, the preview is running on the reopened back
		// camera.
		assertTrue(shadowOf(camera.camera).isPreviewing());
	}

	@Test
	public void galleryButtonOpensThePickerOfThePreview() {
		// The gallery button starts the preview screen, which asks for a picture with a
		// GET_CONTENT result request.
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, tap(start().get(), R.id.ivGallery)).setup().get();
		Intent picker = shadowOf(preview).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", picker.getAction() + " " + picker.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked URI returns the fixed JPEG, so the decoded image is 40 pixels wide.
		shadowOf(preview.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(DeviceCamera.JPEG));
		shadowOf(preview).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(40, preview.image.getWidth());
		assertFalse(preview.isFinishing());
	}

	@Test
	public void menuOpensFriendsFindFriendsAndLogsOut() {
		CameraActivity camera = start().get();
		camera.findViewById(R.id.ivFriend).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.relFriend).getVisibility());
		// Each tap removes its intent from the list. The short class name is relative to the app
		// package, hence the leading dot.
		assertEquals(".activity.FriendListActivity", tap(camera, R.id.btnMyFriend).getComponent().getShortClassName());
		assertEquals(".activity.FindFriendActivity", tap(camera, R.id.btnFindFriend).getComponent().getShortClassName());
		assertEquals(".activity.LoginActivity", tap(camera, R.id.btnLogout).getComponent().getShortClassName());
		// Logging out finishes the camera and clears the stored uid, which the default "" then
		// shows.
		assertTrue(camera.isFinishing());
		assertEquals("", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
	}

	@Test
	public void storageStateShowsItsMessage() {
		ShadowEnvironment.setExternalStorageState("removed");
		CameraActivity camera = start().get();
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState("checking");
		// Changing the state alone shows nothing. The media broadcast makes the activity check the
		// state again, and idling the looper delivers it.
		camera.sendBroadcast(new Intent(Intent.ACTION_MEDIA_CHECKING, Uri.parse("file:///sdcard")));
		ShadowLooper.idleMainLooper();
		assertEquals("正在准备SD卡…", ShadowToast.getTextOfLatestToast());
	}
}
