/*
 * Registers a new account in three stages. First the server checks the phone, password and email.
 * Then an SMS code is sent and verified through SMSSDK. Last comes the registration call. The
 * register button validates the fields and calls CheckRegister; on success GetRegistCode registers
 * an SMSSDK event handler, requests a code and shows a dialog whose confirm button submits the
 * typed code. SDK callbacks are forwarded as Messages to SMSHandle, which calls DoRegist once the
 * code is confirmed for the same number. ResultData saves the credentials on success and finishes
 * with the message and flag. Each request sets its own listener on apihelper just before it is
 * sent.
 */
package com.nordenia.igrasp.main.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDialog;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.andreabaccega.widget.FormEditText;
import com.nordenia.igrasp.common.GDialogFactory;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.net.HomeAPIHelper;
import com.nordenia.igrasp.net.IGraspResponseEntity;

import java.util.HashMap;

public class RegistActivity extends GParentFragmentActivity {

    // 填写从短信SDK应用后台注册得到的APPKEY
    private static final String MOB_SMS_KEY = "YOUR_MOB_SMS_APP_KEY";
    // 填写从短信SDK应用后台注册得到的APPSECRET
    private static final String MOB_SMS_SECRET = "YOUR_MOB_SMS_APP_SECRET";
    /**
     * Country code sent with every SMSSDK request and compared with the country reported back
     * after code submission.
     */
    private static final String CHINACODE = "86";

    private CheckBox chkbShowpass;
    private FormEditText edtRegistPhone, edtregistPass, edtRegistEmail;
    private Button btnRegist;
    private TextView tvregist;
    private HomeAPIHelper apihelper;
    private AppCompatDialog codeDialog;
    private DialogInterface.OnClickListener dialogClick;
    /**
     * Created while the activity is constructed on the main thread, so messages are handled on
     * that thread and handleMessage can update views.
     */
    private SMSHandle handler = new SMSHandle(this);
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        // The SDK is initialized before GetRegistCode or the dialog can make any request.
        SMSSDK.initSDK(this, MOB_SMS_KEY, MOB_SMS_SECRET);

        chkbShowpass = (CheckBox) findViewById(R.id.chkbShowpass);
        edtRegistPhone = (FormEditText) findViewById(R.id.edtRegistPhone);
        edtregistPass = (FormEditText) findViewById(R.id.edtregistPass);
        edtRegistEmail = (FormEditText) findViewById(R.id.edtRegistEmail);
        btnRegist = (Button) findViewById(R.id.btnRegist);
        tvregist = (TextView) findViewById(R.id.tvregist);
        tvregist.setMovementMethod(LinkMovementMethod.getInstance());
        tvregist.setText(Html.fromHtml(getString(R.string.registHint)));
        // Sends both the CheckRegister and the RegisterUser requests.
        apihelper = new HomeAPIHelper(this, config);

        btnRegist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FormEditText[] allFields = {edtRegistPhone, edtregistPass, edtRegistEmail};

                boolean allValid = true;
                for (FormEditText field : allFields) {
                    // testValidity is called before the && so every field is checked and shows its
                    // own error, even after an earlier field has failed.
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    // Indeterminate and not cancelable (the true and false arguments); the
                    // listener below dismisses it when the check returns.
                    progressDialog = ProgressDialog.show(RegistActivity.this, "数据检查...", "请稍等...", true, false);

                    String phone = edtRegistPhone.getText().toString();
                    String password = edtregistPass.getText().toString();
                    String email = edtRegistEmail.getText().toString();
                    apihelper.setListener(new HomeAPIHelper.OnHomeAPIListener() {
                        @Override
                        public void DoEvent(IGraspResponseEntity entity,
                                            Integer Optype) {
                            progressDialog.dismiss();
                            if (entity.getFlag() == IGraspResponseEntity.FlagType.Success) {
                                // An SMS code is requested only after the server accepts the
                                // phone, password and email.
                                GetRegistCode();
                            } else {
                                GToast.showMessage(RegistActivity.this, entity.getError());
                            }
                        }
                    });
                    apihelper.CheckRegister(phone, password, email);
                }
            }
        });

        chkbShowpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    edtregistPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edtregistPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // Shared by every code dialog. It finds the code field in the dialog it is given and
        // submits the code only if the field is valid. The outcome arrives later through the event
        // handler as EVENT_SUBMIT_VERIFICATION_CODE.
        dialogClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppCompatDialog codeDialog = (AppCompatDialog) dialog;

                FormEditText edtregistdialogPass = (FormEditText) codeDialog.findViewById(R.id.edtregistdialogPass);
                if (edtregistdialogPass.testValidity()) {
                    String phone = edtRegistPhone.getText().toString();
                    //提交验证码，其中的code表示验证码，如“1357”
                    SMSSDK.submitVerificationCode(CHINACODE, phone, edtregistdialogPass.getText().toString());
                }
            }
        };
    }

    /**
     * Starts SMS verification. afterEvent copies the SDK's event, result and data into arg1, arg2
     * and obj of a Message, so SMSHandle processes them on its own thread.
     */
    private void GetRegistCode() {
        EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {

                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };

        //注册回调监听接口
        SMSSDK.unregisterAllEventHandler();
        SMSSDK.registerEventHandler(eh); //注册短信回调
        String phoneNumber = edtRegistPhone.getText().toString();
        SMSSDK.getVerificationCode(CHINACODE, phoneNumber);//发送短信验证

        // The dialog opens right away while the code request is still pending.
        codeDialog = GDialogFactory.getRegistDialog(this, dialogClick);
        codeDialog.show();
    }

    /**
     * Final step after the code is verified. It closes the code dialog, rereads the fields and
     * sends RegisterUser with the config user's sex; ResultData handles the reply.
     */
    private void DoRegist() {
        if (codeDialog != null)
            codeDialog.dismiss();

        progressDialog = ProgressDialog.show(this, "注册中...", "请稍等...", true, false);
        String phone = edtRegistPhone.getText().toString();
        String password = edtregistPass.getText().toString();
        String email = edtRegistEmail.getText().toString();
        apihelper.setListener(new HomeAPIHelper.OnHomeAPIListener() {
            @Override
            public void DoEvent(IGraspResponseEntity entity,
                                Integer Optype) {
                progressDialog.dismiss();
                ResultData(entity.getError(), entity.getFlag());
            }
        });

        apihelper.RegisterUser(phone, password, "", 1, email, config.getUser().getSex());
    }

    /**
     * On success it stores the password and phone and sets the sync status to 1 in config, then
     * persists the config. In every case it finishes with RESULT_CANCELED and extras "Msg" and
     * "Flag" (flag.value()), so the caller must read Flag to learn the outcome.
     */
    private void ResultData(String msg, IGraspResponseEntity.FlagType flag) {
        if (flag == IGraspResponseEntity.FlagType.Success) {
            String phone = edtRegistPhone.getText().toString();
            String password = edtregistPass.getText().toString();

            config.setLoginPassword(password);
            config.setPhone(phone);
            config.setSynStatus(1);

            getApp().saveAppConfig();
        }
        Integer nflag = flag.value();//转换
        Intent intent = new Intent();
        intent.putExtra("Msg", msg);
        intent.putExtra("Flag", nflag);
        this.setResult(RESULT_CANCELED, intent);

        this.finish();

    }

    public void setInfo(String info) {
        GToast.showMessage(this, info);
    }

    //短信回调函数
    private static class SMSHandle extends Handler {
        private RegistActivity activity;

        public SMSHandle(RegistActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;

            // Any result other than RESULT_COMPLETE is treated as failure: data is cast to
            // Throwable and its message is shown.
            if (result == EventHandler.RESULT_COMPLETE) {
                //回调完成
                if (event == EventHandler.EVENT_SUBMIT_VERIFICATION_CODE) {
                    //提交验证码成功
                    activity.setInfo("提交验证码成功");
                    //如果是自己本国的电话
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String country = (String) phoneMap.get("country");//国家代号
                    String phone = (String) phoneMap.get("phone");

                    String actphone = activity.edtRegistPhone.getText().toString();
                    // Registration continues only if the verified number has country 86 and
                    // matches the current phone field, so editing the number after the code was
                    // sent stops it.
                    if (country.equals(CHINACODE) && phone.equals(actphone)) {

                        activity.DoRegist();
                    }
                } else if (event == EventHandler.EVENT_GET_VERIFICATION_CODE) {
                    //获取验证码成功
                    activity.setInfo("验证码已经发送");


                } else if (event == 1) {
                    //返回支持发送验证码的国家列表
                    activity.setInfo(data.toString());
                }
            } else {
                activity.setInfo(((Throwable) data).getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps SDK callbacks from reaching the handler after the activity is
        // destroyed.
        SMSSDK.unregisterAllEventHandler();
        super.onDestroy();
    }
}
