/*
 * Confirming this settings dialog resets the app. It resets the database through the proxy, sets
 * the usage step back to first use, saves and reloads app data, resets the SD card files, and
 * flags SettingActivity to refresh. The dialog's context must be a SettingActivity for both casts
 * to work.
 */
package com.nordenia.igrasp.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.main.activity.SettingActivity;
import com.nordenia.igrasp.util.FileUtil;

public class DialogSettingReset extends DialogPreference {
	public DialogSettingReset(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			IGraspApplication app = (IGraspApplication) getContext()
					.getApplicationContext();
			// The database reset runs before the config change, so the data reloaded by iniAppData
			// below comes from the reset database.
			app.getDbProxy().appRest();
			//这里是直接重置
			app.getAppConfig().setUsedStep(GApplicationConfig.UserUsedStep.UUSFIRST);
			app.saveAppSetup();
			app.iniAppData();
			FileUtil.ResetSDCard();
			((SettingActivity)this.getContext()).setNeedRefresh(true);
			GToast.showMessage((Activity) getContext(), "系统重置成功");
			dialog.dismiss();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		}

	}

}
