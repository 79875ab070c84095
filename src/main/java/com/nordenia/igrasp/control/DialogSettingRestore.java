/*
 * A settings dialog that restores a backup written by DialogSettingBackup. Binding scans the
 * backup folder for a .db and a .sql file, shows which backup will be used, and records whether
 * one was found. A positive click copies those files back over the live database and SQL log,
 * loads the preferences file, reloads app data and flags SettingActivity for refresh. The paths
 * and flag set during binding are what onClick uses.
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
import com.nordenia.igrasp.main.activity.SettingActivity;
import com.nordenia.igrasp.util.FileUtil;

import java.io.File;

public class DialogSettingRestore extends DialogPreference {

    /**
     * 自变量
     */
    //文本显示
    private TextView dialoginputnameedit;
    //判断有没有备份
    private boolean haveBackUp;
    /**
     * Set only when the backup folder exists.
     */
    private String pathConfig;
    private String pathDir;
    private String pathDB;
    private String pathSQL;

    public DialogSettingRestore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(View view) {
        //初始化
        haveBackUp=false;
        // Reset on every bind so values from an earlier opening of the dialog are not reused.
        pathDB="";
        pathSQL="";
        this.dialoginputnameedit = (TextView) view.findViewById(R.id.dialoginputnameedit);
        //准备恢复路径
        File fileName = Environment.getExternalStorageDirectory();
        // Uses the same folder constant as DialogSettingBackup, so both dialogs point to one
        // location.
        pathDir = new StringBuilder().append(fileName.getPath()).append(DialogSettingBackup.BackupDir).toString();
        //检查文件是否存在
        File BackupD = new File(pathDir);
        //判断备份路径是否存在
        if(!BackupD.exists()){
            dialoginputnameedit.setText("您没有备份数据\n您需要先备份数据才能够恢复");
        }else
        {
            //存在备份路径

            //处理备份路径

            //3.恢复igrasp
            pathConfig= new StringBuilder().append(fileName.getPath()).append(DialogSettingBackup.BackupDir).append(DialogSettingBackup.BackupConfig).toString();

            //列出全部的备份文件
            if(BackupD.isDirectory())
            {
                // list() can return null, which the loop guard handles. If several names contain
                // ".db", the last one in list order is kept, and list order is not specified. A
                // name is checked for ".sql" only if it does not contain ".db".
                String[]name=BackupD.list();
                for(int i=0;name!=null&&i<name.length;i++)
                {
                    if(name[i].contains(".db"))
                    {
                    	pathDB=name[i];
                    }
                    else if(name[i].contains(".sql"))
                    {
                    	pathSQL=name[i];
                    }
                }
            }
            //确定过路径后再获取路径
            if(pathDB!="")
            {
            	// Only a .db match sets haveBackUp; a missing .sql file does not block restore.
            	String path="您将恢复的备份是：\n"+pathDB;
            	dialoginputnameedit.setText(path);
            	haveBackUp=true;
            }
            else
            {
                dialoginputnameedit.setText("您没有备份数据\n您需要先备份数据才能够恢复");
            }

            // Turns the bare file names into full paths. If no .sql file was found, pathSQL
            // becomes just the folder path.
            pathDB=new StringBuilder().append(pathDir).append(pathDB).toString();
            pathSQL=new StringBuilder().append(pathDir).append(pathSQL).toString();
            
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Without a found .db file, the dialog only shows a message and then closes below.
                if(!haveBackUp)
                {
                    GToast.showMessage((Activity) getContext(), "没有需要恢复的数据备份");
                }
                else
                {
                    /**
                     * 数据库拷贝:1.数据库拷贝 2.sql日志拷贝 3.配置拷贝
                     * */
                    //1.数据库拷贝
                    String corpathDB = getContext().getDatabasePath("igrasp.db").getPath();
                	// The direction is the reverse of backup: the backup file is copied over the
                	// live database file.
                	FileUtil.copyFile(pathDB, corpathDB);
                    //2.sql日志
                    IGraspApplication app = (IGraspApplication) getContext().getApplicationContext();
                    String corpathSQL =new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/com.nordenia.igrasp/sqlLog/").append(app.getSqlLogFileName()).toString();
                	// The SQL log destination is rebuilt from the name the application reports
                	// now, not the name at backup time.
                	FileUtil.copyFile(pathSQL, corpathSQL);
                    //3.文件拷贝到Config内
                    File fileConfig = new File(pathConfig);
                    // Loads the preferences before iniAppData so the reload picks up the restored
                    // settings.
                    FileUtil.loadSharedPreferencesFromFile(getContext(), fileConfig);
                    //重新读取恢复后的配置
                    app.iniAppData();
                    //通知文件需要变动
                    ((SettingActivity)this.getContext()).setNeedRefresh(true);
                    
                    // Also casts the context to Activity; both casts expect a SettingActivity.
                    GToast.showMessage((Activity) getContext(), "数据恢复成功");

                }
                
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:

                dialog.dismiss();
                break;
        }
    }
}
