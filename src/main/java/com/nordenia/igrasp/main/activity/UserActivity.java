/*
 * Shows the signed-in user's profile. On create it sends two requests built from the configured
 * phone and random values, one for the account record and one for the photo, and fills the
 * nickname, email, usage days, record count and photo. Replies come back through BaseAsyncTask
 * listeners: the activity itself handles the account reply in DoEvent, while anonymous listeners
 * send the photo reply to headEvent and the edit reply to InfoChangeOver. Tapping the nickname or
 * email row opens an input dialog through EditOp, which does nothing until the photo reply has
 * arrived. A confirmed non-empty value is posted through UpdateUser and shown at once.
 */
package com.nordenia.igrasp.main.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.igrasp.common.BaseAsyncTask;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.net.IGraspResponseEntity;
import com.nordenia.igrasp.util.DateUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends GParentFragmentActivity
		implements BaseAsyncTask.ResultEvent {
	private TextView doeditPass;
	private Button btnOk;
	private ImageView ivUserHead;
	private TextView ivUserName;
	private TextView ivEmail;
	private View rlEmail;
	private View rlUserName;
	private View rlUserHead;
	private GApplicationConfig config;
	/**
	 * Gate for EditOp. It starts false in onCreate and is set to true only in headEvent, on any
	 * photo reply, failed or not. It is never reset.
	 */
	private Boolean isGetData;
	/**
	 * Current text of the field being edited, copied in EditOp to prefill the dialog.
	 */
	private String changeName;
	/**
	 * Dialog title passed to EditOp. It is kept so that EditObj, which runs later when the
	 * dialog's OK is clicked, can tell whether the nickname or the email was edited.
	 */
	private String gname;
	private TextView tvUserAllDay;
	private TextView tvUserTotalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		config = getApp().getAppConfig();
		isGetData = false;
		changeName = "";
		doeditPass = (TextView) findViewById(R.id.tvdoeditPass);
		btnOk = (Button) findViewById(R.id.btnUserExit);
		ivUserHead = (ImageView) findViewById(R.id.ivUserHead);
		ivUserName = (TextView) findViewById(R.id.ivUserName);
		ivEmail = (TextView) findViewById(R.id.ivEmail);
		rlEmail = findViewById(R.id.rlEmail);
		rlUserName = findViewById(R.id.rlUserName);
		rlUserHead = findViewById(R.id.rlUserHead);

		tvUserAllDay = (TextView) findViewById(R.id.tvUserAllDay);
		tvUserTotalCount = (TextView) findViewById(R.id.tvUserTotalCount);

		rlUserHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		rlEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditOp("更改邮箱");
			}
		});
		rlUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditOp("更改昵称");
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doeditPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePass();
			}
		});
		// The account info and photo requests are sent here; DoEvent and headEvent handle their replies.
		this.getUserinfo();
		getHead();
	}

	/**
	 * Besides sending the account request, fills the two statistic labels locally: the days from
	 * the configured first-use date to now, and the count from the local database's
	 * getMaxBillCount.
	 */
	private void getUserinfo() {
		BaseAsyncTask bat = new BaseAsyncTask(this, 0, "UpdateUserAccount/Get");
		JSONObject params = new JSONObject();
		try {
			params.put("phone", config.getPhone());
			params.put("random", config.getRandom());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		bat.setListener(this);
		bat.execute(params);
		int dayCount = (int) DateUtil.dayCount(config.getFirstUse(), new Date());
		tvUserAllDay.setText("持续记账" + dayCount + "天");
		int recordCount = getApp().getDbProxy().getMaxBillCount();
		tvUserTotalCount.setText("总共记录" + recordCount + "笔");
	}

	private void getHead() {
		BaseAsyncTask bat = new BaseAsyncTask(this, 0, "UpdateUserPhoto/Get");
		JSONObject params = new JSONObject();
		try {
			params.put("phone", config.getPhone());
			params.put("random", config.getRandom());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		bat.setListener(new BaseAsyncTask.ResultEvent() {
			@Override
			public void DoEvent(IGraspResponseEntity entity) {
				headEvent(entity);
			}
		});
		bat.execute(params);
	}

	/**
	 * Handles the photo reply: a null entity and a non-success flag each show a toast. On success
	 * the error field carries the photo as Base64 text, decoded to bytes and then to a Bitmap. An
	 * empty string leaves the current image unchanged.
	 */
	private void headEvent(IGraspResponseEntity entity) {
		// Set before the checks, so editing is unlocked even when the photo request failed.
		isGetData = true;
		if (entity == null) {
			GToast.showMessage(this, "取得用户头像失败");
		} else if (entity.getFlag() != IGraspResponseEntity.FlagType.Success) {
			GToast.showMessage(this, entity.getError());
		} else {
			if (!entity.getError().equals("")) {
				byte[] bytes = Base64.decode(entity.getError(), Base64.DEFAULT);
				Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
				ivUserHead.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Opens ChangePassActivity for a result, under HomeActivity's request code.
	 */
	private void changePass() {
		Intent intent = new Intent();
		intent.setClass(this, ChangePassActivity.class);
		startActivityForResult(intent, HomeActivity.HOMEAPI_CHANGEPASS);
	}

	@Override
	public void DoEvent(IGraspResponseEntity entity) {
		if (entity == null) {
			GToast.showMessage(this, "取得用户信息失败");
		} else if (entity.getFlag() != IGraspResponseEntity.FlagType.Success) {
			GToast.showMessage(this, entity.getError());
		} else
			try {
				JSONObject obj = new JSONObject(entity.getError());
				if (obj.has("UserName")) {
					ivUserName.setText(obj.getString("UserName"));
				}
				if (obj.has("Email")) {
					ivEmail.setText(obj.getString("Email"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	@SuppressLint("InflateParams")
	protected void EditOp(String name) {
		// 填写修改的内容
		if (isGetData) {
			if (name.equals("更改昵称")) {
				changeName = ivUserName.getText().toString();
			} else {
				changeName = ivEmail.getText().toString();
			}
			gname = name;
			final View textEntryView = LayoutInflater.from(this)
					.inflate(R.layout.dialog_input, null);
			AlertDialog dlg = new AlertDialog.Builder(this)
					.setTitle("【" + name + "】")
					.setView(textEntryView)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									EditText inputText = (EditText) textEntryView
											.findViewById(R.id.dialoginputnameedit);
									String sName = inputText.getText()
											.toString();
									if (!sName.isEmpty()) {
										EditObj(sName);
									}
								}
							})
					// 自定义按钮点击事件
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							}).create();
			EditText inputText = (EditText) textEntryView
					.findViewById(R.id.dialoginputnameedit);
			inputText.setText(changeName);
			dlg.show();
		}
	}

	/**
	 * Sends the change and updates the label right away. InfoChangeOver only shows a toast, so the
	 * label keeps the new text whatever the reply.
	 */
	private void EditObj(String sName) {
		if (gname.equals("更改昵称")) {
			UpdateUser(sName, "");
			ivUserName.setText(sName);
		} else {
			UpdateUser("", sName);
			ivEmail.setText(sName);
		}
	}

	/**
	 * Posts both fields each time, with an empty string for the one not being changed. For
	 * example, a rename sends NickName set to the new name and Email set to an empty string.
	 */
	private void UpdateUser(String userName, String Email) {
		BaseAsyncTask bat = new BaseAsyncTask(this, 1,
				"UpdateUserAccount/Post");
		JSONObject params = new JSONObject();
		try {
			params.put("Phone", config.getPhone());
			params.put("Random", config.getRandom());
			params.put("NickName", userName);
			params.put("Email", Email);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		bat.setListener(new BaseAsyncTask.ResultEvent() {
			@Override
			public void DoEvent(IGraspResponseEntity entity) {
				InfoChangeOver(entity);
			}
		});
		bat.execute(params);
	}

	/**
	 * Reports the Post's result as a toast for null, failed and successful replies alike.
	 */
	private void InfoChangeOver(IGraspResponseEntity entity) {
		if (entity == null) {
			GToast.showMessage(this, "取得用户信息失败");
		} else if (entity.getFlag() != IGraspResponseEntity.FlagType.Success) {
			GToast.showMessage(this, entity.getError());
		} else
			GToast.showMessage(this, "更新用户信息成功");
	}
}
