/*
 * Asks the server to reset a password. The user's phone and email are posted as JSON to
 * GetPass/Post through BaseAsyncTask, and DoEvent, registered as the task's listener, handles the
 * reply. A non-cancelable progress dialog opened in DoClick stays up until DoEvent dismisses it,
 * so DoClick must run before DoEvent. On success the screen closes two seconds after the toast.
 */
package com.nordenia.igrasp.main.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.andreabaccega.widget.FormEditText;
import com.nordenia.igrasp.common.BaseAsyncTask;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.net.IGraspResponseEntity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机找回密码的地方
 *
 */
public class GetPassActivity extends GParentFragmentActivity implements BaseAsyncTask.ResultEvent {

	private FormEditText edtEmail;
	private FormEditText edtPhone;
	private Button btnOk;
	/**
	 * Created in DoClick and dismissed in DoEvent.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpass);
		
		edtPhone=(FormEditText)findViewById(R.id.edtRegistPhone);
		edtEmail=(FormEditText)findViewById(R.id.edtRegistEmail);
		btnOk=(Button)findViewById(R.id.btnRegist);
		
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DoClick();
			}
		});
		
	}
	
	private void DoClick() {
		// Indeterminate and not cancelable, so the user cannot dismiss it while the request runs.
		progressDialog = ProgressDialog.show(GetPassActivity.this, "数据处理中...", "请稍等...", true,false);
		String phone=edtPhone.getText().toString();
		String email=edtEmail.getText().toString();
		
		GetPassToEmail(phone, email);
	}
	
	private void GetPassToEmail(String Phone,String Email){
		BaseAsyncTask bat = new BaseAsyncTask(this, 1, "GetPass/Post");
		JSONObject params = new JSONObject();
		// 参数填加
		try {
			params.put("Phone", Phone);
			params.put("Email", Email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The listener is set before execute so the reply reaches DoEvent.
		bat.setListener(this);
		bat.execute(params);
	}

	@Override
	public void DoEvent(IGraspResponseEntity entity) {
		hintKbTwo();
		progressDialog.dismiss();
		// A null entity counts as a failed request; otherwise the flag decides between showing the
		// server's error text and the success message.
		if(entity==null){
			GToast.showMessage(this, "取得密码操作失败");
		}else{
			if (entity.getFlag() != IGraspResponseEntity.FlagType.Success) {
				GToast.showMessage(this, entity.getError());
			} else {
				//正确地操作了
				GToast.showMessage(this, "新密码已经发送至您的邮箱，请查收");
				Timer timer = new Timer();
				TimerTask tast = new TimerTask() {
					
					@Override
					public void run() {
						// Cancelling the one-shot timer inside its own task ends the timer's
						// thread after it fires.
						timer.cancel();
						finish();
					}
				};
				// The 2000 ms delay leaves the toast visible before the screen finishes.
				timer.schedule(tast, 2000);
				
			}
		}
	}
	
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The keyboard is hidden only when the input method is active and a focused view with a
		// window token exists to take it from.
		if (imm.isActive() && getCurrentFocus()!= null) { 
			if (getCurrentFocus().getWindowToken() != null) { 
				imm.hideSoftInputFromWindow(getCurrentFocus() .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			} 
		}
	}
	
}
