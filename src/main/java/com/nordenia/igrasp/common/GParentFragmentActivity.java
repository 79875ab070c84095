/*
 * Base activity that the app's screens extend. On creation it applies the theme, tints the status
 * bar and picks up the shared GApplicationConfig; it reports each pause and resume to the
 * MobclickAgent analytics agent.
 */
package com.nordenia.igrasp.common;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.nordenia.igrasp.main.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class GParentFragmentActivity extends AppCompatActivity {
	protected GApplicationConfig config;
	protected View mainView ;
	
    public static final String TIMEPICKER_TAG = "timepicker";
    public static final String DATEPICKER_TAG = "datepicker";
	public IGraspApplication getApp() {
		return (IGraspApplication) getApplication();
	}   
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tint the status bar only when not running fullscreen
		if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
			// setTheme runs after super.onCreate but before any subclass sets its content view,
			// which is what lets the theme take effect.
			setTheme(R.style.IGraspTheme_AppThemeMan);
            // This is a colour resource id, not a colour value, which is what
            // setStatusBarTintResource takes.
            int statusBarColor = R.color.man_primary_color_dark;
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintResource(statusBarColor);//通知栏所需颜色
            }
		}
		
		// Subclasses can use config only after calling super.onCreate, since it is assigned here.
		config = getApp().getAppConfig(); 

	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}  
}
