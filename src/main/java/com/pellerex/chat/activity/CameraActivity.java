/*
 * Runs the app's main camera screen. It opens the front or back camera through CameraManager and
 * shows the preview on a SurfaceView. It picks preview and picture sizes, flash and focus modes
 * from the camera's supported lists and stored preferences, and takes pictures through a
 * focus-then-capture path. onCreate upgrades stored camera preferences, wires the buttons and runs
 * a CameraStartTask thread; onResume starts the preview and onPause stops it and releases the
 * camera, with previewing, paused, previewState and pauseState shared between these paths.
 * Parameter changes go through scheduleConfigure, which applies them at once in preview state or
 * defers them through the Handler.
 */
package com.pellerex.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.model.ChatMessage;
import com.pellerex.chat.database.ChatDatabase;
import com.pellerex.chat.util.ApiClient;
import com.pellerex.chat.util.CameraException;
import com.pellerex.chat.util.CameraManager;
import com.pellerex.chat.util.CameraUtil;
import com.pellerex.chat.util.Logger;
import com.pellerex.chat.util.StringUtils;
import com.pellerex.chat.view.AutoFocusHandler;
import com.pellerex.chat.view.FocusCallback;
import com.pellerex.chat.view.FocusRectangle;
import com.pellerex.chat.view.ShutterButton;
import com.pellerex.chat.view.ShutterListener;

import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends BaseActivity implements View.OnClickListener 
{
  /**
   * Idle delay in milliseconds: 2 * 60 * 1000 = 120000, two minutes, after which the MAX_IDLE_TIME
   * message that resetIdleTimer posts is delivered.
   */
  private static final int SCREEN_DELAY = 2 * 60 * 1000;
  private Camera.Parameters parameters;
  private SharedPreferences prefs;
  /**
   * Static, so the chosen side outlives this instance and a new instance opens the same camera;
   * startPreview reads it to choose between openFrontCamera and openBackCamera.
   */
  public static boolean useFrontCamera = false;
  public static boolean isPendingRestart = false;
  /**
   * Public and static; in this class it is only cleared, by the gallery button, just before
   * PreviewActivity opens.
   */
  public static byte[] lastPhotoData = null;
  
  /**
   * ----------------------UI components variables-------------------
   */
  SurfaceView surfaceView;
  FocusRectangle focusRectangle;
  private ShutterButton shutterButton;
  private Button myFriendButton,findFriendButton,logoutButton;
  private RelativeLayout friendLayout;
  ImageView flashButton,cameraTypeButton;
  private ImageView msgButton,friendButton,galleryButton;
  TextView noticeView;
  private View rootView;
  /**
   * -----------------------------Camera variables--------------------------------
   */
  private int pendingFlags;
  Camera camera;
  boolean previewing,paused;
  boolean storageChecked;
  private int storageStatus;
  String focusMode;
  /**
   * 1 while previewing and ready to shoot, 2 from takePicture until startPreview sets it back to
   * 1; isPreviewState tests for 1, and takePicture refuses to shoot again while it is 2.
   */
  private int previewState = 1;
  SurfaceHolder previewHolder = null;
  boolean finishRequested=false;
  private final ShutterSoundCallback shutterCallback = new ShutterSoundCallback(CameraActivity.this);
  private AutoFocusHandler autoFocusCallback = null;
  static final int MAX_IDLE_TIME = 4;
  static final int DELAYED_CONFIGURE = 5;
  private static final int STATE_RESUMED = 0;
  private static final int STATE_PAUSED = 1;
  private static final int STATE_STOP = 2;
  /**
   * Read by onPause and onResume: in STATE_STOP, onPause resets it to STATE_RESUMED, and onResume
   * sets STATE_PAUSED when a restart is pending.
   */
  private int pauseState = STATE_RESUMED;
  private static final int FLAG_CAMERA_SETTING = 0x04;
  private boolean flashSupported = true;
  /**
   * When true, onPause returns without stopping the preview or releasing the camera, and onResume
   * with pauseState STATE_PAUSED returns before restarting anything.
   */
  boolean ignorePause = false;
  int pendingCode = -1;
  final Handler handler = new CameraHandler(CameraActivity.this);
  private boolean receiverRegistered = false;
  private final BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);
  private FocusCallback focusListener = new CameraControlListener(this);
  private ShutterListener shutterListener = new ShutterButtonListener(this);
  private SurfaceHolder.Callback surfaceCallback = new CameraSurfaceCallback(this);
  private final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener 
  = new PreferenceChangeListener(this);
  /**
   * -----------------------UI Animation variables----------------------------
   */
  Animation rotateAnim;
  
  /**
   * Reads the camera's current parameters. Only when newFlag has the FLAG_CAMERA_SETTING bit
   * (0x04) does it recompute preview size, picture size, flash and focus mode, holding the prefs
   * lock. In every case the parameters are written back, and an exception from setParameters is
   * only printed.
   */
  private void configureParameters(int newFlag)
  {
      parameters = camera.getParameters();
      
      if ((newFlag & FLAG_CAMERA_SETTING) != 0) {
        synchronized (prefs) {
            int screenW,screenH,actualWidth,actualHeight;
            int w = ChatApplication.screenWidth;
            int h = ChatApplication.screenHeight;
                // screenW takes the longer side, screenH the shorter one
                if(h>w){
                    screenW = h;
                    screenH = w;
                }else{
                    screenW = w;
                    screenH = h;
                }
                //*******计算能够取得的最大的摄影像
                int maxW = screenW + 100;
                int maxH = screenH + 50;
                // Accepts sizes up to 100 pixels beyond the screen's longer side and 50 beyond its
                // shorter side, and keeps the largest area among them; for a 1920x1080 screen the
                // bound is 2020x1130, so from 1280x720, 1920x1080 and 2560x1440 the 1920x1080 size
                // wins.
                Camera.Size maxSize = null;
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                for(Camera.Size size:sizes){
                	if(size.width <= maxW && size.height <= maxH){
                		if(maxSize == null){
                			maxSize = size;
                		}else{
                    		if((size.width * size.height) >  (maxSize.width * maxSize.height) ){
                    			maxSize = size;
                    		}
                		}
                	}
                	
                }
                // Restores the plain screen dimensions, so the next test compares the chosen size
                // against the screen itself.
                maxW = maxW - 100;
                maxH = maxH - 50;
                // smaller than the screen: take the first size that is wider
                if(maxSize != null && maxSize.width < maxW && maxSize.height < maxH){
                	// Takes the first wider size in the camera's list order, whatever its height
                	// and even beyond the bound used above; with no wider size the chosen one
                	// stays.
                	for(Camera.Size size:sizes){
                    	if(size.width > maxSize.width){
                    		maxSize = size;
                    		break;
                    	}
                    }
                }
                Logger.info("计算取景: "+(maxSize == null ? "none" : maxSize.width + "*"+maxSize.height)+" default:"+maxW+"*"+maxH);
                // With no supported size inside the bound, the screen dimensions themselves are
                // requested as the preview size.
                if(maxSize == null){
                	parameters.setPreviewSize(screenW, screenH);
                	actualWidth = screenW;
                	actualHeight = screenH;
                }else{
                	parameters.setPreviewSize(maxSize.width, maxSize.height);
                	actualWidth = maxSize.width;
                	actualHeight = maxSize.height;
                }
                
                // Passes the chosen preview width and height to the Handler as arg1 and arg2 of
                // message 14.
                Message msg = handler.obtainMessage();
                msg.arg1 = actualWidth;
                msg.arg2 = actualHeight;
                msg.what = 14;
                handler.sendMessage(msg);  
                //*******************预览尺寸************************
                
              //属性设定：照片尺寸
                Camera.Size preferredSize ;
                List<Camera.Size> tempSize = parameters.getSupportedPictureSizes();
                if(tempSize != null && parameters != null ){
                	// With the front camera the first supported picture size is set first; a size
                	// chosen below replaces it.
                	if(useFrontCamera){
                     parameters.setPictureSize(tempSize.get(0).width,tempSize.get(0).height); 
                	}
                	//获取拍摄尺寸
                    double previewScale = (double)actualWidth / (double)actualHeight;
                     List<Camera.Size> list = new ArrayList<Camera.Size>();
                    for (Camera.Size size : tempSize) { 
                        if (Math.abs(((double)size.width / (double)size.height) - previewScale) < 0.05){
                        	Logger.debug("CameraDebug","tempSize:"+size.width+"*"+size.height);
                        	list.add(size);
                        }
                    }
                    
                    int count = list.size();
                	 if (count == 1) {
                         Camera.Size size = list.get(count - 1);
                         preferredSize = size;
                     } else if(count > 1) {
                          // With several matches, takes the entry at index (count >> 1) - 1: five
                          // matches give position 2 and index 1, and two matches give index 0.
                          int position = count >> 1;
                          Camera.Size size = list.get(position - 1);
                         if (Math.min(size.width, size.height) <= Math.min(ChatApplication.screenWidth, ChatApplication.screenHeight)) {
                             size = list.get(position - 1);
                         }
                         preferredSize = size;
                     }else{
                	 	  // No size matches the preview ratio: CameraUtil.initPictureSize receives
                	 	  // the parameters and the camera side, and the stored size preference is
                	 	  // read below.
                	 	  CameraUtil.initPictureSize(this,parameters, useFrontCamera);// 初始化
                	 	  preferredSize = null;
                	 }
                }else{
                	preferredSize = null;
                }
                int w1;
                int h1;
                if(preferredSize != null){
                	 parameters.setPictureSize(preferredSize.width, preferredSize.height);
             		     w1 = preferredSize.width;
           		         h1 = preferredSize.height;
                }else{
                	// Falls back to the stored size string, split at the first 'x': "1600x1200"
                	// gives 1600 and 1200. The two-argument initPictureSize is called first when
                	// nothing is stored.
                	String str = prefs.getString("pref_camera_picturesize_key", null);
                    if (str == null) {
                      CameraUtil.initPictureSize(this, parameters);// 初始化
                      str = prefs.getString("pref_camera_picturesize_key", null);
                    }
                    int index = str.indexOf('x');
                    w1 = Integer.parseInt(str.substring(0, index));
                    h1 = Integer.parseInt(str.substring(index + 1));
                }
                Logger.debug("PictureSize: "+ (w1) +"*"+ (h1));
                //*****************************************************************
              // picture flash
              String flash = prefs.getString("pref_camera_flashmode_key",getString(R.string.pref_camera_flashmode_default));
              List<String> supportedFlash = parameters.getSupportedFlashModes();
              // A flash list with zero or one entries counts as no flash: flashSupported becomes
              // false and message 13 is sent. Otherwise message 12 is sent and the stored mode is
              // set if the camera lists it. If not, the camera's current mode, or the no-flash
              // string when that is null, only picks the button icon.
              if (supportedFlash == null || supportedFlash.size() == 0 || supportedFlash.size() == 1) {
                flashSupported = false;
                handler.sendEmptyMessage(13);
              } else {
                handler.sendEmptyMessage(12);
                if (isModeSupported(flash, supportedFlash)) {
                  parameters.setFlashMode(flash);
                } else {
                  flash = parameters.getFlashMode();
                  if (flash == null) {
                    flash = getString(R.string.pref_camera_flashmode_no_flash);
                  }
                }
                if(flashButton != null){
                	   // The icon shows flash-on only for the exact value "on"; every other mode
                	   // shows the off icon.
                	   if(flash.equals("on")){
                  	   flashButton.setImageResource(R.drawable.btn_camera_flashon);
                      }else{
                    	  flashButton.setImageResource(R.drawable.btn_camera_flashoff);
                      }
                }
               
              }
             //属性设定：对焦模式
              focusMode = prefs.getString("pref_camera_focusmode_key",getString(R.string.pref_camera_focusmode_default));
              // An unsupported stored focus mode is not set; focusMode takes the camera's current
              // mode instead, or "auto" when that is null, and triggerFocus and doSnap compare
              // against this value.
              if (isModeSupported(focusMode, parameters.getSupportedFocusModes())) {
                parameters.setFocusMode(focusMode);
              } else {
                focusMode = parameters.getFocusMode();
                if (focusMode == null) {
                  focusMode = "auto";
                }
              }
             
              }
           }
        try {
            camera.setParameters(parameters);
         }catch (Exception e) {
            e.printStackTrace();
         }
  }
  
  //插入图片消息
  private void insertImageMessage(int res,int index){
	  // Stores one example message from a fixed sender, with the drawable resource id as decimal
	  // text in content and index as its message id; onResume calls it five times with ids 9 down
	  // to 5.
	  ChatMessage packet = new ChatMessage();
	  packet.direction = 1;
	  packet.uid = -123;
	  packet.userName = "官方助手";
	  packet.messageId = index;
	  packet.content = res+"";
	  packet.status = 7;
	  ChatDatabase.getInstance(getApplicationContext()).insertMessage(packet);
  }
  
  /**
   * Attaches the preview surface; any Throwable, including one from a null camera, releases the
   * camera and finishes the screen.
   */
  void setPreviewHolder(SurfaceHolder holder){
    try{
      camera.setPreviewDisplay(holder);
    }catch (Throwable ex){
      releaseCamera();
      finish();
    }
  }
  
  /**
   * With true, starts autofocus. With false, it cancels a running autofocus only while the focus
   * rectangle is showing, and resets the rectangle unless it is locked, so a locked state survives
   * a focus-key release. Infinity focus ignores both paths.
   */
  void triggerFocus(boolean isFocusing){
    Logger.debug("CameraDebug","camera do focus");
    if(focusMode.equals("infinity")) return;
    if(isFocusing){
        // Ignore the request if autofocus is not ready.
        boolean bool = isPreviewState() && previewing&&storageStatus > 0;
        if (!bool) {
          return;
        }
        // The rectangle enters the focusing state before autoFocus starts; autoFocusCallback is
        // made from the rectangle in onCreate and carries focusListener, so the result comes back
        // through it.
        focusRectangle.setState(focusRectangle.STATE_FOCUSING);
        focusRectangle.startFocusing();
        if (autoFocusCallback != null){
          camera.autoFocus(autoFocusCallback);
        }
    }else{
      if(focusRectangle.isShowing()){
        camera.cancelAutoFocus();
      }
      if(!focusRectangle.isLocked()){
    	  focusRectangle.reset();
      }
    }
  }
  
  /**
   * Merges flag into pendingFlags and applies all pending bits at once in preview state. With no
   * camera the request is dropped. Otherwise one DELAYED_CONFIGURE message is posted 1000 ms
   * later, and a second request within that time only adds its bits.
   */
  void scheduleConfigure(int flag){
    pendingFlags |= flag;
    if (camera == null) {
      pendingFlags = 0;
    } else if (isPreviewState()) {
        configureParameters(pendingFlags);
        pendingFlags = 0;
    } else {
      if (!handler.hasMessages(DELAYED_CONFIGURE)) {
        handler.sendEmptyMessageDelayed(DELAYED_CONFIGURE, 1000);
      }
    }
  }
  
  /**
   * False for a null list, so a camera that reports no modes never gets the stored mode set.
   */
  private static boolean isModeSupported(String mode, List<String> supportedModes) {
      return supportedModes != null && supportedModes.indexOf(mode) >= 0;
  }

  /**
   * Turns a CameraException from opening the camera into finishing the screen.
   */
  final void startPreviewOrFinish(){
    try {
      startPreview();
    } catch (CameraException e) {
      finish();
    }
  }

  // one-time setup once the preview is running
  final void initializeFirstTime(){
    // storageChecked makes this setup run once, so later resumes take the reinitialize path; the
    // receiver registered here is unregistered again in onPause.
    if (!storageChecked) {
      checkStorage();
      focusRectangle.reset();
      registerMediaReceiver();
      storageChecked = true;
    }
  }
  
  /**
   * Parses the string field Build.VERSION.SDK and returns 0 when it is not a number, in which case
   * onCreate skips hiding the status bar.
   */
  private static int getSdkVersion() {
       int sdkVersion=0; 
       try{ 
           sdkVersion=Integer.valueOf(Build.VERSION.SDK);
       }catch (NumberFormatException e){ 
           
       } 
       return sdkVersion; 
  }
  final void openGallery(){
    Intent galleryIntent = new Intent();
    galleryIntent.setClass(getApplicationContext(), PreviewActivity.class);
    startActivity(galleryIntent);
  }

  /**
   * Used by onResume after the first setup: registers the media receiver again, since onPause
   * removed it, and checks storage again.
   */
  final void reinitialize(){
    registerMediaReceiver();
    checkStorage();
  }

  /**
   * Turns StringUtils.getStorageStatus into a toast. -1 shows a preparing message while the state
   * is MEDIA_CHECKING and a no-storage message otherwise. Any other value of 0 or less reports too
   * little space, and only a positive value shows nothing. triggerFocus also refuses to focus
   * unless storageStatus is positive.
   */
  final void checkStorage(){
    String errorMessage;
    storageStatus = StringUtils.getStorageStatus();
  
    if (storageStatus == -1) {
        if (Environment.MEDIA_CHECKING.equals(Environment.getExternalStorageState())) {
          errorMessage = getString(R.string.preparing_sd);
        } else {
          errorMessage = getString(R.string.no_storage);
        }
    } else if (storageStatus <= 0) {
        errorMessage = getString(R.string.not_enough_space);
    } else{
        errorMessage = null;
    }
    if ( errorMessage != null )
    { 
      Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Media broadcasts carry a file: URI, so the filter needs the file scheme to match them;
   * receiverRegistered lets onPause unregister only after a registration.
   */
  final void registerMediaReceiver(){
    IntentFilter intentfilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
    intentfilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
    intentfilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
    intentfilter.addAction("android.intent.action.MEDIA_CHECKING");
    intentfilter.addAction("android.intent.action.MEDIA_EJECT");
    intentfilter.addDataScheme("file");
    registerReceiver(mediaReceiver, intentfilter);
    receiverRegistered = true;
  }

  /**
   * The front camera clears paused and opens even while paused or finishing, while the back camera
   * returns early in those states; each opens only when camera is null. A running preview is
   * stopped before the surface is attached and the parameters rebuilt. A failed
   * camera.startPreview releases the camera and finishes the screen.
   */
  final void startPreview() throws CameraException{
	 Logger.debug("预览! "+previewing +"  mCameraDevice="+camera);
	 if(useFrontCamera){
		 paused = false;
	        if(camera == null){
	       	 camera = CameraManager.getInstance().openFrontCamera();
	        }
	 }else{
		 if (paused || isFinishing()) return;
	     if(camera == null){
	       camera = CameraManager.getInstance().openBackCamera();
	     }
	 }
    if(surfaceView !=null)
      surfaceView.setVisibility(View.VISIBLE);
    if (previewing) {
      stopPreview();
    }
    setPreviewHolder(previewHolder);
    // A failed attach has released the camera and finished the screen.
    if (camera == null) return;
    // -1 has every bit set, so the FLAG_CAMERA_SETTING branch runs and sizes, flash and focus are
    // rebuilt on each start.
    configureParameters(-1);
    try{
      camera.startPreview();
    }catch (Throwable ex){
      releaseCamera();
      finish();
      return;
    }
    // Set only after a successful start: previewing lets triggerFocus act and stops onResume from
    // starting again, and previewState 1 lets takePicture and scheduleConfigure act.
    previewing = true;
    previewState = 1;
  }

  /**
   * Resets the focus rectangle even when no preview was running.
   */
  final void stopPreview(){
    if (camera != null && previewing){
        camera.stopPreview();
    }
    previewing = false;
    focusRectangle.reset();
  }

  /**
   * Clears the preview callback before CameraManager releases the device, then nulls camera so the
   * next startPreview opens a camera again.
   */
  private void releaseCamera(){
    if (camera != null){
      camera.setPreviewCallback(null);
      CameraManager.getInstance().release();
      camera = null;
      previewing =false;
    }
  }

  /**
   * Ignored while paused; otherwise it reapplies the camera settings, including the flash mode the
   * flash button just stored.
   */
  final void requestFlashUpdate() {
    if (!paused)
      scheduleConfigure(FLAG_CAMERA_SETTING);
  }

  /**
   * Removes the pending idle message and lets the screen turn off again; onPause calls it when the
   * camera is released.
   */
  private void clearKeepScreenOn(){
    handler.removeMessages(MAX_IDLE_TIME);
    getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  // shutter pressed: take the picture now or once focusing has finished
  final void doSnap(){
    // Outside infinity focus and before focusing has finished, a running focus is locked and no
    // picture is taken here. An idle rectangle is marked failed and shoots at once, and any other
    // state does nothing.
    if (!focusMode.equals("infinity") && !focusRectangle.isFinished()) {
      if (focusRectangle.isFocusing()) {
        focusRectangle.setState(focusRectangle.STATE_LOCKED);
      } else if (focusRectangle.isIdle()) {
        focusRectangle.setState(focusRectangle.STATE_FAILED);
        takePicture();
      }
    } else {
      takePicture();
    }
  }

  /**
   * Removes the pending MAX_IDLE_TIME message, keeps the screen on and posts a new one
   * SCREEN_DELAY later. onUserInteraction calls this on each user interaction, so the message
   * arrives only after two idle minutes.
   */
  private void resetIdleTimer(){
    handler.removeMessages(MAX_IDLE_TIME);
    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    handler.sendEmptyMessageDelayed(MAX_IDLE_TIME, SCREEN_DELAY);
  }
  
  private boolean isPreviewState(){
    return previewState == 1;
  }
  
  public final void takePicture(){
    // Shoots only when not paused and no capture is pending: previewState 2 blocks a second call
    // until startPreview resets it. previewing is cleared because the camera preview stops once a
    // picture is taken.
    if(!paused && previewState != 2){
      previewState = 2;
      if (camera != null){
        camera.takePicture(shutterCallback, null, null, new PictureTakenCallback(this));
        previewing = false;
      }
    }
  }
  /**
   * -----------------onclick ,onkey event-----------------event------------------------------
   */
  @Override
  public void onBackPressed(){
    Logger.debug("onBackPressed()");
    super.onBackPressed();
  }
  @Override
  public void onClick(View v) 
  {
	  
    switch (v.getId()) 
    {
	     case R.id.ivMsg:
	    	 Intent intent = new Intent(getApplicationContext(),MessageActivity.class);
	    	 startActivity(intent);
	    	 break;
	     case R.id.ivFriend:
	    	 // Toggles the friend menu; onResume hides it again.
	    	 if(friendLayout.getVisibility() == View.VISIBLE){
	    		 friendLayout.setVisibility(View.GONE);
	    	 }else{
	    		 friendLayout.setVisibility(View.VISIBLE);
	    	 }
	    	 break;
	     case R.id.btnMyFriend:
	    	 Intent allFriendIntent = new Intent(getApplicationContext(),FriendListActivity.class);
	    	 startActivity(allFriendIntent);
	    	 break;
	     case R.id.btnFindFriend:
	    	 Intent findFriendIntent = new Intent(getApplicationContext(),FindFriendActivity.class);
	    	 startActivity(findFriendIntent);
	    	 break;
	     case R.id.btnLogout:
	    	 // Logs out through ApiClient and clears stored user data, then opens the login screen
	    	 // and finishes this one.
	    	 ApiClient.logout(getApplicationContext());
	    	 ChatApplication.getInstance().clearUserData();
	    	 Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);
	    	 startActivity(loginIntent);
	    	 finish();
	    	 break;
	      case R.id.ivGallery:
	          lastPhotoData = null;
	          openGallery();
	          break;
	      case R.id.btn_flash:
	        // Switches between the first two flash values of the resource array; any other current
	        // mode leaves the preference unchanged. The value is committed before
	        // requestFlashUpdate, so configureParameters reads the new mode from prefs.
	        String flash = parameters.getFlashMode();
	        String[] values = getResources().getStringArray(R.array.pref_camera_flashmode_entryvalues);
	        SharedPreferences.Editor editor = prefs.edit();
	        if (flash.equals(values[0])){
	          editor.putString("pref_camera_flashmode_key", values[1]);
	        }else if (flash.equals(values[1])){
	          editor.putString("pref_camera_flashmode_key", values[0]);
	        }
	        editor.commit();
	        requestFlashUpdate();
	        break;
	      case R.id.btn_camera_type:
	    	  if(useFrontCamera){
	    		  useFrontCamera = false;
	    	  }else{
	    		  useFrontCamera = true;
	    	  }
	    	  // The open camera is released first because startPreview opens the other camera only
	    	  // when camera is null. A failure closes the screen, as when it starts.
	    	  releaseCamera();
	    	    try {
					startPreview();
				} catch (CameraException e) {
					e.printStackTrace();
					finish();
				}
          break;
      default:
        break;
    }
    
  }

  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    // Builds the UI, upgrades the stored preference schema, and registers the preference listener
    // and the preview surface. It then runs CameraStartTask on a separate thread and joins it, so
    // onCreate blocks until the task ends and reads finishRequested only afterwards.
    super.onCreate(savedInstanceState);
    rootView = LayoutInflater.from(this).inflate(R.layout.camera, null);
    // Hides the status bar only when the parsed SDK level is 15 or above.
    if(getSdkVersion()>=15){
    	Logger.debug("getSDKVersionNumber() === "+getSdkVersion());
    	rootView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
    }
    setContentView(rootView); 
    rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_right);
	rotateAnim.setFillAfter(true);
    checkStorage();
    flashButton= (ImageView)findViewById(R.id.btn_flash);
    flashButton.setOnClickListener(this);
    cameraTypeButton=(ImageView)findViewById(R.id.btn_camera_type);
    cameraTypeButton.setOnClickListener(this);
    focusRectangle=(FocusRectangle)findViewById(R.id.focus_rectangle);
    // The camera switch button is shown only when StringUtils reports a front camera.
    if(StringUtils.hasFrontCamera()){
    	cameraTypeButton.setVisibility(View.VISIBLE);
    }else{
    	cameraTypeButton.setVisibility(View.GONE);
    }
    
    surfaceView =(SurfaceView)findViewById(R.id.camera_preview);
    shutterButton= (ShutterButton)findViewById(R.id.shutter_button);
    shutterButton.setShutterListener(shutterListener);
    shutterButton.setVisibility(View.VISIBLE);
    msgButton = (ImageView)findViewById(R.id.ivMsg);
    friendButton = (ImageView)findViewById(R.id.ivFriend);
    myFriendButton = (Button)findViewById(R.id.btnMyFriend);
    findFriendButton = (Button)findViewById(R.id.btnFindFriend);
    logoutButton = (Button)findViewById(R.id.btnLogout);
    friendLayout = (RelativeLayout)findViewById(R.id.relFriend);
    galleryButton= (ImageView)findViewById(R.id.ivGallery);
    noticeView = (TextView)findViewById(R.id.tvNotice);
    
    galleryButton.setOnClickListener(this);
    msgButton.setOnClickListener(this);
    friendButton.setOnClickListener(this);
    myFriendButton.setOnClickListener(this);
    findFriendButton.setOnClickListener(this);
    logoutButton.setOnClickListener(this);
    
    prefs = PreferenceManager.getDefaultSharedPreferences(this); 
    int version;
    try {
      // A value of another type under the version key makes getInt throw, and that case is treated
      // as version 0.
      version = prefs.getInt("pref_version_key", 0);
    } catch (Exception ex) {
      version = 0;
    }
    // Upgrades stored preferences step by step to version 4, each step falling into the next. From
    // 0 or 1, JPEG quality "65" becomes normal, "75" fine, and anything else superfine; from 3,
    // the video keys are removed. A stored 1 with "75" thus ends with "fine", no video keys and
    // version 4.
    if (version != 4) {
      SharedPreferences.Editor editor = prefs.edit();
      if (version == 0) {
        version = 1;
      }
      if (version == 1) {
        // Change jpeg quality values to {normal,fine,superfine}
        String quality = prefs.getString("pref_camera_jpegquality_key", "65");
        String newQuality = "normal";
        if (quality.equals("65"))
            newQuality = "normal";
        else if (quality.equals("75"))
            newQuality = "fine";
        else 
            newQuality = "superfine";
        editor.putString("pref_camera_jpegquality_key", newQuality);
        version = 2;
      } 
      if (version == 2) {
        version = 3;
      }
      if (version == 3) {
        editor.remove("pref_camera_videoquality_key");
        editor.remove("pref_camera_video_duration_key");
      }
      editor.putInt("pref_version_key", 4);
      editor.commit();
    }
    prefs.registerOnSharedPreferenceChangeListener(prefChangeListener);
    // The autofocus callback comes from the focus rectangle and reports to focusListener;
    // triggerFocus skips autoFocus while it is null.
    autoFocusCallback = focusRectangle.createFocusCallback();
    autoFocusCallback.setCallback(focusListener);

    previewHolder = surfaceView.getHolder();
    previewHolder.addCallback(this.surfaceCallback);
    // Push-buffer surfaces are the type camera previews need on older Android versions.
    previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    // 初始化
    CameraStartTask task = new CameraStartTask(CameraActivity.this);
    // The join makes any finishRequested value the task sets before ending visible to the check
    // below.
    Thread tmpThread = new Thread(task);
    tmpThread.start();
	try {
		tmpThread.join();
		if (finishRequested) {
			finish();
		}
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
  }

  @Override
  protected void onDestroy(){
    Logger.debug("onDestroy()");
    super.onDestroy();
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event){
    switch (keyCode) {
        // Releasing the focus key cancels or resets focus once storage has been checked, and the
        // event is consumed either way.
        case KeyEvent.KEYCODE_FOCUS:
            if (storageChecked) {
              triggerFocus(false);
            }
          return true;
        default:
          return super.onKeyUp(keyCode, event);
    }
  }

  @Override
  public void onPause(){
    // With ignorePause, none of the release work runs and the camera stays open.
    if(ignorePause){
      super.onPause();
      return;
    }
    paused = true;
    Logger.debug("onPause() " + pauseState);
    // Both resumed and paused states release everything and drop pending messages 3 and 2,
    // including the message 2 that onResume posts after 200 ms. STATE_STOP releases too, but keeps
    // those messages and returns pauseState to STATE_RESUMED.
    switch (pauseState){
        case STATE_RESUMED:
        case STATE_PAUSED:
            stopPreview();
            releaseCamera();
            clearKeepScreenOn();
            if (receiverRegistered){
              unregisterReceiver(mediaReceiver);
              receiverRegistered = false;
            }
            handler.removeMessages(3);
            handler.removeMessages(2);
          break;
        case STATE_STOP:
            pauseState = STATE_RESUMED;
            stopPreview();
            releaseCamera();
            clearKeepScreenOn();
            if (receiverRegistered){
              unregisterReceiver(mediaReceiver);
              receiverRegistered = false;
            }
          break;
    }
    super.onPause();
  }
  
  @Override
  protected void onRestart(){
    super.onRestart();
  }

  @Override
  public void onResume(){
    Logger.debug("onResume " + isPendingRestart);
    super.onResume();
    // Seeds five example messages when the database is empty and the example flag is unset; the
    // flag is set afterwards, so they are not inserted again even after the messages are deleted.
    if(ChatDatabase.getInstance(getApplicationContext()).countMessages() <= 0
    		&& !ChatApplication.getInstance().getBooleanPreference("com.pellerex.chat.example"))
    {
    	insertImageMessage(R.drawable.ex5photo, 9);
    	insertImageMessage(R.drawable.ex4photo, 8);
    	insertImageMessage(R.drawable.ex3photo, 7);
    	insertImageMessage(R.drawable.ex2photo, 6);
    	insertImageMessage(R.drawable.ex1photo, 5);
    	ChatApplication.getInstance().putBooleanPreference("com.pellerex.chat.example",true);
    }
    handler.sendEmptyMessage(19);
    if(friendLayout!=null){
       friendLayout.setVisibility(View.GONE);
       
    }
   
    // With a restart pending, the camera is released, pauseState becomes STATE_PAUSED, and no
    // preview or idle timer is started.
    if (isPendingRestart ) {
      stopPreview();
      releaseCamera();
      pauseState = STATE_PAUSED; 
    }else{
        if (pauseState == STATE_RESUMED || pauseState == STATE_PAUSED) {
          // With pauses ignored and STATE_PAUSED, the method returns at once, before the preview
          // and the idle timer.
          boolean infront = ignorePause && pauseState == STATE_PAUSED;
          if(infront) {
             return; 
          }
          paused = false;
          // Starts the preview only when none is running and CameraStartTask has not asked to
          // finish; a CameraException finishes the screen.
          if (!previewing && !finishRequested) {
              try {
            	 Logger.debug("onResume startPreview");
                startPreview();
              } catch (CameraException e) {
                finish();
                return;
              }
          }
          // The first resume defers setup by 200 ms through message 2; later resumes call
          // reinitialize directly.
          if (!storageChecked) {
              handler.sendEmptyMessageDelayed(2, 200);
          } else {
              reinitialize();
          }
        }
        resetIdleTimer();
    }
  }
  
  @Override
  protected void onStart(){
    super.onStart();
  }
  
  @Override
  protected void onStop(){
    Logger.debug("onStop()");
    super.onStop();
  }
  
  @Override
  public void onUserInteraction(){
    super.onUserInteraction();
    resetIdleTimer();
  }
  
  
}
