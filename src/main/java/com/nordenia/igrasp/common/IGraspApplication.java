/*
 * Application subclass that opens the database when the process starts, loads the saved config
 * from preferences and attaches the stored family and user. It exposes all of this through a
 * static instance. Every caller shares the one in-memory GApplicationConfig, and setters change
 * only memory until saveAppConfig writes it back. saveAppSetup runs the first-use setup that
 * creates the family records.
 */
package com.nordenia.igrasp.common;

import android.app.Application;

import com.nordenia.igrasp.common.GApplicationConfig.MaritalStatus;
import com.nordenia.igrasp.common.GApplicationConfig.Sex;
import com.nordenia.igrasp.db.GDBProxy;
import com.nordenia.igrasp.db.SqlliteDAO;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.Famly;
import com.nordenia.igrasp.main.module.FamlyInfo;

import java.util.Date;

public class IGraspApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null before that runs.
	 */
	private static IGraspApplication singleton;
	private GSharePreferenceService mPreference;
	private GApplicationConfig appConfig;
	private SqlliteDAO sqlDAO;
	private GDBProxy dbProxy;

	public static IGraspApplication getInstance() {
		return singleton;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		mPreference = new GSharePreferenceService(this);
		// The DAO must exist and be initialised before iniAppData, which builds the proxy on it
		// and reads the family from the database.
		sqlDAO = new SqlliteDAO(this);
		sqlDAO.iniDatabase();
		iniAppData();
	}

	public GDBProxy getDbProxy() {
		return dbProxy;
	}

	public SqlliteDAO getSqlDAO() {
		return sqlDAO;
	}

	public void iniAppData() {
		dbProxy = new GDBProxy(sqlDAO);
		appConfig = mPreference.loadAppconfig();

		IniFamly();

	}

	/**
	 * Loads the family row with key 1. When that row has a user, the SQL log file is named after
	 * the user id, so id 7 gives SqlLog7.sql. The family is stored in the config even when it has
	 * no user.
	 */
	public void IniFamly() {
		Famly fm = new Famly(this);
		fm.loadByPKey(1);

		if (fm.getUseId() != null) {
			appConfig.setUser(fm.GetUser());
			String filename = "SqlLog" + appConfig.getUser().getId().toString()
					+ ".sql";
			sqlDAO.SetLogFilename(filename);
		}
		appConfig.setFamly(fm);
	}

	/**
	 * Any used step other than UUSFIRST counts as set up.
	 */
	public boolean isAppSetup() {
		if (appConfig.getUsedStep() != GApplicationConfig.UserUsedStep.UUSFIRST)
			return true;
		else
			return false;
	}

	public void saveAppSetup() {
		// Setup runs only while the step is still UUSFIRST; after that, calls only save the
		// config.
		if (!isAppSetup()) {
			appConfig.setUsedStep(GApplicationConfig.UserUsedStep.UUSSETUPDONE);
			appConfig.setFirstUse(new Date());

			FamlyInfo famly = new FamlyInfo(this);

			// The family type follows the marital status; a status matching none of the three
			// leaves it empty.
			String famlytype = "";
			if (appConfig.getMaritalStatus() == MaritalStatus.MSSingle)
				famlytype = FamlyInfo.OneType;

			if (appConfig.getMaritalStatus() == MaritalStatus.MSLovers)
				famlytype = FamlyInfo.TwoType;

			if (appConfig.getMaritalStatus() == MaritalStatus.MSFamily)
				famlytype = FamlyInfo.HomeType;

			// The log file is named after the main user before SaveInfo, so its inserts are logged there.
			famly.SetSex(appConfig.getSex() == Sex.SMAN ? FamlyInfo.SexMan : FamlyInfo.SexWoMan);
			String filename = "SqlLog" + famly.Me.getId().toString()
					+ ".sql";
			sqlDAO.SetLogFilename(filename);
			famly.SaveInfo(appConfig.getSex() == Sex.SMAN, appConfig
					.getUserName(), famlytype, appConfig.getOtherName(),
					appConfig.getBabyName());
			appConfig.setUser(famly.Me);

			appConfig.setFamly(famly.myFamly);
		}
		// The config is persisted whether or not setup ran.
		saveAppConfig();
	}

	public void saveAppConfig() {
		mPreference.saveAppConfig(appConfig);
	}

	/**
	 * Changes memory only; saveAppConfig must be called to keep it.
	 */
	public void setPassword(String gesture) {
		appConfig.setPassword(gesture);
	}

	public String getPassword() {
		return appConfig.getPassword();
	}

	public boolean isPasswordEnalbe() {
		return appConfig.isPasswordEnalbe();
	}

	public GApplicationConfig getAppConfig() {
		return appConfig;
	}

	public Famly getFamily() {
		return appConfig.getFamly();
	}

	/**
	 * With IsMsg false, returns the user's own picture by sex. With IsMsg true, returns the other
	 * party's picture: woman when no family is loaded, baby for a family household, otherwise the
	 * sex opposite the user's. A null IsMsg throws on unboxing.
	 */
	public Integer GetHeadImage(Boolean IsMsg) {
		if (!IsMsg)
			return appConfig.getSex() == Sex.SMAN ? R.drawable.man
					: R.drawable.woman;
		else
		{
			if (appConfig.getFamly() == null)
				return R.drawable.woman;
			if (appConfig.getFamly().getMaritalStatus() == MaritalStatus.MSFamily)
				return R.drawable.baby;
			return appConfig.getSex() == Sex.SMAN ? R.drawable.woman
					: R.drawable.man;
		}
	}

	/**
	 * Uses the same naming as IniFamly. It needs a user in the config, or the getUser().getId()
	 * chain throws NullPointerException.
	 */
	public String getSqlLogFileName() {
		String filename = "SqlLog" + appConfig.getUser().getId().toString()
				+ ".sql";
		return filename;
	}

}
