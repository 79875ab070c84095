/*
 * Lets the user pick from, add to, edit or delete either accounts (when the "filer" extra is "3")
 * or subjects of one type, shown in a GSelectObjRecyclerView. onCreate loads the rows, appends an
 * extra system-flagged entry for adding, and installs callbacks that open the add dialogs or enter
 * a long-click mode. In that mode Edit/Delete act on longClickId, and the OK button's label
 * changes to "取消". A background colour pulse runs on linearLayout1 for as long as the mode lasts.
 * Leaving the screen (OK or back) always returns RESULT_CANCELED with retId "0".
 */
package com.nordenia.igrasp.main.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GSelectObjRecyclerView;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.TableFactory;
import com.nordenia.igrasp.intf.Factoryable;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.Account;
import com.nordenia.igrasp.main.module.Subject;

import java.util.List;

public class SelectArea extends GParentFragmentActivity {
	
	/**
	 * Values stored in selectType; they decide whether AddNewNode opens the subject dialog or the
	 * account dialog.
	 */
	private static Integer select_Account = 1;
	private static Integer select_Subject = 2;

	protected Integer userId;
	protected String type;
	protected Integer userSex;
	
	private int selectType;
	
	/**
	 * Level passed to the view's Init and given to new subjects: 1 for accounts or level-1
	 * subjects, otherwise 2.
	 */
	private Integer InitType;
	protected GSelectObjRecyclerView mRecyclerView;
	private Button btnOk;
	private View btnSelNode = null;
	private Button btnEdit;
	private Button btnDel;
	protected int longClickId;  // 长按那个项目
	protected BaseObject newNode;
	private LinearLayout linearLayout1;
	
	/**
	 * Label "取消" means long-click mode is active. In that case a press only leaves the mode;
	 * otherwise it closes the activity. The highlighted node is unselected either way.
	 */
	protected void OkOnClick(View btn) {
		if (longClickId > 0)
			DoNoLongClickStatus();
		else {
			closeActivity();
		}
		ClearSelNode();
	}
	
	public void closeActivity(){
		Intent intent = new Intent();
		intent.putExtra("retId", "0");
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}
	
	protected void ClearSelNode() {
		if (btnSelNode != null) {
			btnSelNode.setSelected(false);
			btnSelNode = null;
		}
	}
	
	/**
	 * Restores normal mode: label back to "退出", longClickId reset to 0, the view's pending node
	 * cancelled and the pulse stopped.
	 */
	protected void DoNoLongClickStatus() {
		btnOk.setText("退出");
		longClickId = 0;
		mRecyclerView.CancelNode();
		stopAnimation();
	}

	protected void EditOnClick(View btn) {
		// 修改
		DoEdit();
	}
	
	protected BaseObject CreateBaseObject() {
		return null;
	}
	
	protected void DelOnClick(View btn) {
		DoDeleted();
	}
	
	/**
	 * Loads the long-clicked row by key into a fresh object from CreateBaseObject. It refuses rows
	 * flagged isSys, which includes the add entries made by AddAddLine, and rows whose delete
	 * fails because they are in use. On success it removes the node from the view and leaves
	 * long-click mode.
	 */
	private Boolean DoDeleted() {
		if (longClickId < 0)
			return false;
		newNode = this.CreateBaseObject();
		newNode.loadByPKey(longClickId, newNode);
		if (newNode.getIsSys()) {
			GToast.showMessage(this, "系统默认项目不能删除");
			return false;
		}
		if (!newNode.delete()) {
			GToast.showMessage(this, "真不幸，此费用项已经被使用了，不能删除！");
			return false;
		}
		// The id is set again on the object before it is handed to the view for removal.
		newNode.setId(longClickId);
		mRecyclerView.DelOneNode(newNode, Integer.parseInt(type));
		newNode = null;
		DoNoLongClickStatus();
		ClearSelNode();
		return true;
	}
	
	protected Boolean DoEdit() {
		return false;
	}
	
	/**
	 * The add entry is flagged as system so it cannot be deleted like a real row.
	 */
	private void AddAddLine(List<BaseObject> listBo, BaseObject bo) {
		bo.setIsSys(true);
		listBo.add(bo);
	}
	
	private ValueAnimator  colorAnim;

    /**
     * Does nothing until startAnimation has created the animator once; then it ends the pulse and
     * hides the panel.
     */
    public void stopAnimation() {
    	if (colorAnim != null) {
	    	colorAnim.end();
	    	linearLayout1.clearAnimation();
	    	linearLayout1.setVisibility(View.GONE);
    	}
    }

	public void startAnimation() {
    	linearLayout1.setVisibility(View.VISIBLE);
    	// The animator is built only on first use and reused after that, so repeated long clicks
    	// just restart it.
    	if (colorAnim == null) {
	        colorAnim = ObjectAnimator.ofInt(linearLayout1, "backgroundColor", 
	        		getResources().getColor(R.color.man_primary_color_inverse), 
	        		getResources().getColor(R.color.man_warning_color));
	
	        colorAnim.setDuration(3000);
	        // ArgbEvaluator blends each colour channel separately; plain int interpolation would
	        // step through unrelated colours.
	        colorAnim.setEvaluator(new ArgbEvaluator());
	
	        // reverses each time
	        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
	        colorAnim.setRepeatMode(ValueAnimator.REVERSE);  
    	}
        colorAnim.start();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selectarea);
		
		btnOk = (Button)findViewById(R.id.btnSelOK);
		btnEdit = (Button)findViewById(R.id.btnSelEdit);
		btnDel = (Button)findViewById(R.id.btnSelDel);
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OkOnClick(v);
			}});
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditOnClick(v);
			}});
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DelOnClick(v);

			}});		
		
		String filter = getIntent().getStringExtra("filer");
		String levelClass = getIntent().getStringExtra("levelClass");
		userId = getIntent().getIntExtra("UserId", 0);
		userSex = getIntent().getIntExtra("sex", 0);
		
		type = filter;
		
		mRecyclerView = (GSelectObjRecyclerView)findViewById(R.id.fullscreen_selctscrollview);
		

		Factoryable fable;
		List<BaseObject> listBo;
		// Accounts are loaded with an empty condition; subjects are filtered by type and also by
		// level when levelClass is "1".
		if (filter.equals("3")) {
			Account account = new Account(this);
			listBo = account.loadList(new TableFactory.SqliteCondition());
			
			fable = new GSelectObjRecyclerView.AccountNodeFactory();
			
			InitType = 1;
			
			Account addaccount = new Account(this);
			addaccount.setId(0);
			AddAddLine(listBo, addaccount);
			
			selectType = select_Account;
		}
		else {
			TableFactory.SqliteCondition condition = new TableFactory.SqliteCondition();
			Subject subject = new Subject(this);
			InitType = 2;
			if (levelClass.equals("1")) {
				condition.addCondition("level", levelClass);
				InitType = 1;
			}
			condition.addCondition("type", filter);
			listBo = subject.loadList(condition);
			
			Subject addSubject = new Subject(this);
			addSubject.setLevel(0);
			// The add entry takes the parent id of the first loaded subject, so a new subject
			// lands under the same parent. With an empty list its id stays unset.
			if (listBo.size() > 0) {
				addSubject.setId(((Subject)listBo.get(0)).getParId());
			}			
			AddAddLine(listBo, addSubject);
			
			fable = new GSelectObjRecyclerView.SubjectNodeFactory();
			
			selectType = select_Subject;
		}
		
		mRecyclerView.SetNodeable(fable);
		
		mRecyclerView.Init(listBo, InitType, new GSelectObjRecyclerView.ScreenSelectable() {
			@Override
			public Boolean AddNewNode(Integer Id, String parName) {
				if (selectType == select_Subject)
					AddOp(Id, parName);
				else 
					AddAccountOp(Id, parName);
				return null;
			}

			@Override
			public Boolean LongClickNode(Integer Id, String parName, View btn) {

				// Entering long-click mode: remembers the id for Edit/Delete, shows those buttons,
				// and moves the selection highlight to the pressed node.
				longClickId = Id;
				
				btnEdit.setVisibility(View.VISIBLE);
				btnDel.setVisibility(View.VISIBLE);
				btnOk.setText("取消");

				ClearSelNode();
				
				btnSelNode = btn; 
				btnSelNode.setSelected(true);
				
				startAnimation();
				
				return true;
			}

			@Override
			public Boolean TouchNode(Integer Id, String parName, View btn) {
				// While a node is highlighted, touches keep it pressed and are reported as
				// handled.
				if (btnSelNode != null) {
					btnSelNode.setPressed(true);
					return true;
				}
				return false;
			}

			@Override
			public Boolean DelNode(Integer Id, View btn) {
				return DoDeleted();
			}

			@Override
			public Boolean EditNode(Integer Id, View btn) {
				return DoEdit();
			}
			
			@Override
			public Boolean UseSmallNode() {
				// More than 100 items switches the view to small nodes.
				return config.getMaxCount() > 100 ? true : false;
			}});
	}

	
	
	@SuppressLint("InflateParams")
	private void AddAccountOp(Integer Id, String parName) {
		Account acc = new Account(this);
		acc.setIsSys(false);
		acc.setType("");
		newNode = acc;
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dialog_sel_input, null);
		final Spinner spinner = (Spinner)textEntryView.findViewById(R.id.dialogSelSpinner);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.accounttypes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
		
		AlertDialog dlg= new AlertDialog.Builder(this)
		.setTitle(parName + "增加账户")
		.setView(textEntryView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText inputText = (EditText) textEntryView.findViewById(R.id.dialoginputnameedit);
				// For this ArrayAdapter the item id is the 0-based position. Adding 1 stores a
				// 1-based type, e.g. the first entry gives type "1".
				long nsel = spinner.getSelectedItemId();
				nsel++;
				String sName = inputText.getText().toString();
				if (!sName.isEmpty()) {					
					SaveAccount(sName, nsel);
				}
			}	
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create();
		dlg.show();
	}
	
	// 保存账户项
	private void SaveAccount(String sName, long id) {
		((Account)newNode).setUserId(userId);
		((Account)newNode).setName(sName);
		((Account)newNode).setType(Long.toString(id));
		((Account)newNode).setCurrTotal((double)0);
		String [] bmps = this.getResources().getStringArray(R.array.accounttypespic);
		((Account)newNode).setBmp(bmps[(int) id -1]);
		newNode.insert(userSex);
		mRecyclerView.AddOneNode(newNode, Integer.parseInt(type), sName);
	}

	@SuppressLint("InflateParams")
	protected void EditOp(String name) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dialog_input, null);
		AlertDialog dlg= new AlertDialog.Builder(this)
		.setTitle("【" + name + "】修改项")
		.setView(textEntryView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText inputText = (EditText) textEntryView.findViewById(R.id.dialoginputnameedit);
				String sName = inputText.getText().toString();
				if (!sName.isEmpty()) {					
					EditObj(sName);
				}
			}	
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create();
		EditText inputText = (EditText) textEntryView.findViewById(R.id.dialoginputnameedit);
		inputText.setText(name);
		dlg.show();
	}
	
	@SuppressLint("InflateParams")
	private void AddOp(Integer Id, String parName) {
		Subject sub = new Subject(this);
		sub.setParId(Id);
		sub.setIsSys(false);
		// The new subject gets the parent id from the clicked add entry and the same level and
		// type as the list shown.
		sub.setLevel(InitType);
		sub.setType(type);
		newNode = sub;
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dialog_input, null);
		AlertDialog dlg= new AlertDialog.Builder(this)
		.setTitle(parName + "增加分类")
		.setView(textEntryView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText inputText = (EditText) textEntryView.findViewById(R.id.dialoginputnameedit);
				String sName = inputText.getText().toString();
				if (!sName.isEmpty()) {					
					SaveSubject(sName);
				}
			}	
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create();
		dlg.show();
	}

	/**
	 * Passes the renamed newNode to the view; type is the numeric filter string from the intent.
	 */
	protected void EditObj(String sName) {
		mRecyclerView.EditOneNode(newNode, Integer.parseInt(type), sName);
	}

	// 保存费用项
	private void SaveSubject(String sName) {
		((Subject)newNode).setName(sName);
		newNode.insert(userSex);
		mRecyclerView.AddOneNode(newNode, Integer.parseInt(type), sName);
	}	
	
	@Override
	public void onBackPressed() {
	    // Replaces the default back behaviour so that back also yields RESULT_CANCELED with retId
	    // "0".
	    closeActivity();
	}
    
}
