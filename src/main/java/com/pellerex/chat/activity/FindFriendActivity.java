/*
 * Lets the user enter a phone number to find a friend, prefilled with the stored own number. Next
 * opens AddContactsFriendActivity when the input equals the stored number; otherwise it sends
 * input of at least 11 characters to ApiClient.checkMobile with a FindFriendCallback, or shows a
 * toast. isFromReg comes from the starting intent, is passed on, and makes Back reopen
 * CameraActivity.
 */
package com.pellerex.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.R;
import com.pellerex.chat.util.ApiClient;
import com.pellerex.chat.util.StringUtils;

public class FindFriendActivity extends BaseActivity implements View.OnClickListener
{
  private String myMobilePhoneString;
  private Button backButton,nextButton;
  private EditText phoneInput ;
  private boolean isFromReg;
  
  /**
   * Passes isFromReg on and finishes this screen, so Back from the contacts screen does not return
   * here.
   */
  final void openAddContacts(){
	Intent intent = new Intent(getApplicationContext(),AddContactsFriendActivity.class);
	intent.putExtra("isFromReg", isFromReg);
	startActivity(intent);
	finish(); 
  }
  
  @Override
  public void onClick(View v){
    hideKeyboard();
    switch (v.getId()){
     case R.id.btnBack: if(isFromReg){
    	 	Intent intent = new Intent(getApplicationContext(),CameraActivity.class);
    	 	startActivity(intent);
         }
         finish();
         break;
     case R.id.btnNext:
       if(myMobilePhoneString.equals(phoneInput.getText().toString())){
         openAddContacts();
       }else{
    	String mobile = phoneInput.getText().toString();
    	// Only the length is checked: at least 11 characters, whatever they are.
    	if(StringUtils.isNotEmpty(mobile)&& 11 <= mobile.length() ){
		  //检测号码是否可用
    		ApiClient.checkMobile(this, mobile, new FindFriendCallback(this,mobile));
    	}else{
    		showToast("请正确填写电话号码");
    	}
       }
       break;
      default:
        break;
    }
  }
  @Override
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.findfriend_activity);
    myMobilePhoneString = ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usermobile", "");
    isFromReg = getIntent().getBooleanExtra("isFromReg", false);
    backButton = (Button)findViewById(R.id.btnBack);
    nextButton = (Button)findViewById(R.id.btnNext);
    phoneInput = (EditText)findViewById(R.id.etPhone);
    if(StringUtils.isNotEmpty(myMobilePhoneString)){
    	phoneInput.setText(myMobilePhoneString);
    }
    backButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
   
  }
}
