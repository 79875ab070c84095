/*
 * Lets the user draw a gesture pattern to create, check or remove the app's lock password. Each
 * drawing reaches the listener set in onCreate, which counts attempts in passwordTryCount and
 * picks a path. In edit mode with a password already enabled, it compares the drawing to the
 * stored password so the lock can be removed. After setup, it compares the drawing to unlock.
 * Before setup, setPassword runs a draw-twice confirmation. done() ends every successful path: in
 * edit mode it returns a result to the caller, otherwise it hands control to the password launcher
 * chain.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.common.LauncherHandler;
import com.nordenia.igrasp.control.GGesturesPwdView;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.main.R;

public class PasswordSetActivity extends GParentFragmentActivity {

    /**
     * Intent extra key; when true the screen edits or removes the password instead of unlocking or
     * doing first-time setup.
     */
    public static final String Intent_InEdit="inEditMode";

    private GGesturesPwdView passwordView;
    private TextView tvPassworddesc;
    private Button btnPasswordClear,btnPasswordForget;
    private String password;
    /**
     * Counts drawings of at least three points. setPassword treats 1 as the first draw and 2 as
     * the confirmation, the remove path stops at 5, and the clear button resets it to 0.
     */
    private int passwordTryCount=0;
    private boolean inEditMode;
    private boolean isAppSetuped;
    /**
     * Set only when edit mode opens while a password is already enabled; it routes drawings to the
     * remove-password branch instead of setPassword.
     */
    private boolean needClose;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appsetup_password_set);

        passwordView=(GGesturesPwdView)findViewById(R.id.gpvCheck);
        tvPassworddesc=(TextView)findViewById(R.id.tvPassworddesc);
        btnPasswordClear=(Button)findViewById(R.id.btnPasswordClear);
        btnPasswordForget=(Button)findViewById(R.id.btnPasswordForget);

        Intent data=getIntent();
        if(data!=null){
            inEditMode=data.getBooleanExtra(Intent_InEdit,false);
        }
        // Edit mode with an enabled password means the user is turning the lock off, so the title
        // and hint are replaced for that case.
        if(inEditMode&& getApp().getAppConfig().isPasswordEnalbe()){
            needClose=true;
            getSupportActionBar().setTitle("关闭收拾密码");
            tvPassworddesc.setText("请输入您的原密码以关闭手势");
        }

        // Read once here and reused by the listener and by done(), which saves the setup state
        // only when this is false.
        isAppSetuped=getApp().isAppSetup();

        passwordView.setOnDrawingFinishedListener(new GGesturesPwdView.OnDrawingFinishedListener() {
            @Override
            public boolean onDrawingFinished(String gesture) {
                // Returned to the gesture view as the outcome of this drawing; paths that fall
                // through keep false unless set below.
                boolean result=false;
                //drawing too short
                if(gesture.length()<3){
                    GToast.showMessage(PasswordSetActivity.this,"请至少连接3个点", GToast.GMessageType.WARNING);
                }else{
                    passwordTryCount++;
                    if (inEditMode) {
                        if(!needClose){
                            return setPassword(gesture);
                        }else{//需要关闭密码
                            // A match stores an empty password and then finishes through done().
                            if(gesture.equals(getApp().getPassword())){
                                getApp().setPassword("");
                                done();
                                return true;
                            }else if (passwordTryCount==5){
                                done();
                                return false;
                            }else if (passwordTryCount>1) {
                                // Remaining tries are 5 minus the count, so a wrong third drawing
                                // shows 2.
                                GToast.showMessage(PasswordSetActivity.this,"您还剩最后"+String.valueOf(5-passwordTryCount)+"次机会");
                                return false;
                            }
                        }
                    }
                    // Once setup is done, a correct drawing unlocks; from the second wrong drawing
                    // the forget button becomes visible.
                    if(isAppSetuped){
                        if(gesture.equals(getApp().getPassword())){
                            done();
                            result=true;
                        }else if (passwordTryCount>1) {
                            btnPasswordForget.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // Before setup there is no stored password, so the drawing becomes a new
                        // password candidate.
                        result=setPassword(gesture);
                    }
                }
                return result;
            }
        });

        btnPasswordClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the count back at 0, the next drawing counts as 1 and setPassword treats it
                // as a fresh first draw.
                passwordTryCount=0;
            }
        });
        btnPasswordForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PasswordSetActivity.this, GetPassActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * On first run it saves the setup state. In edit mode it returns RESULT_CANCELED with a
     * "setPass" extra holding whether the password is enabled, then finishes. Otherwise it passes
     * the config and the highest bill count to the password launcher chain.
     */
    private void done(){
        if(!isAppSetuped) {
            getApp().saveAppSetup();
        }
        if(inEditMode){
            getApp().saveAppSetup();
            Intent data=new Intent();
            data.putExtra("setPass",getApp().getAppConfig().isPasswordEnalbe());
            setResult(RESULT_CANCELED,data);
            finish();
        }else{
            // The largest bill count from the database goes with the app config to the launcher
            // chain.
            int count=getApp().getDbProxy().getMaxBillCount();
            LauncherHandler passchain = LauncherHandler.ChainBuilder.getPasswordChains();
            if(passchain.handlerLauncher(this,getApp().getAppConfig(),count)){

            }
        }
    }

    /**
     * Two-step confirmation keyed on passwordTryCount. Draw 1 is kept in password; draw 2 must
     * equal it before it is saved through the app and done() runs. A mismatch reveals the clear
     * button, and any draw after the second returns false until that button resets the count.
     */
    public boolean setPassword(String gesture){
        boolean result=true;
        if(passwordTryCount==1){//first try
            this.password=gesture;
            GToast.showMessage(PasswordSetActivity.this, "请再绘制一次");
        }else if(passwordTryCount==2){
            if(password.equals(gesture)){
                getApp().setPassword(gesture);
                done();
            }else{
                GToast.showMessage(PasswordSetActivity.this, "两次输入的密码不一致，请再次输入或者点击“重新连接”", GToast.GMessageType.ERROR);
                btnPasswordClear.setVisibility(View.VISIBLE);
                result=false;
            }
        }else{
            result=false;
        }
        return result;
    }
}
