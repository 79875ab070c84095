/*
 * Logs a user in by phone and password and, when no phone was stored in config beforehand,
 * downloads the user's backup data before entering the home screen. DoClick validates the form
 * fields, sends HomeAPIHelper.Login and registers two listeners. The first handles the login
 * answer; the second drives DoDownAllData, which steps fileType from 0 to FT_DATA to FT_CONFIG,
 * requesting one file per step and restoring it through downfile. After the config step the
 * database is rebuilt, and GetResultEx opens HomeActivity with the login values saved by
 * SetResultValue. With a stored phone, a successful login just returns its result through
 * GetResult.
 */
package com.nordenia.igrasp.main.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.net.HomeAPIHelper;
import com.nordenia.igrasp.net.IGraspResponseEntity;
import com.nordenia.igrasp.util.FileUtil;

import java.io.File;

public class LoginActivity extends GParentFragmentActivity {
    private FormEditText edtLoginPhone;
    private FormEditText edtLoginPass;
    private Button btnLogin;
    private TextView LoginForgetPass;
    /**
     * Set from the Intent_FromPage extra and read by finish() to decide whether to reopen the
     * launcher.
     */
    public boolean fromLauncher;
    private IGraspResponseEntity.FlagType loginflag;
    private String loginmsg;
    private String loginrandom;
    private Integer loginstatus;
    public static final String Intent_FromPage = "fromActivity";
    public static final int FromPage_Launcher = 0x01;
    private ProgressDialog progressDialog;

    /**
     * Download stage: 0 before any file, then FT_DATA, then FT_CONFIG; it is reset to 0 whenever
     * the sequence stops on an error.
     */
    private Integer fileType;
    /**
     * True when the stored phone is empty; it selects the download path over the plain result
     * path.
     */
    private Boolean isDown;

    private HomeAPIHelper apihelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        /**绑定布局 begin**/
        edtLoginPhone = (FormEditText) findViewById(R.id.edtLoginPhone);
        edtLoginPass = (FormEditText) findViewById(R.id.edtLoginPass);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        LoginForgetPass = (TextView) findViewById(R.id.tvLoginForgetPass);
        fileType = 0;
        fromLauncher = false;
        Intent data = getIntent();
        if (data != null) {
            int from = data.getIntExtra(Intent_FromPage, -1);
            fromLauncher = (from == FromPage_Launcher);
        }
        /**绑定布局 end**/
        apihelper = new HomeAPIHelper(this,config);
        edtLoginPhone.setText(config.getPhone());
        edtLoginPass.setText(config.getLoginPassword());

        isDown = config.getPhone().equals("");

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormEditText[] allFields = {edtLoginPhone, edtLoginPass};
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    // testValidity is evaluated before &&, so every field shows its error even
                    // after an earlier one fails.
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    DoClick();
                }
            }

        });

        LoginForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, GetPassActivity.class);
                startActivityForResult(intent, HomeActivity.HOMEAPI_GETPASS);
            }
        });

    }

    public void DoClick() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        // Indeterminate and not cancellable; the login listener dismisses it.
        progressDialog = ProgressDialog.show(this, "登录中...", "请稍等...", true, false);

        String phone = edtLoginPhone.getText().toString();
        String password = edtLoginPass.getText().toString();
        apihelper.setListener(new HomeAPIHelper.OnHomeAPIListener() {
            @Override
            public void DoEvent(IGraspResponseEntity entity, Integer Optype) {
                progressDialog.dismiss();

                String ErrInfo = entity.getError();
                // The not-registered error is treated like success: sync status is reset to 0 and
                // saved, and then the result path below still runs.
                if (ErrInfo.equals("您还未在系统中注册，请先注册账户")) {
                    //更新标志位，下次登陆时，进行更新
                    config.setSynStatus(0);
                    getApp().saveAppConfig();
                }

                if ((entity.getFlag() == IGraspResponseEntity.FlagType.Success)
                        || (ErrInfo.equals("您还未在系统中注册，请先注册账户"))) {
                    // On the download path the values are only stored for GetResultEx; otherwise
                    // the activity returns its result at once.
                    if (isDown){
                        SetResultValue(entity.getFlag(), entity.getError(), entity.getResultValue(), entity.getUserStatus());
                    }else {
                        GetResult(entity.getFlag(), entity.getError(), entity.getResultValue(), entity.getUserStatus());
                    }
                }
                // Shown for every answer, success included.
                GToast.showMessage(LoginActivity.this, ErrInfo);
            }
        });

        apihelper.setOverListener(new HomeAPIHelper.OnHomeAPIListener() {
            @Override
            public void DoEvent(IGraspResponseEntity entity, Integer Optype) {
                // Only the download path continues the file sequence from here.
                if (isDown){
                    DoDownAllData(entity);
                }
            }
        });

        apihelper.Login(phone,password,"");
    }

    /** Returns false only when the downloaded file could not be written. */
    private boolean downfile(IGraspResponseEntity entity) {
        // A failed answer carries no file; returning true lets DoDownAllData decide from the error
        // text.
        if (entity.getFlag() != IGraspResponseEntity.FlagType.Success) {
            return true;
        }
        String fileStr = entity.getResultValue();
        String FromFile;
        // Stage 0 or any unlisted stage reaches the final else and writes nothing.
        if (fileType == HomeAPIHelper.FT_DATA) {
            FromFile = getFilePath(".db",
                    "igrasp", entity.getSex());
        }else if(fileType == HomeAPIHelper.FT_OWNERLOG){
            FromFile = getFilePath(".sql",
                    "SqlLog", entity.getSex());
        }else if (fileType == HomeAPIHelper.FT_CONFIG){
            FromFile = getFilePath(".conf",
                    "config", entity.getSex());
        }else {
            return true;
        }
        try {
            FileUtil.decoderBase64File(fileStr,FromFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The data file is copied over the app's igrasp.db and the config file is loaded into
        // shared preferences; any other type stays where it was written.
        if (fileType == HomeAPIHelper.FT_DATA) {
            String toFile = getDatabasePath("igrasp.db").getPath();
            FileUtil.copyFile(FromFile, toFile);
        } else if (fileType == HomeAPIHelper.FT_CONFIG) {
            File f = new File(FromFile);
            FileUtil.loadSharedPreferencesFromFile(this, f);
        }
        return true;
    }

    public void finish() {
        if (fromLauncher) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, LauncherActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    /**
     * The fileType parameter is the extension and shadows the field of the same name. Example:
     * (".db", "igrasp", 0) gives <external storage>/com.nordenia.igrasp/sqlLog/igrasp20.db, and
     * any sex other than 0 uses 10 instead. Empty arguments fall back to .db and igrasp.
     */
    public String getFilePath(String fileType,
                              String filename, Integer sex) {
        if (fileType.equals("")) {
            fileType = ".db";
        }


        String filePath = "/com.nordenia.igrasp/sqlLog/"
                + (filename.equals("") ? "igrasp" : filename);

        if (sex.equals(0)) {
            filePath += "20" + fileType;
        } else {
            filePath += "10" + fileType;
        }

        File dir = Environment.getExternalStorageDirectory();
        return dir.getPath() + filePath;
    }

    private void DoDownAllData(IGraspResponseEntity entity) {

        // First branch: a file could not be written. Second branch: an error answer stops the
        // sequence, unless it is one of the two no-backup messages after a file stage, which only
        // advance it. Example: at FT_DATA the no-backup message skips on to FT_CONFIG, but at
        // stage 0 any error stops.
        if (!downfile(entity)) {
            fileType = 0;
            GToast.showMessage(LoginActivity.this, "更新数据失败");
        } else if((entity.getFlag() != IGraspResponseEntity.FlagType.Success) &&
                (fileType.equals(0) || !(entity.getError().equals("您还未备份过任何数据，请先备份")
                        || entity.getError().equals("未找到任何备份文件，请重新备份")))){
            //下载失败时停止更新，再次登录时从头开始
            fileType = 0;
            GToast.showMessage(LoginActivity.this,entity.getError());
        }else{
            if (fileType.equals(0)){
                fileType = HomeAPIHelper.FT_DATA;
            }else if (fileType == HomeAPIHelper.FT_DATA){
                fileType = HomeAPIHelper.FT_CONFIG;
            }else if (fileType == HomeAPIHelper.FT_CONFIG){
                // Order matters: close the database before recreating it, reload app data, then
                // update each table's max count.
                getApp().getSqlDAO().closeDatabase();
                getApp().getSqlDAO().reCreateDb();
                getApp().iniAppData();

                getApp().getSqlDAO().UpdateAllTableMaxCountByName();
                //提示用户更新完成
                GToast.showMessage(LoginActivity.this,
                        "更新数据完成");

                // Uses the login values stored by SetResultValue; the return skips the download
                // request below.
                GetResultEx(loginflag, loginmsg, loginrandom, loginstatus);
                return;
            }

            String phone = edtLoginPhone.getText().toString();
            String random = config.getRandom();
            apihelper.SetSysPross(false);
            // fileType already holds the new stage, so the next call here knows which file the
            // answer contains.
            apihelper.DownloadFile(phone,random,fileType,"");

        }
    }

    public void GetResult(IGraspResponseEntity.FlagType flag, String msg,
                                 String data, Integer status) {
        Intent intent = new Intent();
        intent.putExtra("Msg", msg);
        intent.putExtra("Flag", flag.value());
        intent.putExtra("random", data);
        intent.putExtra("userstatus", status);
        // Both result methods report RESULT_CANCELED, with the login values passed as extras.
        setResult(RESULT_CANCELED, intent);
        finish();
    }


    public void GetResultEx(IGraspResponseEntity.FlagType flag, String msg,
                          String data, Integer status) {
        Intent intent = new Intent();
        intent.putExtra("Msg", msg);
        intent.putExtra("Flag", flag.value());
        intent.putExtra("random", data);
        intent.putExtra("userstatus", status);
        setResult(RESULT_CANCELED, intent);
        //进入主界面
        intent = new Intent();
        intent.setClass(LoginActivity.this, HomeActivity.class);
        startActivity(intent);
        // Home replaces the launcher here, so finish() must not start the launcher again.
        fromLauncher = false;
        finish();
    }

    public void SetResultValue(IGraspResponseEntity.FlagType flag, String msg,
                               String data, Integer status) {
        loginflag = flag;
        loginmsg = msg;
        loginrandom = data;
        // A null status keeps the previously stored loginstatus.
        if (status != null){

            loginstatus = status;
        }
    }
}
