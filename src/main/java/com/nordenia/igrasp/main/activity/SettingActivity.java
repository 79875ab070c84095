/*
 * Shows the app's settings screen: the activity hosts a preference fragment that loads the
 * preferences from XML, shows the values saved in the application config, and writes each change
 * back through the application object straight away. The fragment sets the activity's needRefresh
 * flag when the lightning-input option changes, and finish hands that flag back to the caller
 * under the "SETTING" extra. The password option is changed only through PasswordSetActivity,
 * whose result sets the checkbox. Registered users see backup, restore and reset disabled.
 */
package com.nordenia.igrasp.main.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.control.DialogSettingBackup;
import com.nordenia.igrasp.control.DialogSettingReset;
import com.nordenia.igrasp.control.DialogSettingRestore;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.main.R;
import com.umeng.fb.FeedbackAgent;

/**
 * 设置activity
 * 
 */
public class SettingActivity extends AppCompatPreferenceActivity {

	/** 返回时是否需要刷新 */
	private boolean needRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared on each creation, so finish reports only a change made during this visit.
		setNeedRefresh(false);
		// The fragment fills the whole content area, so the activity sets no layout of its own.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new MyPreferenceFragment())
				.commit();
	}

	/**
	 * Runs for every way of closing the screen, so the caller always receives the refresh flag.
	 */
	public void finish() {
		// 回传处理
		Intent intent = new Intent();
		intent.putExtra("SETTING", isNeedRefresh());
		// The result code is always RESULT_CANCELED, so a caller has to read the SETTING extra to
		// learn whether anything changed.
		setResult(RESULT_CANCELED, intent);
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 
	 * 配置页面Fragment
	 * 
	 */

	public static class MyPreferenceFragment extends PreferenceFragment {

		/**
		 * Extra key under which the result from PasswordSetActivity is read for the new
		 * password-lock state.
		 */
		public static final String Intent_PasswordSeted = "setPass";
		/** 标识是否启用延迟显示功能 */
		private CheckBoxPreference cbpLazy;

		/** 标识是否启用闪电输入 */
		private CheckBoxPreference cbpLightning;

		/** 标识是否启用密码锁 */
		private CheckBoxPreference cbpPassword;

		/** 配置信息类 */
		GApplicationConfig config;

		/**
		 * 对话框类定义
		 */

		/** 备份数据对话框 */
		private DialogSettingBackup dlgBackup;

		/** 还原数据对话框 */
		private DialogSettingRestore dlgRestore;

		/** 重置数据对话框 */
		private DialogSettingReset appReset;

		/** 评分 */
		private PreferenceScreen psRate;

		/** 关于 */
		private PreferenceScreen psAbout;

		/** 创意开发 */
		private PreferenceScreen psProducerName;

		/** 信息反馈 */
		private PreferenceScreen feedBack;

		/** 请求密码设置标识 */
		private static final int Request_forPassword = 1;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.preference.PreferenceFragment#onActivityResult(int, int,
		 * android.content.Intent)
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A result for another request code, or one without an intent, leaves the checkbox as
			// it is.
			if (requestCode == Request_forPassword && data != null) {
				// When the extra is absent, the saved config value is used, so the box falls back
				// to the stored state.
				Boolean value = data.getBooleanExtra(Intent_PasswordSeted, config.isPasswordEnalbe());
				cbpPassword.setChecked(value);
			}
		}

		/**
		 * 当preference创建时被调用
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The preferences must be inflated before the findPreference calls below, which would
			// otherwise find nothing for these keys.
			addPreferencesFromResource(R.xml.preferences);
			config = ((IGraspApplication) getActivity().getApplication())
					.getAppConfig();

			/**
			 * *********************************设置页面项相绑定***************************
			 */
			cbpLazy = (CheckBoxPreference) findPreference("cbpLazy");
			cbpPassword = (CheckBoxPreference) findPreference("cbpPassword");
			cbpLightning = (CheckBoxPreference) findPreference("cbpLightning");
			psRate = (PreferenceScreen) findPreference("psRate");
			psAbout = (PreferenceScreen) findPreference("psAbout");
			psProducerName = (PreferenceScreen) findPreference("psProducerName");
			feedBack = (PreferenceScreen) findPreference("feedBack");
			// 显示已保存的设置：勾选详细分类即不启用延迟显示
			cbpLazy.setChecked(!config.isEnableLazy());
			cbpLightning.setChecked(config.isEnableLightning());

			/** 监听延迟显示设置项功能 */
			cbpLazy.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// The stored flag is the inverse of the box, so checking it turns lazy
							// display off. This change is saved but does not set needRefresh.
							if (newValue instanceof Boolean) {
								//得到设置选项勾选信息
								Boolean boolVal = (Boolean) newValue;
								// 设置非延迟显示状态：!boolVal
								((IGraspApplication) getActivity().getApplication()).getAppConfig().setEnableLazy(!boolVal);

								// 保存设置
								((IGraspApplication) getActivity()
										.getApplication()).saveAppConfig();
							}
							// Returning true lets the checkbox take the new value.
							return true;
						}
					});

			/** 监听闪电输入设置项功能 */
			cbpLightning
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// Unlike the lazy option, this one marks the activity for refresh, so
							// the caller learns of it through finish.
							if (newValue instanceof Boolean) {
								// 设置是否启用闪电输入项
								Boolean boolVal = (Boolean) newValue;
								((IGraspApplication) getActivity().getApplication()).getAppConfig().setEnableLightning(boolVal);

								// 保存设置
								((IGraspApplication) getActivity()
										.getApplication()).saveAppConfig();
								// 设置栈需返回标识
								((SettingActivity) getActivity())
										.setNeedRefresh(true);
							}
							return true;
						}
					});

			/** 监听密码锁设置项 */
			cbpPassword
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {

							// 调出密码设置界面
							Intent intent = new Intent();
							// Opens the password screen in edit mode. Its answer comes back in
							// onActivityResult under request code 1.
							intent.setClass(getActivity(),
									PasswordSetActivity.class);
							intent.putExtra("inEditMode", true);
							startActivityForResult(intent,
									Request_forPassword);
							// Returning false lets the preference go on with its default click
							// handling, which passes the toggle to the change listener below, and
							// that listener refuses it.
							return false;
						}
					});
			cbpPassword
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// The tap leaves the box as it is; onActivityResult sets it.
							return false;
						}
					});
			// The initial state is read from the application object, while onActivityResult falls
			// back to the config's value.
			cbpPassword.setChecked(((IGraspApplication) getActivity().getApplication()).isPasswordEnalbe());

			/** 跳转到应用商店进行评分 */
			psRate.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Uri uri = Uri.parse("market://details?id="
							+ getActivity().getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// With no app that handles the market URI, startActivity throws, and the user
					// is shown a message instead of the screen failing.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						GToast.showMessage(getActivity(),	"您需要安装一个应用市场软件");
					}
					return false;
				}
			});

			psAbout.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// 访问关于界面
					Intent intent = new Intent();
					intent.setClass(getActivity(), AboutActivity.class);
					startActivity(intent);
					return false;
				}
			});

			psProducerName
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							// 访问制作人员界面
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									CreditsActivity.class);
							startActivity(intent);
							return false;
						}
					});

			feedBack.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Opens the Umeng feedback screen from the current activity.
					FeedbackAgent agent = new FeedbackAgent(getActivity());
					agent.startFeedbackActivity();
					return false;
				}
			});

			/********************************************************************************************/

			/**
			 * **********注册用户禁用本地备份、还原和重置**********
			 */
			if (((IGraspApplication) getActivity().getApplication())
					.getAppConfig().CheckIsRegister()) {
				// These preferences are looked up only for registered users. For other users the
				// fields stay null and the dialogs keep their normal behaviour.
				dlgBackup = (DialogSettingBackup) findPreference("dlgBackup");
				dlgRestore = (DialogSettingRestore) findPreference("dlgRestore");
				dlgBackup.setSummary("您是注册用户，请使用云同步");
				dlgBackup.setEnabled(false);
				dlgRestore.setSummary("您是注册用户，请使用云同步");
				dlgRestore.setEnabled(false);
				appReset = (DialogSettingReset) findPreference("appReset");
				appReset.setSummary("您是注册用户，请使用云同步");
				appReset.setEnabled(false);
			}
		}
	}

	/**
	 * Read by finish to fill the SETTING extra.
	 */
	public boolean isNeedRefresh() {
		return needRefresh;
	}

	/**
	 * Set to true by the lightning listener and cleared in onCreate.
	 */
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}
	
}
