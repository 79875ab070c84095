/*
 * Runs the app's account and cloud-sync flow against a server: registration, login, creating or
 * joining a family, and uploading or downloading backup files. Entry points such as DoHomeAPI,
 * DoRegister and Login read the stored config, then open an Activity, show a dialog or start a
 * BaseAsyncTask request. Each request method writes its kind into CurrOptype, and DoEvent later
 * routes the response by that value to the next step. OpType keeps the operation the caller asked
 * for, and comparing it with the OP_ constants decides how far the chain goes.
 */
package com.nordenia.igrasp.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AppCompatDialog;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.nordenia.igrasp.common.BaseAsyncTask;
import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GDialogFactory;
import com.nordenia.igrasp.common.IGraspApplication;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.db.SqlliteDAO;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.ChangePassActivity;
import com.nordenia.igrasp.main.activity.GetPassActivity;
import com.nordenia.igrasp.main.activity.HomeActivity;
import com.nordenia.igrasp.main.activity.LoginActivity;
import com.nordenia.igrasp.main.activity.RegistActivity;
import com.nordenia.igrasp.main.activity.UserActivity;
import com.nordenia.igrasp.main.module.Famly;
import com.nordenia.igrasp.main.module.FamlyInfo;
import com.nordenia.igrasp.net.IGraspResponseEntity.FlagType;
import com.nordenia.igrasp.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户与客户端进行交互的所有接口处理类
 * 
 */
public class HomeAPIHelper implements BaseAsyncTask.ResultEvent {
	
	/**
	 * Callback for server responses, handed the response entity together with the CurrOptype value
	 * of the request that produced it.
	 */
	public interface OnHomeAPIListener{
		void DoEvent(IGraspResponseEntity result,Integer optype);
	}
	
	/**注册检查*/
	public final static int OP_CHECK_REG=1;
	/**注册*/
	public final static int OP_REG=2;
	/**登陆*/
	public final static int OP_LOGIN=3;
	/**创建家庭*/
	public final static int OP_C_FAMLY=4;
	/**添加家庭*/
	public final static int OP_A_FAMLY=5;
	/**取家庭消息*/
	public final static int OP_G_MSG=6;
	/**上传更新日志*/
	public final static int OP_S_FILE=7;
	/**下载日志*/
	public final static int OP_D_FILE=8;
	/**上传数据库*/
	public final static int OP_S_D_FILE=9;
	/**上传配置文件*/
	public final static int OP_S_C_FIlE=10;
	
	/**日志备份*/
	public final static int FT_LOG=2;
	/**完整备份*/
	public final static int FT_DATA=1;
	/**配置备份*/
	public final static int FT_CONFIG=3;
	/**主人日志*/
	public final static int FT_OWNERLOG=4;
	
	
	/**
	 * Cast to Activity in most methods (toasts, dialogs, startActivityForResult), and its
	 * application must be an IGraspApplication, so it has to be an Activity of this app.
	 */
	protected Context context;
	/**
	 * Receives every response first, before any internal handling, whether or not sysPross is set.
	 */
	protected OnHomeAPIListener listener;
	/**
	 * Receives every response after the internal chain step has run, or on its own when sysPross
	 * is false.
	 */
	protected OnHomeAPIListener overlistener;
	protected String random;
	//当前请求类型
	protected Integer CurrOptype;
	/**
	 * The operation requested by the caller, kept across the whole register, login and sync chain;
	 * CurrOptype, by contrast, changes with every single request.
	 */
	protected Integer OpType;
	private ProgressDialog progressDialog;
	private SqlliteDAO dao;
	//消息处理使用
	private Integer currmsgtype;
	//登陆后是否刷新
	private Boolean refreshLogin;
	//系统处理标志符
	private Boolean sysPross; 
	//加入家庭的操作：0 接受，1 拒绝
	private Integer joinOpType;
	/**
	 * Holds the phone, password, session random, sync status and family data that every check in
	 * this class reads.
	 */
	protected GApplicationConfig config;
	
	/**
	 * When true, no registration dialog or Activity is opened; login is tried silently with the
	 * stored credentials.
	 */
	protected Boolean isAuto;
	
	/**
	 * refreshLogin starts false, so a login response does not continue into LoginOver until
	 * setRefreshLogin(true) is called. sysPross starts true, so responses drive the chain.
	 */
	public HomeAPIHelper(Context context,GApplicationConfig config){
		this.context=context;
		this.config=config;
		refreshLogin=false;
		sysPross=true;
		dao=((IGraspApplication)context.getApplicationContext()).getSqlDAO();
		CurrOptype=0;
	}
	
	public void setListener(OnHomeAPIListener listener){
		this.listener=listener;
	}
	
	public void setOverListener(OnHomeAPIListener listener){
		this.overlistener=listener;
	}
	
	/**
	 * Passing false makes DoEvent skip every internal follow-up step and only forward responses to
	 * the two listeners.
	 */
	public void SetSysPross(Boolean set){
		sysPross=set;
	}
	
	/**
	 * Every sync file lives under the external storage directory, so nothing starts unless the
	 * storage state is MEDIA_MOUNTED.
	 */
	public void DoHomeAPI(Integer OpType,Boolean isAuto){
		if (!android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED)) {
			GToast.showMessage(
					(Activity) context,"真不幸啊，手机SD卡坏了吗？");
		} else {
			this.OpType=OpType;
			this.isAuto=isAuto;
			DoRegister(OpType);
		}
	}
	
	/**
	 * Opens the password change screen with request code 111, and only for a user who has a
	 * session random.
	 */
	public void ChangePass(){
		if(!CheckIsLogin()){
			GToast.showMessage((Activity)context, "用户没有登录，请先登录");
		}else{
	    	Intent intent = new Intent();
			intent.setClass(context, ChangePassActivity.class);
			((Activity)context).startActivityForResult(intent,111);			
		}
	}
	
	/**
	 * Opens password recovery with request code 110, and only when no session random is stored.
	 */
	public void GetPass(){
		if(CheckIsLogin()){
			GToast.showMessage((Activity)context, "已经登录，不用找回密码");
		}else{
	    	Intent intent = new Intent();
			intent.setClass(context, GetPassActivity.class);
			((Activity)context).startActivityForResult(intent,110);			
		}
	}
	
	/**
	 * Treats any sync status of 1 or more as registered; status 0 means the user has not
	 * registered.
	 */
	public Boolean CheckIsRegister(){
		Boolean result=false;
		if(config.getSynStatus()>=1){
			result=true;
		}
		return result;
	}
	
	/**
	 * A non-empty session random, saved after a successful login, is what counts as logged in.
	 */
	private Boolean CheckIsLogin(){
		Boolean result=false;
		String random=config.getRandom();
		if(!random.equals("")){
			result=true;
		}
		return result;
	}
	
	/**
	 * With OpType OP_CHECK_REG (1) a registered user only gets a toast; any higher type goes on to
	 * Login. An unregistered user gets the registration dialog, but only in manual mode and when
	 * online; in auto mode nothing happens.
	 */
	public void DoRegister(Integer OpType){
		this.OpType=OpType;
	    Boolean bIsreg=CheckIsRegister();
	    if(bIsreg){
	    	if(OpType>OP_CHECK_REG){
	    		Login(OpType);
	    	}else{
	    		GToast.showMessage((Activity)context, "您已经注册了...");
	    	}
	    }else{
	    	if(!isAuto){
			    if(NetworkUtil.getConnectivityStatus(context)==NetworkUtil.TYPE_NOT_CONNECTED){
			    	GToast.showMessage((Activity)context, "亲爱的，手机断网中...");
			    }else{
			    	GDialogFactory.getRegisterDialog(context, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//手动注册
					    	Intent intent = new Intent();
							intent.setClass(context, RegistActivity.class);
							((Activity)context).startActivityForResult(intent,HomeActivity.HOMEAPI_REGIST);
						}
					}).show();    	
			    }
	    	}
	    }
	}
	
	/**
	 * When already logged in, OP_CHECK_REG and OP_REG open the user screen (manual mode only), and
	 * any type above OP_REG goes to LoginOver.
	 */
	public void Login(Integer OpType){
		this.OpType=OpType;
	    Boolean bIslog=CheckIsLogin();
	    if(bIslog){
	    	if(OpType>OP_REG){
	    		LoginOver();
	    	}else{
	    		if(!isAuto){
			    	Intent intent = new Intent();
					intent.setClass(context, UserActivity.class);
					((Activity)context).startActivityForResult(intent,HomeActivity.HOMEAPI_USERGM);	
	    		}
	    	}
	    }else{
	    	// The || short-circuits: in manual mode AutoLogin is never called and the login screen
	    	// opens. In auto mode AutoLogin runs, and the screen opens only when no phone or
	    	// password is stored.
	    	if(!isAuto||!AutoLogin()){
			    if(NetworkUtil.getConnectivityStatus(context)==NetworkUtil.TYPE_NOT_CONNECTED){
			    	GToast.showMessage((Activity)context, "亲爱的，手机断网中...");
			    }else{
			    	//手动登录
			    	Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					((Activity)context).startActivityForResult(intent,HomeActivity.HOMEAPI_LOGIN);		    	
			    }
	    	}
	    }	
	}
	
	
	/**
	 * Picks the next step from the sync status. Status 1 initialises the family and creates one.
	 * Status 4 fetches the join message. Status 2 starts sync for OP_S_C_FIlE and otherwise
	 * re-runs CreateFamily with reSet. Any other status only syncs for OP_S_C_FIlE.
	 */
	private void LoginOver(){
		if(NetworkUtil.getConnectivityStatus(context)==NetworkUtil.TYPE_NOT_CONNECTED){
	    	GToast.showMessage((Activity)context, "亲爱的，手机断网中...");
	    }else{
	    	if(config.getSynStatus()==1){
	    		//如果没有创建家庭
	    		((IGraspApplication)((Activity) context).getApplication()).IniFamly();
	    		CreateFamily(OpType,false);
	    	}else if(config.getSynStatus()==4){
	    		//获取系统消息，有无加入家庭被接受通知
	    		GetAddfamlyMesage();
	    	}else if(config.getSynStatus()==2){
	    		if(OpType==OP_S_C_FIlE){
	    			synPross();
	    		}else{
	    			CreateFamily(OpType,true);
	    		}
	    	}else{
	    		if(OpType==OP_S_C_FIlE){
	    			synPross();
	    		}
	    	}
	    }	
	}
	
	//取消息
	private void GetAddfamlyMesage(){
		String phone=config.getPhone();
		String random=config.getRandom();
		// Stays open until MessageOver dismisses it when the GetMessage response arrives.
		progressDialog=ProgressDialog.show(context,
				"数据处理中...", "请稍等...", true, false);
		// Message type 1 is what MessageOver checks before it shows the join dialog with the
		// returned text.
		currmsgtype=1;
		GetMessage(phone,random,currmsgtype);
	}
	
	//消息完毕
	private void MessageOver(FlagType flag,String error,String msg){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		if(flag==FlagType.Success){
			if(currmsgtype==1){
				//加入家庭消息
				AddFamily(OpType,msg);
			}
		}
		    
	}
	
	
	/**
	 * Returns true as soon as the request is sent, not when login succeeds. The response comes
	 * back in DoEvent as OP_LOGIN.
	 */
	private Boolean AutoLogin(){
		String phone="",pass ="";
		phone=config.getPhone();
		pass=config.getLoginPassword();
		Boolean bln=false;
		if(!phone.equals("") && !pass.equals("")){
			Login(phone, pass,"");
			bln=true;
		}
		return bln;
	}
	
	/**
	 * Results with no Intent are ignored. A missing Flag reads as -1, so the Msg text is shown as
	 * an error. Results for codes other than register and login, such as 110 and 111, are only
	 * used for that message.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			String msg=data.getStringExtra("Msg");
			Integer flag=data.getIntExtra("Flag", -1);
			if(flag<0){
				GToast.showMessage((Activity)context, msg);
			}else{
				if(requestCode==HomeActivity.HOMEAPI_REGIST){
					if(OpType==OP_CHECK_REG){
						GToast.showMessage((Activity)context, msg);
					}else{
						if(OpType>=OP_REG){
				    		Login(OpType);
				    	}
					}
				}else if(requestCode==HomeActivity.HOMEAPI_LOGIN){
					// The login screen hands back the session random; it is stored only when
					// non-empty, so an empty value keeps any earlier session.
					String random=data.getStringExtra("random");
					if(random!=null&&!random.equals("")){
						config.setRandom(random);
					}
					// Only types above OP_REG continue the chain, and all of them are >= OP_LOGIN,
					// so they all go to LoginOver.
					if(OpType>OP_REG){
				    	if(OpType>=OP_LOGIN){
				    		LoginOver();
				    	}else if(OpType==OP_A_FAMLY){
				    		
				    	}
					}
				}
			}
		}    	
	
	}
	
	
	/**
	 * Forces OpType to OP_S_C_FIlE so that the family steps route back here. The progress dialog
	 * is opened only in manual mode and only when none is already showing, since the chain may
	 * re-enter this method.
	 */
	public void synPross(){
		OpType=OP_S_C_FIlE;
		//发送log日志
		if(!isAuto&&(progressDialog==null||!progressDialog.isShowing())){
			progressDialog=ProgressDialog.show(context,
					"数据同步中...", "请稍等...", true, false);
		}
		SysToSendLogFile();
	}
	
	/**
	 * Builds a path on external storage. For example ".sql" and "SqlLog" with sex 0 give
	 * "<root>/com.nordenia.igrasp/sqlLog/SqlLog20.sql", and any other sex gives "SqlLog10.sql". An
	 * empty type falls back to ".db", and an empty name to "igrasp".
	 */
	public String getFilePath(String fileType,String filename) {
		String type = ".db";
		if (fileType.equals("")) {
			type = ".db";
		} else {
			type = fileType;
		}
		String filePath = "/com.nordenia.igrasp/sqlLog/";
		if(filename.equals("")){
			filePath=filePath+"igrasp";
		}else{
			filePath=filePath+filename;
		}
		
		if (config.getUser().getSex() == 0) {
			filePath = filePath + "20" + type;
		} else {
			filePath = filePath + "10" + type;
		}
		// 获取SD卡根目录
		File file = Environment.getExternalStorageDirectory();
		filePath = file.getPath() + filePath;		
		return filePath;
	}
	
	/**
	 * Uses suffix 10 for sex 0 and 20 otherwise, the reverse of getFilePath, then inserts the
	 * current millis. For example sex 0 gives ".../SqlLog10_<millis>.sql". It therefore never
	 * names the file that getFilePath gives for the same user.
	 */
	private String getUpdateLogFilePath(){
		String filePath = "";
		if (config.getUser().getSex() == 0) {
			filePath = "com.nordenia.igrasp/sqlLog/SqlLog10.sql";
		} else {
			filePath = "com.nordenia.igrasp/sqlLog/SqlLog20.sql";
		}
		// 获取SD卡根目录
		File file = Environment.getExternalStorageDirectory();
		filePath = file.getPath() + "/" + filePath;
		Long ltime=System.currentTimeMillis();
		filePath=filePath.replace(".sql", "_"+ltime.toString()+".sql");
		return filePath;
	}

	
	//发送日志文件处理流程：1.判断是否有已经导出的日志，如果有发送该日志，没有导出日志，并发送
	//2.判断日志是否发送完毕，如果成功日志更名，删除日志
	//3.要求下载日志更新
	//4.下载完毕后，判断是否有数据库，如果没有发送数据库，如果有发送配置文件
	//5.处理过程结束
	private void SysToSendLogFile(){
		String phone=config.getPhone();
		String random=config.getRandom();
		String path=getFilePath(".sql","SqlLog");
		File file=new File(path);
		// No pending local log means nothing to upload, so the chain goes straight to downloading
		// the server log.
		if(!file.exists()){
			SysTodownloadLog();
		}else{
			String zippath=getFilePath(".zip","SqlLog");
			FileUtil.doZip(path, zippath);
			SendFile(phone, random, FT_LOG, zippath,OP_S_FILE);
		}
	}
	
	/**
	 * After the log upload succeeds, the log is copied to a timestamped name and the original is
	 * deleted, so the next sync does not upload it again. Because && short-circuits, the delete is
	 * only tried after the copy returns a non-negative value.
	 */
	private void DoSysToSendOver(FlagType Flag,String Msg){
		if(Flag!=FlagType.Success){
			SysOver(Msg);
		}else{
			//将日志备份
			String type=".sql";
			String path=getFilePath(type,"SqlLog");
			Long ltime=System.currentTimeMillis();
			String bakpath=path.replace(type, "_"+ltime.toString()+type);
			if(FileUtil.copyFile(path,bakpath)>=0&&FileUtil.DeleteFile(path)>=0){
				SysTodownloadLog();
			}else{
				SysOver("日志备份失败");
			}
		}
	}
	
	/**
	 * Records that the database has been uploaded and saves the config, so later download steps
	 * send only the config file. SysOver runs right after the config upload request is started,
	 * not when its response arrives.
	 */
	private void DoSysToSendDBOver(FlagType Flag,String Msg){
		if(Flag!=FlagType.Success){
			SysOver(Msg);
		}else{
			config.setSysHaveDB(true);
			((IGraspApplication)context.getApplicationContext()).saveAppConfig();
			SysToSendConfigFile();
			SysOver("");
		}
	}
	
	private void DoSysToSendConfigOver(FlagType Flag,String Msg){
		if(Flag!=FlagType.Success){
			SysOver(Msg);
		}else{
			SysOver("");
		}
	}
	
	/**
	 * An empty file name is passed, and DownloadFile does not put its name parameter into the
	 * request.
	 */
	private void SysTodownloadLog(){
		String phone=config.getPhone();
		String random=config.getRandom();		
		DownloadFile(phone, random, FT_LOG, "");
	}
	
	private void SysToSendDBFile(){
		String phone=config.getPhone();
		String random=config.getRandom();
		String path=getFilePath(".db","");
		
		// Copies the app's private igrasp.db onto external storage so that it can be zipped and
		// uploaded. If the copy left no file, sync ends with the default message.
		String fromfile=context.getDatabasePath("igrasp.db").getPath();
		FileUtil.copyFile(fromfile,path);
		File file=new File(path);
		if(!file.exists()){
			SysOver("");
		}else{
			String zippath=getFilePath(".zip","");
			FileUtil.doZip(path, zippath);
			SendFile(phone, random, FT_DATA, zippath,OP_S_D_FILE);
		}
	}
	
	private void SysToSendConfigFile(){
		String phone=config.getPhone();
		String random=config.getRandom();
		String path=getFilePath(".conf","config");
		File file=new File(path);
		// Writes the shared preferences into the .conf file, then zips it and uploads it as
		// FT_CONFIG under OP_S_C_FIlE.
		FileUtil.saveSharedPreferencesToFile(context, file);
		String zippath=getFilePath(".zip","config");
		FileUtil.doZip(path, zippath);
		SendFile(phone, random, FT_CONFIG, zippath,OP_S_C_FIlE);
    }
	
	private void DoSysToDownloadLogOver(FlagType Flag,String Msg,String fileStr){
		if(Flag!=FlagType.Success){
			// Two specific server error texts are treated as "no backup on the server yet". In
			// that case the database is uploaded if it never was, otherwise the config is. Any
			// other error ends sync with that message.
			if(Msg.equals("您还未备份过任何数据，请先备份")|| Msg.equals("未找到任何备份文件，请重新备份")){
				if(!config.isSysHaveDB()){
					SysToSendDBFile();
				}else{
					SysToSendConfigFile();
				}
			}else{
				SysOver(Msg);
			}
		}else{
			String path=getUpdateLogFilePath();
			//将字符串返回成文件
			try {
				// A failure to write the copy is only printed; the replay below decodes fileStr
				// again in memory and still runs.
				FileUtil.decoderBase64File(fileStr, path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//从备份文件中更新
			byte[] buffer = Base64.decode(fileStr,  Base64.DEFAULT);//进行解码操作  
			BufferedReader breader = new BufferedReader(new StringReader(new String(buffer)));
			String str; 
            String sqlstr; 
            String flag;
            Boolean bln=false;
            try {
				// Each line starts with a two-character flag. "S|" runs the rest as SQL. "T|start"
				// begins a transaction, and any other "T|" line commits only if nothing failed,
				// then ends it. For example "T|start", "S|<sql>", "T|end" gives begin, exec,
				// commit, end. Lines under two characters are skipped.
				while ((str = breader.readLine()) != null) { 
					if(str.length()<2){
						continue;
					}
					flag = str.substring(0,2); 
					sqlstr = str.substring(2); 
					if(flag.equals("S|")){
						//运行SQL语句
						try{
							dao.execSQL(sqlstr);
						}catch(Exception e){
							Log.v("SQL:Error", sqlstr);
							// A failing statement clears bln, so the closing "T|" line ends the
							// transaction without calling CommitTransaction.
							bln=false;
						}
					}else if(flag.equals("T|")){
						//事务
						if(sqlstr.equals("start")){
							bln=true;
							dao.beginTransaction();
						}else{
							if(bln){
								dao.CommitTransaction();
							}
							dao.endTransaction();
							bln=false;
						}
					}
				}
			} catch (IOException e) {
					e.printStackTrace();
			}finally{
				// Ends a transaction left open when the stream had no closing "T|" line, or when
				// reading failed, without calling CommitTransaction.
				if(bln){
					dao.endTransaction();
				}
				bln=false;
			}

			// A replay from the server is followed by a database upload only if none has been done
			// before; otherwise sync ends here.
			if(!config.isSysHaveDB()){
				SysToSendDBFile();
			}else{
				SysOver("");
			}
		}
	}
	
	/**
	 * Every sync path finishes here: the progress dialog is dismissed and either the given error
	 * or the default completion text is shown.
	 */
	private void SysOver(String msg){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}		
		String strmsg="数据同步完成";
		if(!msg.equals("")){
			strmsg=msg;
		}
		GToast.showMessage((Activity)context, strmsg);
    	
	}		
	
	/**
	 * A single user with reSet false gets a single-person family created under a fixed name, and
	 * with reSet true only resumes sync. Anyone else gets a dialog: the negative button creates
	 * the family (or resumes sync at status 2), and the positive button invites the entered phone.
	 */
	public void CreateFamily(Integer OpType,Boolean reSet){
		this.OpType=OpType;
	    Famly fm=((IGraspApplication)((Activity) context).getApplication()).getAppConfig().getFamly();
	    if(fm.getMaritalStatus()==GApplicationConfig.MaritalStatus.MSSingle){
	    	if(reSet){
	    		if(OpType==OP_S_C_FIlE){
	    			synPross();
	    		}
	    	}else{
	    		String familyname="单身家庭";
				OneCreateFamly(familyname);
	    	}
	    }else{
	    	//备注家庭名称
			GDialogFactory.getInviteDialog(context, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FormEditText edtregistdialogPhone=(FormEditText)((AppCompatDialog) dialog).findViewById(R.id.edtregistdialogPhone);
					FormEditText edtregistdialogfamlyname=(FormEditText)((AppCompatDialog) dialog).findViewById(R.id.edtregistdialogfamlyname);
					String familyname=edtregistdialogfamlyname.getText().toString();
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						if(config.getSynStatus()==2){
				    		if(HomeAPIHelper.this.OpType==OP_S_C_FIlE){
				    			synPross();
				    		}
				    	}else{
				    		OneCreateFamly(familyname);
				    	}
						break;
					case DialogInterface.BUTTON_POSITIVE:
						//邀请他人
						if(edtregistdialogPhone.testValidity()){
							String phone=edtregistdialogPhone.getText().toString();
							dialog.dismiss();
							InviteOther(phone,familyname);
						}	
						break;
					}
				}
			}).show();	
	    	
	    }
	}
	
	/**
	 * The message body from GetMessage becomes the dialog text. The positive button sends opType 0
	 * and the negative sends 1, which is the value DoEvent checks to leave the status unchanged.
	 */
	public void AddFamily(Integer OpType,String bodytext){
		this.OpType=OpType;
		AppCompatDialog dialog=GDialogFactory.getAddFamlyDialog(
				context,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:
							DoAddFamly(1);
							break;
						case DialogInterface.BUTTON_POSITIVE:
							DoAddFamly(0);
							break;
						}
					}
				});
		dialog.show();
		TextView diaaddfamlybodylabel = (TextView) dialog.findViewById(R.id.diaaddfamlybodylabel);
		diaaddfamlybodylabel.setText(bodytext);
	}
	
	
	private void DoAddFamly(Integer opType){
		String phone=config.getPhone();
		String random=config.getRandom();
		progressDialog=ProgressDialog.show(context,
				"处理中...", "请稍等...", true, false);
		AddFamly(opType,phone,random);
	}
	
	/**
	 * Always sends family type 1 and an empty invite phone.
	 */
	public void OneCreateFamly(String familyname){
		Integer famlyType = 1;
		progressDialog=ProgressDialog.show(context,
				"创建中...", "请稍等...", true, false);
		CreateFamly(familyname,config.getPhone(),"",famlyType,config.getRandom());		
	}
	
	public void InviteOther(String invitePhone,String familyname){
		// Maps the family type string to 1, 2 or 3; an unrecognised string is sent as 0.
		String famlyStr = config.getFamly().getFamlyType();
		Integer famlyType = 0;
		if (famlyStr.equals(FamlyInfo.OneType)) {
			famlyType = 1;
		} else if (famlyStr.equals(FamlyInfo.TwoType)) {
			famlyType = 2;
		} else if (famlyStr.equals(FamlyInfo.HomeType)) {
			famlyType = 3;
		}

		if (config.getPhone().equals("")) {
			GToast.showMessage((Activity) context, "还没有注册，不能邀请家人加入");
		} else {
			if (config.getRandom().equals("")) {
				GToast.showMessage((Activity) context, "还没登录，不能访问网络服务");
			} else {
				progressDialog = ProgressDialog.show(context, "邀请中...",
						"请稍等...", true, false);
				CreateFamly(familyname,config.getPhone(),invitePhone,famlyType,config.getRandom());
			}
		}
	}
	

	//HTTP POST/GET传送数据接口
	public void CheckRegister(String phone,String pass,String email){
		// Each request method below overwrites CurrOptype before it starts, and DoEvent routes by
		// that field. A response is therefore handled as the kind of request that was started most
		// recently.
		CurrOptype=OP_CHECK_REG;
		BaseAsyncTask bat=new BaseAsyncTask(context,1,"CheckRegister/Post");
		JSONObject params = new JSONObject();
		try {
			params.put("Phone", phone);
			params.put("Password", pass);
			params.put("Email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bat.setListener(this);
		bat.execute(params);		
	}
	
	public void RegisterUser(String phone,String pass,String userCode,Integer userType,String email,Integer sex){ 
		CurrOptype=OP_REG;
		BaseAsyncTask bat=new BaseAsyncTask(context,1,"Register/Post");
		JSONObject params = new JSONObject();
		try {
			params.put("Phone", phone);
			params.put("Password", pass);
			params.put("userCode", userCode);
			params.put("UserType",userType);
			params.put("Email", email);
			params.put("sex", sex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bat.setListener(this);
		bat.execute(params);
	}
	
	public void Login(String phone,String pass,String identcode){
		CurrOptype=OP_LOGIN;
		BaseAsyncTask bat=new BaseAsyncTask(context,1,"Login/Post");
		JSONObject params = new JSONObject();
		try {
			params.put("Phone", phone);
			params.put("Password", pass);
			params.put("Identcode", identcode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bat.setListener(this);
		bat.execute(params);		
	}
	
	public void CreateFamly(String famlyname,String CreatePhone,String InvitePhone,Integer famlyType,String random){
		CurrOptype=OP_C_FAMLY;	
		BaseAsyncTask bat=new BaseAsyncTask(context,1,"CreateFamily/Post");
		JSONObject params = new JSONObject();
		try {
			params.put("FamilyName", famlyname);
			params.put("CreatePhone", CreatePhone);
			params.put("InvitePhone", InvitePhone);
			params.put("FamilyType", famlyType);
			params.put("random", random);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bat.setListener(this);
		bat.execute(params);	
	}
	
	public void AddFamly(Integer opType,String phone,String random){
		CurrOptype=OP_A_FAMLY;	
		// Saved so that DoEvent can tell a refusal (1) from an acceptance (0) when the response
		// arrives.
		joinOpType=opType;
		BaseAsyncTask bat=new BaseAsyncTask(context,1,"JoinFamily/Post");
		JSONObject params = new JSONObject();
		try {
			params.put("OpType", opType);
			params.put("Phone", phone);
			params.put("Random", random);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bat.setListener(this);
		bat.execute(params);	
	}
	
	public void GetMessage(String Phone,String random,Integer msgType){
		CurrOptype=OP_G_MSG;
		BaseAsyncTask bat=new BaseAsyncTask(context,0,"GetMessage/Get");
		JSONObject params = new JSONObject();
		try {
			params.put("phone", Phone);
			params.put("random", random);
			params.put("type", msgType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bat.setListener(this);
		bat.execute(params);
	}
	

	
	public void SendFile(String Phone,String random,Integer fileType,String FileName,Integer currtype){
		// The caller passes the CurrOptype to record (OP_S_FILE, OP_S_D_FILE or OP_S_C_FIlE), so
		// one upload call can feed three different completion handlers.
		CurrOptype=currtype;
		BaseAsyncTask bat=new BaseAsyncTask(context,2,"UpdateFile/Post");
		JSONObject params = new JSONObject();
		try {
			params.put("Phone", Phone);
			params.put("random", random);
			params.put("filetype", fileType);
			params.put("File", FileName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bat.setListener(this);
		bat.execute(params);		
	}

	public void DownloadFile(String Phone,String random,Integer fileType,String FileName){
		CurrOptype=OP_D_FILE;
		BaseAsyncTask bat=new BaseAsyncTask(context,3,"LoadFile/Get");
		JSONObject params = new JSONObject();	
		try {
			params.put("Phone", Phone);
			params.put("random", random);
			params.put("filetype", fileType);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bat.setListener(this);
		bat.execute(params);
	}
	
	
	@Override
	public void DoEvent(IGraspResponseEntity entity) {
		if(listener!=null){
			listener.DoEvent(entity,CurrOptype);
		}
		
		if(!sysPross){
			if(overlistener!=null){
				overlistener.DoEvent(entity,CurrOptype);
			}
		}else{
		
			if(CurrOptype==OP_LOGIN){
				if(entity.getFlag()==FlagType.Success){
					// A successful login stores the server's random as the session and its user
					// status as the sync status. The chain continues only when refreshLogin is set
					// and OpType is above OP_REG, and the flag is then cleared.
					config.setRandom(entity.getResultValue());
					config.setSynStatus(entity.getUserStatus());
					if(OpType!=null){
						if(OpType>OP_REG&&refreshLogin){
							LoginOver();
							refreshLogin=false;
						}
					}
				}
			}else if(CurrOptype==OP_A_FAMLY||CurrOptype==OP_C_FAMLY){
		    	   // The family request methods are called here after a progress dialog has been
		    	   // opened, and this dismisses it.
		    	   progressDialog.dismiss();
		    	   GToast.showMessage((Activity) context, entity.getError());
		    	   if(OpType==OP_S_C_FIlE){
		    		   //拒绝加入或请求失败时家庭状态不变
		    		   if(entity.getFlag()==FlagType.Success&&!(CurrOptype==OP_A_FAMLY&&joinOpType==1)){
		    			   config.setSynStatus(CurrOptype==OP_A_FAMLY?3:2);
		    		   }
		    		   ((IGraspApplication)context.getApplicationContext()).saveAppConfig();
		    		   synPross();
		    	   }
		    }else if(CurrOptype==OP_S_FILE){
				//增加过程日志过程宣告完毕
		    	DoSysToSendOver(entity.getFlag(),entity.getError());
		    }else if(CurrOptype==OP_D_FILE){
		    	//日志下载完毕
			    DoSysToDownloadLogOver(entity.getFlag(),entity.getError(),entity.getResultValue());
			}else if(CurrOptype==OP_G_MSG){
		    	// The result value carries the message text that becomes the join dialog's body.
		    	MessageOver(entity.getFlag(),entity.getError(),entity.getResultValue());
		    }else if(CurrOptype==OP_S_D_FILE){
		    	//数据库上传完毕
		    	DoSysToSendDBOver(entity.getFlag(),entity.getError());
		    }else if(CurrOptype==OP_S_C_FIlE){
		    	//配置文件上传完毕
		    	DoSysToSendConfigOver(entity.getFlag(),entity.getError());
		    }
			
			if(overlistener!=null){
				overlistener.DoEvent(entity,CurrOptype);
			}
		}
	}
	
	/**
	 * Read and set by callers to decide whether the next successful login response continues into
	 * LoginOver.
	 */
	public Boolean getRefreshLogin() {
		return refreshLogin;
	}

	public void setRefreshLogin(Boolean refreshLogin) {
		this.refreshLogin = refreshLogin;
	}	

}
