/*
 * Shows the launch screen with two staggered scale animations. After a one-second delay it asks a
 * LauncherHandler chain to handle start-up, passing the app config and the largest bill ID from
 * the database. When the chain returns false, FileUtil.ResetSDCard is called and a login link and
 * a start button appear; each one opens its screen and finishes this activity. The delay goes
 * through a Handler created in onCreate on the main thread, so startAdapterStep runs on the UI
 * thread and can touch views.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.common.LauncherHandler;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.util.FileUtil;

public class LauncherActivity extends GParentFragmentActivity {
    /**
     * Message code posted by onCreate to trigger startAdapterStep.
     */
    public static final int THREADSTART = 0x01;
    private Button btnStart;
    private View viewLuncherBg;
    private View viewLuncherBg2;
    private TextView tvLauncherLogin;
    private int maxBillCount;//记录最大单据ID
    private Handler oshandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        viewLuncherBg = findViewById(R.id.viewLuncherBg);
        Animation scaleAni = AnimationUtils.loadAnimation
                (LauncherActivity.this, R.anim.scale_water);
        viewLuncherBg.setAnimation(scaleAni);
        scaleAni.start();

        viewLuncherBg2 = findViewById(R.id.viewLuncherBg2);
        final Animation scaleAni2 = AnimationUtils.loadAnimation
                (LauncherActivity.this, R.anim.scale_water);
        viewLuncherBg2.setAnimation(scaleAni2);
        // The second animation starts 2500 ms after the first, so the two overlap instead of
        // playing in step.
        scaleAni2.setStartOffset(2500);
        scaleAni2.start();


        oshandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case THREADSTART:
                        startAdapterStep();
                        break;
                    default:
                        break;
                }
                // Returning true marks every message as handled, unknown codes included.
                return true;
            }
        });
        oshandler.sendEmptyMessageDelayed(THREADSTART, 1000);
    }

    public void startAdapterStep() {
        // Read just before the chain runs and passed into it.
        maxBillCount = getApp().getDbProxy().getMaxBillCount();


        LauncherHandler launcherhandler = LauncherHandler.ChainBuilder.getChains();
        // A true result leaves the screen as it is; only false reveals the two entry points.
        if (!launcherhandler.handlerLauncher(this, getApp().getAppConfig(), maxBillCount)) {
            FileUtil.ResetSDCard();
            tvLauncherLogin = (TextView) findViewById(R.id.tvLauncherLogin);
            btnStart = (Button) findViewById(R.id.btnLauncherStart);

            tvLauncherLogin.setVisibility(View.VISIBLE);
            btnStart.setVisibility(View.VISIBLE);

            tvLauncherLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(LauncherActivity.this, LoginActivity.class);
                    // Tells LoginActivity it came from here, so its finish() starts this launcher
                    // again.
                    intent.putExtra(LoginActivity.Intent_FromPage, LoginActivity.FromPage_Launcher);
                    startActivity(intent);
                    LauncherActivity.this.finish();
                }
            });
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(LauncherActivity.this, AppSetupActivity.class);
                    startActivity(intent);
                    LauncherActivity.this.finish();
                }
            });
        }
    }
}
