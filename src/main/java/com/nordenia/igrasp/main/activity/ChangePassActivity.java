/*
 * Lets the signed-in user change their password. The button handler reads both fields, shows a
 * blocking progress dialog and posts the phone, new password, old password and the config's random
 * value to "ChangePass/Post" through a BaseAsyncTask whose listener is this activity. DoEvent
 * receives the response, dismisses the dialog and hides the keyboard. On failure it shows a
 * message and clears both fields; on success it stores and saves the new password in the app
 * config and closes the screen two seconds later. Two check boxes switch each field between masked
 * and plain text.
 */
package com.nordenia.igrasp.main.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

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

public class ChangePassActivity extends GParentFragmentActivity implements BaseAsyncTask.ResultEvent {
    /**
     * New password exactly as it was sent in DoClick; DoEvent writes this value, not the field's
     * current text, into the config on success.
     */
    private String ChangePassword;
    /**
     * Created in DoClick and dismissed in DoEvent, so DoEvent relies on a request having been
     * started from DoClick first.
     */
    private ProgressDialog progressDialog;
    private Button btnOk;
    private CheckBox chkOld, chknew;
    private FormEditText passOld, passNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepass);
        passOld = (FormEditText) findViewById(R.id.edtregistPassOld);
        passNew = (FormEditText) findViewById(R.id.edtregistPass);
        chkOld = (CheckBox) findViewById(R.id.chkbShowpassOld);
        chknew = (CheckBox) findViewById(R.id.chkbShowpass);
        btnOk = (Button) findViewById(R.id.btnchangePass);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoClick();
            }
        });
        chkOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the typed characters; unchecked masks them again. The same pattern
                // is used for the new-password box below.
                if (isChecked) {
                    passOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        chknew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });


    }

    private void DoClick() {
        // Indeterminate and not cancelable (true, false), so the user can neither press the button
        // again nor back out until DoEvent dismisses it.
        progressDialog = ProgressDialog.show(this, "数据处理中...", "请稍等...",
                true, false);
        ChangePassword = passNew.getText().toString();
        String OldPassword = passOld.getText().toString();
        ChangePass(config.getPhone(), ChangePassword, OldPassword, config.getRandom());
    }

    private void ChangePass(String Phone, String ChangePassword, String OldPassword, String Random) {
        BaseAsyncTask bat = new BaseAsyncTask(this, 1, "ChangePass/Post");
        JSONObject params = new JSONObject();
        try {
            params.put("Phone", Phone);
            params.put("ChangePassword", ChangePassword);
            params.put("OldPassword", OldPassword);
            params.put("Random", Random);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is set before execute so that the result is routed to DoEvent.
        bat.setListener(this);
        bat.execute(params);
    }


    @Override
    public void DoEvent(IGraspResponseEntity entity) {
        // Runs first in every outcome, so the dialog never stays up after a response.
        progressDialog.dismiss();
        hintKbTwo();
        // A null entity, meaning no usable response, is reported like a failure and also clears
        // both fields.
        if (entity == null) {
            GToast.showMessage(this, "修改密码操作失败");
            ClearPass();
            return;
        }
        if (!(entity.getFlag() == IGraspResponseEntity.FlagType.Success)) {

            GToast.showMessage(this, entity.getError());
            ClearPass();
            return;
        }
        // Only reached when the flag is Success; saveAppConfig persists the changed config.
        config.setLoginPassword(ChangePassword);
        getApp().saveAppConfig();
        GToast.showMessage(this, "修改密码操作成功");
        // The toast stays visible for 2000 ms before the screen closes; calling cancel inside run
        // ends the Timer's thread after this one-shot task.
        Timer timer = new Timer();
        TimerTask tast = new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                ChangePassActivity.this.finish();
            }
        };
        timer.schedule(tast, 2000);// 2秒后执行Tast
    }

    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a focused view with a window token; without one, nothing is done.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    // //////////////////////////////////修改密码BEGIN///////////////////////////////////
    private void ClearPass() {
        // Called after every failure so that the user re-enters both passwords.
        passNew.setText("");
        passOld.setText("");
    }
    // //////////////////////////////////修改密码END///////////////////////////////////
}
