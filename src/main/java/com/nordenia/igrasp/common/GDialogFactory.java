/*
 * Builds the app's modal dialogs with the support-library AlertDialog builder and returns them
 * unshown, so the caller decides when to call show. Each factory sets a layout or message, a title
 * and two buttons. The positive button reports to the caller's listener, which must tell the
 * buttons apart by the which argument wherever the negative button is routed to it too. All but
 * getXuqiaolunDialog are non-cancelable, so the back key does not close them.
 */
package com.nordenia.igrasp.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.main.R;

/**
 * V7的实现
 */
public class GDialogFactory {
	public static AppCompatDialog getRegistDialog(Context context, OnClickListener clk) {
		Builder builder = new Builder(context);

		// The layout is given by resource id and inflated by the dialog itself, so its fields are
		// reached through the dialog once it is shown.
		builder.setView(R.layout.dialog_regist);
		builder.setTitle("短信验证");
		builder.setCancelable(false);
		builder.setPositiveButton("验证", clk);
		// The negative button dismisses the dialog here and never reaches clk, so clk only sees
		// the positive press.
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AppCompatDialog dialog = builder.create();

		return dialog;
	}

	public static AppCompatDialog getRegisterDialog(Context context, OnClickListener clk) {
		Builder builder = new Builder(context);
		builder.setView(R.layout.dialog_infoshow);
		builder.setTitle("注册");
		builder.setCancelable(false);
		builder.setPositiveButton("现在注册", clk);
		builder.setNegativeButton("以后再说",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AppCompatDialog dialog = builder.create();

		return dialog;
	}

	public static AppCompatDialog getInviteDialog(Context context, OnClickListener clk) {
		Builder builder = new Builder(context);
		builder.setView(R.layout.dialog_invite);
		builder.setTitle("邀请");
		builder.setCancelable(false);
		builder.setPositiveButton("现在就做", clk);
		// Both buttons go to the same clk, which must check which (BUTTON_POSITIVE or
		// BUTTON_NEGATIVE) to know whether the user accepted.
		builder.setNegativeButton("以后再说", clk);
		AppCompatDialog dialog = builder.create();

		return dialog;
	}

	public static AppCompatDialog getAddFamlyDialog(Context context, OnClickListener clk) {
		Builder builder = new Builder(context);
		builder.setView(R.layout.dialog_addfamly);
		builder.setTitle("加入家庭");
		builder.setCancelable(false);
		builder.setPositiveButton("我加入", clk);
		builder.setNegativeButton("我拒绝", clk);
		AppCompatDialog dialog = builder.create();
		return dialog;
	}

	public static AppCompatDialog getManuallyBackupDialog(Context context, OnClickListener clk) {
		Builder builder = new Builder(context);
		builder.setView(R.layout.dialog_backup);
		builder.setTitle("备份数据");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", clk);
		builder.setNegativeButton("取消", clk);
		AppCompatDialog dialog = builder.create();
		return dialog;
	}

	@SuppressLint("InflateParams")
	public static AppCompatDialog getAddAccountDialog(Context context, OnClickListener clk) {
		Builder builder = new Builder(context);
		LayoutInflater factory = LayoutInflater.from(context);
		// Unlike the other factories, this one inflates the layout itself with no parent, because
		// the spinner must be found and given its adapter before the view is attached. The null
		// parent is why the lint warning is suppressed.
		final View textEntryView = factory.inflate(R.layout.dialog_sel_input,
				null);

		Spinner accountTypeSpinner = (Spinner) textEntryView
				.findViewById(R.id.dialogSelSpinner);
		// Spinner entries come from the accounttypes string array, with separate layouts for the
		// closed item and the drop-down list.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				context, R.array.accounttypes,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		accountTypeSpinner.setAdapter(adapter);

		builder.setView(textEntryView);
		builder.setTitle("增加账户");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", clk);
		builder.setNegativeButton("取消", clk);
		AppCompatDialog dialog = builder.create();
		return dialog;
	}

	public static AppCompatDialog getXuqiaolunDialog(final Context context) {
		Builder builder = new Builder(context);
		builder.setTitle("求关注");
		builder.setMessage("打开微信，关注我的账号吧：sample_account");
		builder.setCancelable(true);
		builder.setPositiveButton("现在打开",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String packageName = "com.tencent.mm";

						// Launches a fixed external app through its launcher activity; NEW_TASK
						// starts it in a task of its own.
						Intent intent = new Intent();
						ComponentName cmp = new ComponentName(packageName,
								"com.tencent.mm.ui.LauncherUI");
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory("android.intent.category.LAUNCHER");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(cmp);

						try {
							context.startActivity(intent);
						} catch (Exception e) {
							// If the app is absent or cannot be started, the exception is caught
							// and a toast asks the user to open it by hand. The cast means context
							// must be an Activity.
							GToast.showMessage((Activity) context,"打开微信失败了，请手动打开");
						}

					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AppCompatDialog dialog = builder.create();
		return dialog;
	}
}
