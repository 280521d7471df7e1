/*
 * Runs one screen that swaps among the registration, login and password-reset panels by changing
 * which layouts are visible. showPanel is the only place panels change. It records the panel in
 * currentPanel and remembers the last registration-side and login-side panels in regStep and
 * loginStep, so the two tab buttons return each flow to where the user left it. onClick checks
 * input with Utils and passes it to ApiClient along with a callback built with this activity.
 * Registration takes two requests: the email and password first, then the nickname together with
 * the gender picked through setGender.
 */
package com.pellerex.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.util.ApiClient;
import com.pellerex.chat.util.Utils;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout rootLayout;
	private RelativeLayout loginLayout;
	private RelativeLayout resetPwdLayout;
	private RelativeLayout regStep1Layout;
	private RelativeLayout regStep2Layout;
	
	private EditText regEmailInput;
	private EditText resetEmailInput;
	private EditText regUsernameInput;
	private EditText regPasswordInput;
	
	private EditText usernameInput;
	private EditText passwordInput;
	
	private ImageView resetResultImage;
	private TextView resetResultText;
	
	private Button loginTabButton;
	private Button regButton;
	private Button forgotPwdButton;
	private Button backToLoginButton;
	private Button nextStepButton;
	private Button prevStepButton;
	private Button completeButton;
	private Button loginButton;
	private Button resetPwdButton;
	
	private ImageView maleImage;
	private ImageView femaleImage;
	
	
	/**
	 * Starts at -1 so the first showPanel(0) call is not dropped by the same-panel check.
	 */
	private int currentPanel=-1;
	
	// last panel shown on the registration side and on the login side
	private int regStep = 0;
	/**
	 * Starts at 2, so the first tap on the login tab opens the login form.
	 */
	private int loginStep = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		
		regButton = (Button)findViewById(R.id.btnRegNull);
		loginTabButton = (Button)findViewById(R.id.btnLoginNull);
		forgotPwdButton = (Button)findViewById(R.id.btnForgotpwd);
		backToLoginButton = (Button)findViewById(R.id.btnBackToLogin);
		nextStepButton = (Button)findViewById(R.id.btnNextStep);
		prevStepButton = (Button)findViewById(R.id.btnPrestep);
		completeButton = (Button)findViewById(R.id.btnComplete);
		
		rootLayout = (RelativeLayout)findViewById(R.id.rel);
		loginLayout= (RelativeLayout)findViewById(R.id.relLogin);
		resetPwdLayout = (RelativeLayout)findViewById(R.id.relResetpwd);
		regStep1Layout=(RelativeLayout)findViewById(R.id.relReg1);
		regStep2Layout=(RelativeLayout)findViewById(R.id.relReg2);
		
		regEmailInput=(EditText)findViewById(R.id.etRegEmail);
		regUsernameInput=(EditText)findViewById(R.id.etRegUsername);
		resetEmailInput=(EditText)findViewById(R.id.etEmailForReset);
		regPasswordInput=(EditText)findViewById(R.id.etRegPassword);
		
		maleImage=(ImageView)findViewById(R.id.ivMale);
		femaleImage=(ImageView)findViewById(R.id.ivFemale);
		
		loginButton=(Button)findViewById(R.id.btnLogin);
		usernameInput=(EditText)findViewById(R.id.etUsername);
		passwordInput=(EditText)findViewById(R.id.etPassword);
		resetResultText=(TextView)findViewById(R.id.tvResetPasswordResult);
		resetPwdButton=(Button)findViewById(R.id.btnResetpwd);
		resetResultImage=(ImageView)findViewById(R.id.ivResetPasswordResult);
		
		// Fills the login field with the stored nickname, or leaves it empty when none is stored.
		String username = ChatApplication.getInstance().getStringPreference("com.pellerex.chat.nickname", "");
		usernameInput.setText(username);
				
		// The screen opens on registration step 1.
		showPanel(0);
		
		regButton.setOnClickListener(this);
		loginTabButton.setOnClickListener(this);
		forgotPwdButton.setOnClickListener(this);
		backToLoginButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		prevStepButton.setOnClickListener(this);
		maleImage.setOnClickListener(this);
		femaleImage.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		resetPwdButton.setOnClickListener(this);
	}
	
	
	void showPanel(int panel){

		// A repeated request returns early and changes nothing. A number with no matching case
		// still becomes currentPanel, even though no layout changes.
		if(this.currentPanel == panel)return;	
		
		switch(panel){
		   case 0: // registration step 1
			   rootLayout.setBackgroundResource(R.drawable.reg_wrapper_2x);
			   loginLayout.setVisibility(RelativeLayout.GONE);
			   resetPwdLayout.setVisibility(RelativeLayout.GONE);
			   regStep2Layout.setVisibility(RelativeLayout.GONE);
			   regStep1Layout.setVisibility(RelativeLayout.VISIBLE);
			   
			   // Panels 0 and 1 update regStep, and panels 2 to 6 update loginStep. Example: on
			   // panel 6, tapping the register tab shows regStep, and tapping the login tab
			   // afterwards returns to panel 6.
			   this.regStep = panel;
			   
			   break;
		   case 1: // registration step 2
			   rootLayout.setBackgroundResource(R.drawable.reg_wrapper_2x);
			   loginLayout.setVisibility(RelativeLayout.GONE); 
			   resetPwdLayout.setVisibility(RelativeLayout.GONE);  
			   regStep1Layout.setVisibility(RelativeLayout.GONE);  
			   regStep2Layout.setVisibility(RelativeLayout.VISIBLE);  
			   
			   this.regStep = panel;
			   
			   break;
		   case 2: // login
			   rootLayout.setBackgroundResource(R.drawable.login_wrapper_2x); 
			   resetPwdLayout.setVisibility(RelativeLayout.GONE);
			   regStep1Layout.setVisibility(RelativeLayout.GONE);
			   regStep2Layout.setVisibility(RelativeLayout.GONE);
			   loginLayout.setVisibility(RelativeLayout.VISIBLE);
			   
			   this.loginStep = panel;
			   
			   break;
		   case 3: // reset password input
			   rootLayout.setBackgroundResource(R.drawable.login_wrapper_2x);
			   loginLayout.setVisibility(RelativeLayout.GONE);
			   regStep1Layout.setVisibility(RelativeLayout.GONE);
			   regStep2Layout.setVisibility(RelativeLayout.GONE);
			   resetPwdLayout.setVisibility(RelativeLayout.VISIBLE);	
			   
			   // Resets the result views that panels 5 and 6 change, so going back to the input
			   // panel shows the email field again.
			   resetResultText.setVisibility(View.GONE);
			   resetEmailInput.setVisibility(RelativeLayout.VISIBLE);
			   resetResultImage.setVisibility(View.GONE);
			   resetPwdButton.setBackgroundResource(R.drawable.btn_resetpwd);
			   
			   this.loginStep = panel;
			   
			   break;
		   case 4: // registration step 2 on the login side, without the previous step button
			   rootLayout.setBackgroundResource(R.drawable.login_wrapper_2x); 
			   regStep1Layout.setVisibility(RelativeLayout.GONE);
			   resetPwdLayout.setVisibility(RelativeLayout.GONE);
			   loginLayout.setVisibility(RelativeLayout.GONE);
			   prevStepButton.setVisibility(View.GONE);
			   regStep2Layout.setVisibility(RelativeLayout.VISIBLE);
			   
			   this.loginStep = panel;
			   
			   break;
		   case 5: // reset mail sent
			   rootLayout.setBackgroundResource(R.drawable.login_wrapper_2x); 
			   loginLayout.setVisibility(RelativeLayout.GONE);
			   regStep1Layout.setVisibility(RelativeLayout.GONE);
			   regStep2Layout.setVisibility(RelativeLayout.GONE);
			   resetPwdLayout.setVisibility(RelativeLayout.VISIBLE);	
			   
			   resetResultText.setVisibility(View.VISIBLE);
			   resetResultText.setText("重置密码请求已经发送到您的邮箱里，请及时查看。");
			   resetEmailInput.setVisibility(RelativeLayout.INVISIBLE);
			   resetResultImage.setVisibility(View.VISIBLE);
			   resetResultImage.setBackgroundResource(R.drawable.succ_ico_2x);
			   // On panel 5 the reset button acts as a login button, because onClick maps panel 5
			   // to showPanel(2).
			   resetPwdButton.setBackgroundResource(R.drawable.btn_login);
			   
			   this.loginStep = panel;
			   
			   break;
		   case 6: // reset failed
			   rootLayout.setBackgroundResource(R.drawable.login_wrapper_2x); 
			   loginLayout.setVisibility(RelativeLayout.GONE);
			   regStep1Layout.setVisibility(RelativeLayout.GONE);
			   regStep2Layout.setVisibility(RelativeLayout.GONE);
			   resetPwdLayout.setVisibility(RelativeLayout.VISIBLE);	
			   
			   resetResultText.setVisibility(View.VISIBLE);
			   resetResultText.setText("您的重置密码请求失败，请重试");
			   resetEmailInput.setVisibility(RelativeLayout.INVISIBLE);
			   resetResultImage.setVisibility(View.VISIBLE);
			   resetResultImage.setBackgroundResource(R.drawable.face_suprise_ico_2x);
			   // On panel 6 the button is a retry. onClick calls sendResetEmail again, which reads
			   // the email still held in the now-invisible field.
			   resetPwdButton.setBackgroundResource(R.drawable.btn_retry);
			   
			   this.loginStep = panel;
			   
			   break;
		}				
		
		this.currentPanel=panel;
	}
	
	
	/**
	 * A badly formed email stops with a toast and sends no request.
	 */
	private void sendResetEmail(){
		String email = resetEmailInput.getText().toString();
		if(Utils.isEmail(email)){
			ApiClient.forgetPassword(getApplicationContext(), email, new ResetPasswordCallback(this));
		}else{
			showToast("请正确填写邮箱");
		}
	}
	
	
	// 1: female, 2: male
	int gender = 1;
	
	/**
	 * Calling with the current value does nothing. A value other than 1 or 2 changes no image but
	 * is still stored and later sent with the nickname.
	 */
	private void setGender(int g){		
		if(gender != g){
			switch(g){
			   case 1:
				   femaleImage.setBackgroundResource(R.drawable.female_hover_2x);
				   maleImage.setBackgroundResource(R.drawable.male_2x);
				   break;
			   case 2:
				   femaleImage.setBackgroundResource(R.drawable.female_2x);
				   maleImage.setBackgroundResource(R.drawable.male_hover_2x);
				   break;
			}
			
			gender=g;
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Every tap hides the keyboard before it is handled.
		hideKeyboard();
		switch(v.getId()){
		  case R.id.btnRegNull:
			  showPanel(regStep);			  
			  break;
		  case R.id.btnLoginNull:
			  showPanel(loginStep);			  
			  break;  
		  case R.id.btnForgotpwd:
			  showPanel(3);			  
			  break;
		  case R.id.btnBackToLogin:
			  showPanel(2);			  
			  break;
		  case R.id.btnResetpwd:
			  // The reset button's action depends on the panel showing; on any panel other than 3,
			  // 5 or 6 it does nothing.
			  switch(this.currentPanel){
			    case 3:
			    	sendResetEmail();
			    	break;
			    case 5:		    	
			    	showPanel(2);
			    	break;
			    case 6:
			    	sendResetEmail();
			    	break;
			  }			  		 
			  break;
		  case R.id.btnNextStep:
			  String regEmail = regEmailInput.getText().toString();
			  String regPassword = regPasswordInput.getText().toString();
			  
			  // The checks run in order, so a blank email gets "请填写邮箱" rather than the format
			  // message.
			  if(!Utils.isNotEmpty(regEmail)){
				  showToast("请填写邮箱");
				  return;
			  }
			  
			  if(!Utils.isNotEmpty(regPassword)){
				  showToast("请填写密码");
				  return;
			  }
			  
			  if(!Utils.isEmail(regEmail)){
				  showToast("请正确填写邮箱");
				  return;
			  }
			  
			  ApiClient.register(getApplicationContext(), regEmail, regPassword, new RegisterInfoCallback(this));
			  break;
		  case R.id.btnPrestep:
			  showPanel(0);			  
			  break;
		  case R.id.ivFemale:
			  setGender(1);			  
			  break;
		  case R.id.ivMale:
			  setGender(2);			  
			  break;
		  case R.id.btnComplete:
			  String username = regUsernameInput.getText().toString();
			  
			  if(!Utils.isNotEmpty(username)){
				  showToast("请输入昵称");
				  return;
			  }
			  
			  // The nickname is passed to the callback as well as to the request.
			  ApiClient.updateNickname(getApplicationContext(), username, gender, new RegisterCallback(this, username));  
			  break;
		  case R.id.btnLogin:
			  String loginUsername = usernameInput.getText().toString();
			  String loginPassword = passwordInput.getText().toString();
			  
			  if(!Utils.isNotEmpty(loginUsername)){
				  showToast("请填写用户名");
				  return;
			  }
			  
			  if(!Utils.isNotEmpty(loginPassword)){
				  showToast("请填写密码");
				  return;
			  }
			  hideKeyboard();
			  // The login request receives the activity itself as its context, whereas the other
			  // requests here receive the application context.
			  ApiClient.login(this, loginUsername, loginPassword, new LoginSuccessCallback(this));
			  break; 
		}
	}
	
	
}
