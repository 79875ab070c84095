/*
 * A settings dialog that, when confirmed, copies the app database, its SQL log and the shared
 * preferences into one folder on external storage. onBindDialogView builds the destination paths
 * and shows a display path. A positive click then does the three copies in order and shows a
 * toast. The path fields are set only during binding, so onClick depends on the dialog view having
 * been bound first.
 */
package com.nordenia.igrasp.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.util.FileUtil;
import com.nordenia.igrasp.util.StringUtil;

import java.io.File;
import java.util.Date;

public class DialogSettingBackup extends DialogPreference {
    /**
     * 备份默认路径
     * */
    public static final String BackupDir = "/com.nordenia.igrasp/backup/";

    /**
     * File name used for the preferences copy; restore reads the same name.
     */
    public static final String BackupConfig = "igrasp";

    /**
     * 内部变量
     * */
    //文本显示
    private TextView dialoginputnameedit;
    private String pathDB;
    private String pathSQL;
    private String pathConfig;

    public DialogSettingBackup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(View view) {
        this.dialoginputnameedit = (TextView) view.findViewById(R.id.dialoginputnameedit);
        //准备备份路径
        File fileName = Environment.getExternalStorageDirectory();
        // Destinations use fixed names (data.db, data.sql). Restore later finds these files by the
        // ".db" and ".sql" substrings in their names.
        pathDB = new StringBuilder().append(fileName.getPath()).append(BackupDir).append("data.db").toString();
        pathSQL = new StringBuilder().append(fileName.getPath()).append(BackupDir).append("data.sql").toString();
        pathConfig= new StringBuilder().append(fileName.getPath()).append(BackupDir).append(BackupConfig).toString();
        //文本显示的时候只用,不用加后缀
        String path = "手机内存卡" + BackupDir + "data" + StringUtil.ConverDatetoStr(new Date());
        this.dialoginputnameedit.setText(path);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
               

                /**
                 * 数据库拷贝:1.数据库拷贝 2.sql日志拷贝 3.配置拷贝
                 * */
                //1.数据库拷贝
                String SorpathDB = getContext().getDatabasePath("igrasp.db").getPath();
                FileUtil.copyFile(SorpathDB,pathDB);
                //2.sql日志
                IGraspApplication app = (IGraspApplication) getContext().getApplicationContext();
                // The SQL log source is the external sqlLog folder plus the file name the
                // application object reports.
                String pathSQL_Sor =new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/com.nordenia.igrasp/sqlLog/").append(app.getSqlLogFileName()).toString();
                FileUtil.copyFile(pathSQL_Sor, pathSQL);
                //3.拷贝Config文件到Config文件
                File fileConfig = new File(pathConfig);
                // Writes the shared preferences out to the backup config file so restore can load
                // them back.
                FileUtil.saveSharedPreferencesToFile(getContext(),fileConfig);
                GToast.showMessage((Activity) getContext(), "数据备份成功");
                
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:

                dialog.dismiss();
                break;
        }
    }
}
