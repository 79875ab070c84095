/*
 * Runs a step-by-step setup wizard as a ViewPager of fragment pages, one page per SetupViewable
 * step object. onCreate builds a registry of step objects keyed by GConst.GAppSetupuStep, and
 * initData then fills the page list with either the fixed first-run sequence or the single step
 * whose ordinal arrives in the INTENT_PAGE extra. Each step inflates its own page, writes the
 * user's answers into the shared GApplicationConfig, and calls next() to move on or done() to
 * leave. next() shows the following page, advances the progress bar and calls IniView on the page
 * now shown, so later pages can use answers given on earlier ones. done() either opens
 * PasswordSetActivity or saves the setup and opens HomeActivity, finishing the wizard in both
 * cases.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordenia.igrasp.common.GApplicationConfig;
import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.intf.SetupViewable;
import com.nordenia.igrasp.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSetupActivity extends GParentFragmentActivity {
	/**
	 * Intent extra holding the ordinal of a GAppSetupuStep to show alone; when the extra is absent
	 * the default -1 selects the full first-run sequence.
	 */
	public static final String INTENT_PAGE = "StartSetupPage";
	private ViewPager vpAppSetup;
	/**
	 * Ordered pages shown by the pager; this same list instance is handed to the adapter, so a
	 * list index is a pager position.
	 */
	private List<SetupViewable> appSetupSteps;
	/**
	 * One step object per registered enum value, created once per activity instance and looked up
	 * by appStepAdd and GetSetupable.
	 */
	private Map<GConst.GAppSetupuStep,SetupViewable> appRegs;
	private AppSetupAdapter adapter;
	private ProgressBar prgbar;
	/**
	 * True when the activity shows one page picked by INTENT_PAGE; it hides the progress bar and
	 * sets a fixed title.
	 */
	private boolean singlePage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Pages restored after a rotation look their step up while super.onCreate runs.
		initAbleReg();
		super.onCreate(savedInstanceState);
		// Reset here so that only the else branch of initData can turn single-page mode on.
		singlePage = false;
		setContentView(R.layout.activity_appsetup);
		vpAppSetup = (ViewPager)findViewById(R.id.vpAppSetup);
		// Advanced by one unit on each call to next().
		prgbar = (ProgressBar)findViewById(R.id.skbPosition);
		initData();
	}
	/**
	 * Returns the registered step for the given enum value, or null if none is registered. Only
	 * the steps put in initAbleReg are available.
	 */
	public SetupViewable GetSetupable(GConst.GAppSetupuStep step){
		return appRegs.get(step);
	}
	/**
	 * Each step object keeps the config returned by getAppConfig and the isAppSetup flag read at
	 * construction, so all of them read and write through what the app returned when this registry
	 * was built.
	 */
	private void initAbleReg(){
		appRegs = new HashMap<GConst.GAppSetupuStep,SetupViewable>();
		appRegs.put(GConst.GAppSetupuStep.AssSex, new SexStep(this));
		appRegs.put(GConst.GAppSetupuStep.AssName, new NameStep(this));
		appRegs.put(GConst.GAppSetupuStep.AssFamily, new FamilyStep(this));
		appRegs.put(GConst.GAppSetupuStep.AssPurpose, new PurposeStep(this));
		appRegs.put(GConst.GAppSetupuStep.AssPassword, new PasswordStep(this));
		appRegs.put(GConst.GAppSetupuStep.AssAssets, new AssetsStep(this));
		appRegs.put(GConst.GAppSetupuStep.AssBudgets, new BudgetsStep(this));
		appRegs.put(GConst.GAppSetupuStep.AssEvents, new EventssStep(this));
		appRegs.put(GConst.GAppSetupuStep.AssLazy, new DetailsStep(this));
		appRegs.put(GConst.GAppSetupuStep.AssLightning, new LightningStep(this));
	}
	/**
	 * The order of calls to this method sets the page order, since each call appends to the end of
	 * the list.
	 */
	private void appStepAdd(GConst.GAppSetupuStep ustep){
		appSetupSteps.add(appRegs.get(ustep));
	}
	private void initData(){
		appSetupSteps = new ArrayList<SetupViewable>();
		int page = getIntent().getIntExtra(INTENT_PAGE, -1);
		
		// The first-time flow is sex, name, family, purposes, then password. The password page
		// ends the wizard through done(), so no later page is reached.
		if (page == -1) {
			appStepAdd(GConst.GAppSetupuStep.AssSex);
			appStepAdd(GConst.GAppSetupuStep.AssName);
			appStepAdd(GConst.GAppSetupuStep.AssFamily);
			appStepAdd(GConst.GAppSetupuStep.AssPurpose);
			appStepAdd(GConst.GAppSetupuStep.AssPassword);
		}
		else {
			singlePage = true;
			// The extra is an enum ordinal: for example, page 2 selects values()[2]; a value
			// outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException here.
			GConst.GAppSetupuStep step = GConst.GAppSetupuStep.values()[page];
			appStepAdd(step);
			
		}
		// Single-page launches have only one page to pass, so the progress bar is hidden and a
		// fixed title replaces the default.
		if(singlePage){
			prgbar.setVisibility(View.GONE);
			setTitle("功能礼包");
		}
		
		adapter = new AppSetupAdapter(getSupportFragmentManager(), appSetupSteps);
		vpAppSetup.setAdapter(adapter);
		// Swallow touch events so the pages cannot be swiped manually
		vpAppSetup.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every event keeps the pager from swiping, and performClick keeps
				// click handling on the pager itself.
				switch(event.getAction()) { 
				case MotionEvent.ACTION_UP: 
					v.performClick(); 
					break; 
				}
				return true;
			}
			
		});
	}
	/**
	 * Advances one page; for example, with five pages count is 4, and when the current item is
	 * already 4 the pager stays put while the progress bar still grows and IniView runs again on
	 * the same page.
	 */
	public void next(){
        int count = adapter.getCount()-1;
        int current = vpAppSetup.getCurrentItem();
        if(count != current)
        	vpAppSetup.setCurrentItem(current+1, true);
        // Incremented whether or not the pager moved, so the bar counts calls to next rather than
        // pages reached.
        prgbar.setProgress(prgbar.getProgress()+1);
        // The current item is read again after setCurrentItem so that IniView runs on the page
        // just shown, letting it use the answers stored by the previous step. The adapter has this
        // fragment once instantiateItem has run for that position and destroyItem has not
        // removed it since.
        AppSetupFragment appSetupFragment = adapter.getFragment(vpAppSetup.getCurrentItem());
        appSetupFragment.IniView();
	}
	/**
	 * Both branches call finish after starting the next activity, so Back does not return to the
	 * wizard; only the false branch marks setup as saved here.
	 */
	public void done(boolean setPass){
		if(setPass){
			Intent intent = new Intent();
			intent.setClass(this, PasswordSetActivity.class);
			startActivity(intent);
			finish();
		}
		else{
			// Setup is saved before HomeActivity starts, so the next screen already sees it as
			// complete.
			getApp().saveAppSetup();
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Pager adapter building one AppSetupFragment per step; FragmentStatePagerAdapter destroys
	 * pages that leave the kept range, which is why live fragments are tracked in a separate map.
	 */
	private class AppSetupAdapter extends FragmentStatePagerAdapter {
	    
	    private List<SetupViewable> appSetupSteps;
	    /**
	     * Holds only pages that are currently instantiated, keyed by position; destroyItem removes
	     * entries, so a lookup for a page that was torn down yields null.
	     */
	    private SparseArray<Fragment> mPageReferenceMap;
	    public AppSetupAdapter(FragmentManager fm, List<SetupViewable> appSetupSteps) {
	        super(fm);
	        this.appSetupSteps = appSetupSteps;
	        mPageReferenceMap = new SparseArray<Fragment>();  
	    }

	    @Override
	    public Fragment getItem(int position) {
	        // Creates a new fragment for the step at this position; the base class calls it only
	        // when it has no fragment or saved state to reuse.
	        return AppSetupFragment.init(appSetupSteps.get(position));
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	    	Fragment fragment = (Fragment) super.instantiateItem(container, position);
	    	// Recorded here because FragmentStatePagerAdapter offers no lookup of the fragment at
	    	// a position; pages restored after a rotation come back here without getItem.
	    	mPageReferenceMap.put(position, fragment);
	        return fragment;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position,
	            Object object) {

	        // Remove the reference
	        mPageReferenceMap.remove(position);

	        // The map entry is dropped before the base class removes the fragment, so getFragment
	        // never returns a page that is being destroyed.
	        super.destroyItem(container, position, object);
	    }

	    @Override
	    public int getCount() {
	        return appSetupSteps.size();
	    }
	    /**
	     * Returns null when no page is live at the position; the cast holds because getItem
	     * produces only AppSetupFragment pages.
	     */
	    public AppSetupFragment getFragment(int position){
	        return (AppSetupFragment) mPageReferenceMap.get(position);

	    }
	}
	/**
	 * Base step whose defaults return null for both the step name and the view and whose IniView
	 * does nothing; each page type overrides what it needs. layout is assigned by getSetupView and
	 * read by IniView, so IniView must run only after the view was created.
	 */
	public class AppSetupuStep implements SetupViewable {
		protected GApplicationConfig config;
		protected AppSetupActivity activity;
		protected View layout;
		protected boolean isAppSetuped;
		public AppSetupuStep(AppSetupActivity act){
			activity = act;
			config = activity.getApp().getAppConfig();
			// Captured once at construction, so a later change to the setup state is not reflected
			// in this field.
			isAppSetuped = activity.getApp().isAppSetup();
		}

		@Override
		public GConst.GAppSetupuStep getStepname() {
			return null;
		}

		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container,
				boolean attachToRoot) {
			return null;
		}

		@Override
		public void IniView() {
			
		}
		
	}

	/**
	 * Page with three checkboxes, one for each purpose flag; the OK button stores them and moves
	 * on.
	 */
	public class PurposeStep extends AppSetupuStep {

		
		public PurposeStep(AppSetupActivity act) {
			super(act);
		}
		@Override
		public GConst.GAppSetupuStep getStepname() {
			return GConst.GAppSetupuStep.AssPurpose;
		}
		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot){
			layout = inflater.inflate(R.layout.activity_appsetup_purpose, container,false);
			Button btnAppSetOK = (Button)layout.findViewById(R.id.btnAppSetOK);
			final CheckBox cbWhereGoesMyMoney = (CheckBox)layout.findViewById(R.id.cbWhereGoesMyMoney);
			final CheckBox cbBudgets = (CheckBox)layout.findViewById(R.id.cbBudgets);
			final CheckBox cbAssets = (CheckBox)layout.findViewById(R.id.cbAssets);
			btnAppSetOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// All three flags are written on every press, so an unchecked box clears a
					// flag set earlier rather than leaving it.
					config.setPurposeForAssets(cbAssets.isChecked());
					config.setPurposeForBudgets(cbBudgets.isChecked());
					config.setPurposeForStructure(cbWhereGoesMyMoney.isChecked());
					activity.next();
				}
			});
			return layout;
			
		}
		@Override
		public void IniView(){
			TextView tvAppsetupPurpose = (TextView)layout.findViewById(R.id.tvAppsetupPurpose);
			switch(config.getMaritalStatus()){
			case MSSingle:
				tvAppsetupPurpose.setText("您用软件的愿望是？");
				break;
			case MSLovers:
				tvAppsetupPurpose.setText("你们两个用软件的愿望是？");
				break;
			case MSFamily:
				tvAppsetupPurpose.setText("你们一家用软件的愿望是？");
				break;
			}
		}
	}
	/**
	 * Page asking for the user's name; the keyboard's Done or Enter key and the OK button both
	 * store the text and advance.
	 */
	public class NameStep extends AppSetupuStep {

		
		public NameStep(AppSetupActivity act) {
			super(act);
		}
		@Override
		public GConst.GAppSetupuStep getStepname() {
			return GConst.GAppSetupuStep.AssName;
		}
		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot){
			layout = inflater.inflate(R.layout.activity_appsetup_name, container,false);
			Button btnAppSetOK = (Button)layout.findViewById(R.id.btnAppSetOK);
			final EditText edtAppsetupName = (EditText)layout.findViewById(R.id.edtAppsetupName);
			edtAppsetupName.setOnEditorActionListener(
					new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// IME actions arrive with a null KeyEvent, so the null check lets Done
							// pass without reading a key code, while a hardware Enter is matched
							// by its key code.
							if (actionId == EditorInfo.IME_ACTION_DONE
									|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
								config.setUserName(edtAppsetupName.getText().toString());
								activity.next();
								return true;
							}
							return false;
						}
					});
			btnAppSetOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					config.setUserName(edtAppsetupName.getText().toString());
					activity.next();
				}
			});
			return layout;
			
		}
		@Override
		public void IniView(){
			EditText edtAppsetupName = (EditText)layout.findViewById(R.id.edtAppsetupName);
			switch(config.getSex()){
			case SWOMAN:
				edtAppsetupName.setText("美女");
				break;
			case SMAN:
				edtAppsetupName.setText("帅哥");
				break;

			}
		}
	}
	/**
	 * Page asking for the partner's and child's names; the keyboard action on either field stores
	 * only that field before advancing, while the OK button stores both.
	 */
	public class MemberStep extends AppSetupuStep {

		
		public MemberStep(AppSetupActivity act) {
			super(act);
		}
		@Override
		public GConst.GAppSetupuStep getStepname() {
			return GConst.GAppSetupuStep.AssMember;
		}
		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot){
			layout = inflater.inflate(R.layout.activity_appsetup_member, container,false);
			Button btnAppSetOK = (Button)layout.findViewById(R.id.btnAppSetOK);
			final EditText edtAppotherName = (EditText)layout.findViewById(R.id.edtAppotherName);
			final EditText edtAppBabyName = (EditText)layout.findViewById(R.id.edtAppBabyName);
			edtAppotherName.setOnEditorActionListener(
					new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_DONE
									|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
								config.setOtherName(edtAppotherName.getText().toString());
								activity.next();
								return true;
							}
							return false;
						}
					});
			edtAppBabyName.setOnEditorActionListener(
					new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_DONE
									|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
								config.setBabyName(edtAppBabyName.getText().toString());
								activity.next();
								return true;
							}
							return false;
						}
					});
			btnAppSetOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					config.setOtherName(edtAppotherName.getText().toString());
					config.setBabyName(edtAppBabyName.getText().toString());
					activity.next();
				}
			});
			return layout;
			
		}
		@Override
		public void IniView(){
			EditText edtAppotherName = (EditText)layout.findViewById(R.id.edtAppotherName);
			EditText edtAppBabyName = (EditText)layout.findViewById(R.id.edtAppBabyName);
			TextView textViewBabyTitle = (TextView)layout.findViewById(R.id.textViewBabyTitle);
			// Couples get no child field, so its title and input are hidden; every other status
			// gets a preset child name.
			if(config.getMaritalStatus() == GApplicationConfig.MaritalStatus.MSLovers){
				textViewBabyTitle.setVisibility(View.INVISIBLE);
				edtAppBabyName.setVisibility(View.INVISIBLE);
			}
			else {
				edtAppBabyName.setText("宝宝");
			}
			// Only SMAN gets the first preset partner name; any other sex value, including one
			// never set, gets the second.
			if(config.getSex() == GApplicationConfig.Sex.SMAN) {
				edtAppotherName.setText("老婆");
			}
			else{
				edtAppotherName.setText("老公");
			}
		}
	}
	/**
	 * Informational page whose OK button only advances; it keeps the base IniView, which does
	 * nothing.
	 */
	public class IntroduceStep extends AppSetupuStep {

		
		public IntroduceStep(AppSetupActivity act) {
			super(act);
		}
		@Override
		public GConst.GAppSetupuStep getStepname() {
			return GConst.GAppSetupuStep.AssIntroduce;
		}
		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot){
			layout = inflater.inflate(R.layout.activity_appsetup_introduce, container,false);
			Button btnAppSetOK = (Button)layout.findViewById(R.id.btnAppSetOK);
			btnAppSetOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.next();
				}
			});
			return layout;
			
		}
	}
	/**
	 * Page whose radio selection stores the sex and advances at once, with no separate OK button.
	 */
	public class SexStep extends AppSetupuStep {

		public SexStep(AppSetupActivity act) {
			super(act);
		}
		@Override
		public GConst.GAppSetupuStep getStepname() {
			return GConst.GAppSetupuStep.AssSex;
		}
		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot){
			layout = inflater.inflate(R.layout.activity_appsetup_sex, container,false);
			RadioGroup rgAppsetupSex = (RadioGroup) layout.findViewById(R.id.rgAppsetupSex);
			rgAppsetupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId){
					case R.id.rbtnMan:
						config.setSex(GApplicationConfig.Sex.SMAN);
						break;
					case R.id.rbtnWoman:
						config.setSex(GApplicationConfig.Sex.SWOMAN);
						break;
					}
					// Runs for any checked id, so a selection that matches neither button still
					// advances without storing a sex.
					activity.next();
				}
			});
			return layout;
			
		}
	}
	/**
	 * Page whose radio selection stores the marital status and advances; unlike the sex page, an
	 * id matching none of the three buttons neither stores nor advances.
	 */
	public class FamilyStep extends AppSetupuStep {

		
		public FamilyStep(AppSetupActivity act) {
			super(act);
		}
		@Override
		public GConst.GAppSetupuStep getStepname() {
			return GConst.GAppSetupuStep.AssFamily;
		}
		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot){
			layout = inflater.inflate(R.layout.activity_appsetup_family, container,false);
			RadioGroup rgAppsetupFamily = (RadioGroup) layout.findViewById(R.id.rgAppsetupFamily);
			rgAppsetupFamily.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId){
					case R.id.rbSingle:
						config.setMaritalStatus(GApplicationConfig.MaritalStatus.MSSingle);
						activity.next();
						break;
					case R.id.rbLovers:
						config.setMaritalStatus(GApplicationConfig.MaritalStatus.MSLovers);
						activity.next();
						break;
					case R.id.rbFamily:
						config.setMaritalStatus(GApplicationConfig.MaritalStatus.MSFamily);
						activity.next();
						break;
					}
				}
			});
			return layout;
			
		}
	}
	/**
	 * Final page of the first-run sequence; it never calls next, and the answer only chooses which
	 * branch of done runs.
	 */
	public class PasswordStep extends AppSetupuStep {

		
		public PasswordStep(AppSetupActivity act) {
			super(act);
		}
		@Override
		public GConst.GAppSetupuStep getStepname() {
			return GConst.GAppSetupuStep.AssPassword;
		}
		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot){
			layout = inflater.inflate(R.layout.activity_appsetup_password, container,false);
			RadioGroup rgAppsetupPassword = (RadioGroup) layout.findViewById(R.id.rgAppsetupPassword);
			rgAppsetupPassword.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId){
					case R.id.rbtnsetupPasswordYes:
						activity.done(true);
						break;
					case R.id.rbtnsetupPasswordNo:
						activity.done(false);
						break;
					}
				}
			});
			return layout;
			
		}
	}
	/**
	 * Single-page offer for the asset features; any selection marks this step as used, while only
	 * the yes button turns on the asset purpose and its two functions.
	 */
	public class AssetsStep extends AppSetupuStep {

		
		public AssetsStep(AppSetupActivity act) {
			super(act);
		}
		@Override
		public GConst.GAppSetupuStep getStepname() {
			return GConst.GAppSetupuStep.AssAssets;
		}
		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot){
			layout = inflater.inflate(R.layout.activity_appsetup_assets, container,false);
			RadioGroup rgAppsetupAssets = (RadioGroup) layout.findViewById(R.id.rgAppsetupAssets);
			rgAppsetupAssets.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					config.setUsedStep(GApplicationConfig.UserUsedStep.UUSFunctionAssetDONE);
					switch(checkedId){
					case R.id.rbtnsetupAssetsYes:
						config.setPurposeForAssets(true);
						config.setFunctionAVTRESTTREND(true);
						config.setFunctionAVTDISTRIBUTE(true);
						break;
					}
					// The config is saved before done(false), so these flags are stored before
					// done saves the setup and the activity finishes.
					activity.getApp().saveAppConfig();
					activity.done(false);
				}
			});
			return layout;
			
		}
	}
	/**
	 * Single-page offer for budgets; any selection marks the step as used, and only the yes button
	 * sets the budget purpose and the monthly comparison function.
	 */
	public class BudgetsStep extends AppSetupuStep {

		
		public BudgetsStep(AppSetupActivity act) {
			super(act);
		}
		@Override
		public GConst.GAppSetupuStep getStepname() {
			return GConst.GAppSetupuStep.AssBudgets;
		}
		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot){
			layout = inflater.inflate(R.layout.activity_appsetup_budgets, container,false);
			RadioGroup rgAppsetupBudgets = (RadioGroup) layout.findViewById(R.id.rgAppsetupBudgets);
			rgAppsetupBudgets.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					config.setUsedStep(GApplicationConfig.UserUsedStep.UUSFunctionBudgetsDONE);
					switch(checkedId){
					case R.id.rbtnsetupBudgetsYes:
						config.setPurposeForBudgets(true);
						config.setFunctionBVTMONTHVERSUS(true);
						break;
					}
					activity.getApp().saveAppConfig();
					activity.done(false);
				}
			});
			return layout;
			
		}
	}
	/**
	 * Single-page offer for events; any selection marks the step as used, and only the yes button
	 * sets the planning purpose.
	 */
	public class EventssStep extends AppSetupuStep {

		
		public EventssStep(AppSetupActivity act) {
			super(act);
		}
		@Override
		public GConst.GAppSetupuStep getStepname() {
			return GConst.GAppSetupuStep.AssEvents;
		}
		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot){
			layout = inflater.inflate(R.layout.activity_appsetup_events, container,false);
			RadioGroup rgAppsetupEvents = (RadioGroup) layout.findViewById(R.id.rgAppsetupEvents);
			rgAppsetupEvents.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					config.setUsedStep(GApplicationConfig.UserUsedStep.UUSFunctionEventDONE);
					switch(checkedId){
					case R.id.rbtnsetupEventsYes:
						config.setPurposeForPlan(true);
						break;
					}
					activity.getApp().saveAppConfig();
					activity.done(false);
				}
			});
			return layout;
			
		}
	}
	/**
	 * Single-page offer for the lightning feature; any selection marks the step as used, and only
	 * the yes button enables it.
	 */
	public class LightningStep extends AppSetupuStep {

		
		public LightningStep(AppSetupActivity act) {
			super(act);
		}
		@Override
		public GConst.GAppSetupuStep getStepname() {
			return GConst.GAppSetupuStep.AssLightning;
		}
		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot){
			layout = inflater.inflate(R.layout.activity_appsetup_lightning, container,false);
			RadioGroup rgAppsetupLightning = (RadioGroup) layout.findViewById(R.id.rgAppsetupLightning);
			rgAppsetupLightning.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					config.setUsedStep(GApplicationConfig.UserUsedStep.UUSLightningDONE);
					switch(checkedId){
					case R.id.rbtnsetupLightningYes:
						config.setEnableLightning(true);
						break;
					}
					activity.getApp().saveAppConfig();
					activity.done(false);
				}
			});
			return layout;
			
		}
	}
	/**
	 * Registered under AssLazy; any selection marks the detail step as used, and the yes button
	 * sets the lazy option to false.
	 */
	public class DetailsStep extends AppSetupuStep {

		
		public DetailsStep(AppSetupActivity act) {
			super(act);
		}
		@Override
		public GConst.GAppSetupuStep getStepname() {
			return GConst.GAppSetupuStep.AssLazy;
		}
		@Override
		public View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot){
			layout = inflater.inflate(R.layout.activity_appsetup_lazy, container,false);
			RadioGroup rgAppsetupDetail = (RadioGroup) layout.findViewById(R.id.rgAppsetupDetail);
			rgAppsetupDetail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					config.setUsedStep(GApplicationConfig.UserUsedStep.UUSDetailDONE);
					switch(checkedId){
					case R.id.rbtnsetuprgAppsetupDetailYes:
						// Only the yes button writes this flag; any other choice leaves the lazy
						// setting as it was.
						config.setEnableLazy(false);
						break;
					}
					activity.getApp().saveAppConfig();
					activity.done(false);
				}
			});
			return layout;
			
		}
	}
}
