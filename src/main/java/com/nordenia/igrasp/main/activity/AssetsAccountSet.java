/*
 * Lists all accounts with their current balances and a grand total. The boolean "edit" extra picks
 * the mode. When it is false, tapping a row opens a numeric keyboard to set that account's
 * balance, and the floating menu also offers adding an account. When it is true, tapping a row
 * opens RunningAccountList filtered to that account. After each change, initData reloads the
 * accounts, rebuilds the display items and total, and installs a new adapter. A row tap records
 * doPosition, which the keyboard callback later reads.
 */
package com.nordenia.igrasp.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordenia.igrasp.common.GDialogFactory;
import com.nordenia.igrasp.common.GParentAdapter;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GFloatingMenu;
import com.nordenia.igrasp.control.GMoneyTextView;
import com.nordenia.igrasp.control.KeyboardUtil;
import com.nordenia.igrasp.control.KeyboardUtilView;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.TableFactory;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.Account;
import com.nordenia.igrasp.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class AssetsAccountSet extends GParentFragmentActivity
		implements
			View.OnTouchListener
{
	/**
	 * Intent extra key; true selects the mode that browses an account's running entries.
	 */
	public static final String Intent_EditMode = "edit";
	private GMoneyTextView gtvAccountTotal;
	private GFloatingMenu menu;
	private GFloatingMenu.OnItemClickListener mListener;
	private RelativeLayout rlAssetSetting;
	/**
	 * Display rows built from listBo in the same order, so a list position indexes both lists.
	 */
	private List < AssetAccountItem > list;
	private ListView lvAssetsSetting;
	/**
	 * Account rows loaded from the database; row taps and the keyboard index into this list by
	 * position.
	 */
	private List < BaseObject > listBo;
	private AssetsAccountSetAdapter adapter;
	/**
	 * Set up only when not in edit mode.
	 */
	private KeyboardUtilView kuv;
	/**
	 * Position of the row whose balance is being edited; set on tap and read when the keyboard
	 * finishes.
	 */
	private Integer doPosition;
	private boolean editMode;
	private double total = 0;
	private AppCompatDialog accountDialog;

	/**
	 * 资产项目
	 * 
	 */
	public static class AssetAccountItem
	{
		private String mName;
		private double total;
		private String icon;

		public String getName ()
		{
			return mName;
		}

		public void setName ( String mName )
		{
			this.mName = mName;
		}

		public double getTotal ()
		{
			return total;
		}

		public void setTotal ( double total )
		{
			this.total = total;
		}

		public String getIcon ()
		{
			return icon;
		}

		public void setIcon ( String icon )
		{
			this.icon = icon;
		}
	}

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );

		setContentView ( R.layout.activity_assets_setting );
		Intent intent = getIntent ();

		// Without the extra, the screen defaults to balance-editing mode.
		if ( intent != null )
			editMode = intent.getBooleanExtra ( Intent_EditMode , false );

		lvAssetsSetting = (ListView) findViewById ( R.id.lvAssetsSetting );
		gtvAccountTotal = (GMoneyTextView) findViewById ( R.id.gtvAccountTotal );
		menu = (GFloatingMenu) findViewById ( R.id.flmenu );
		rlAssetSetting = (RelativeLayout) findViewById ( R.id.rlAssetSetting );

		// Menu actions are matched by their label text, so these strings must equal the labels
		// passed to AddMenuItem.
		mListener = new GFloatingMenu.OnItemClickListener () {
			@Override
			public void onItemClick ( GFloatingMenu.GFloatingMenuItem view )
			{
				menu.closeMenu ();

				if ( view.getItemInfo ().text.equals ( "返回主页" ) )
					finish ();

				if ( view.getItemInfo ().text.equals ( "增加账户" ) )
				{
					accountDialog = GDialogFactory
							.getAddAccountDialog (
									AssetsAccountSet.this ,
									new DialogInterface.OnClickListener () {
										public void onClick (
												DialogInterface dialog ,
												int which )
										{
											switch ( which )
											{
												// Only the positive button saves; other buttons fall
												// through to dismiss.
												case DialogInterface.BUTTON_POSITIVE : // 确定
													EditText inputText = (EditText) accountDialog
															.findViewById ( R.id.dialoginputnameedit );
													Spinner spinner = (Spinner) accountDialog
															.findViewById ( R.id.dialogSelSpinner );
													// The spinner's item id plus one is the account
													// type: the first entry (id 0) gives type "1" and
													// icon bmps[0].
													long nsel = spinner.getSelectedItemId () + 1;

													String sName = inputText
															.getText ()
															.toString ();
													if ( !sName
															.isEmpty () )
													{
														Account newNode = new Account (
																AssetsAccountSet.this );

														newNode.setUserId ( getApp ()
																.getAppConfig ()
																.getUser ()
																.getId () );
														newNode.setName ( sName );
														newNode.setType ( Long
																.toString ( nsel ) );
														// A new account starts with a zero balance.
														newNode.setCurrTotal ( 0.0 );
														String[] bmps = getResources ()
																.getStringArray ( R.array.accounttypespic );
														// The picture array is indexed by spinner choice, so
														// it needs one entry per type, in the same order.
														newNode.setBmp ( bmps[ (int) nsel - 1 ] );
														newNode.insert ();

														// Reloads the list so the new account and the
														// updated total appear.
														initData ( true );
													}
													else
													{
														// An empty name returns before dismiss is called.
														return;
													}
													break;
											}

											dialog.dismiss ();
										}
									} );

					accountDialog.show ();
				}

				if ( view.getItemInfo ().text.equals ( "退出程序" ) )
				{
					finish ();
					// finish alone would only close this screen; System.exit(0) ends the whole
					// process.
					System.exit ( 0 );
				}
			}
		};

		menu.setParentBlurView ( rlAssetSetting );

		menu.AddMenuItem ( ( (BitmapDrawable) getResources ()
				.getDrawable ( R.drawable.exit ) ).getBitmap () , "退出程序" ,
				mListener );

		// Edit mode gets neither the add-account item nor the keyboard.
		if ( !editMode )
		{
			menu.AddMenuItem ( ( (BitmapDrawable) getResources ()
					.getDrawable ( R.drawable.income ) ).getBitmap () ,
					"增加账户" , mListener );

			kuv = (KeyboardUtilView) findViewById ( R.id.keyboard_view );
			kuv.Init ( this );
			kuv.SetListener ( new KeyboardUtil.KeyboardListener () {
				@Override
				public boolean onFinshed ( Double value )
				{
					// The keyboard yields the new absolute balance, and UpdateTotal gets the
					// difference: old 100 and typed 150 pass 50.
					Double oldval = ( (Account) listBo.get ( doPosition ) ).getCurrTotal ();
					( (Account) listBo.get ( doPosition ) )
							.UpdateTotal ( value - oldval );

					initData ( true );
					kuv.changeKeyboard ();
					return false;
				}
			} );
		}

		// Menu items are added in this order: exit, add (outside edit mode), then back.
		menu.AddMenuItem ( ( (BitmapDrawable) getResources ()
				.getDrawable ( R.drawable.detail_back ) ).getBitmap () , "返回主页" ,
				mListener );

		lvAssetsSetting.setOnItemClickListener ( new AdapterView.OnItemClickListener () {
			@Override
			public void onItemClick ( AdapterView < ? > parent , View view ,
					int position , long id )
			{
				Account item = (Account) listBo.get ( position );
				if ( !editMode )
				{
					// Prefills the keyboard with the current balance, records the row, and reuses
					// onTouch to switch the keyboard.
					kuv.SetEditNumber ( item.getCurrTotal () );

					doPosition = position;
					onTouch ( null , null );
				}
				else
				{
					Intent intent = new Intent ();
					intent.setClass ( AssetsAccountSet.this ,
							RunningAccountList.class );
					// Opens the running account list filtered by this account's id.
					intent.putExtra ( RunningAccountList.INTENT_TYPE , RunningAccountList.INTENT_TYPE_ACCOUNT );
					intent.putExtra ( RunningAccountList.INTENT_VALUE , item.getId () );

					startActivity ( intent );
				}
			}
		} );
		initData ( false );
	}

	/**
	 * Loads every account with an empty condition and replaces both the item list and the adapter
	 * on each call.
	 */
	public void initData ( boolean refresh )
	{
		Account account = new Account ( this );
		listBo = account.loadList ( new TableFactory.SqliteCondition () );

		list = new ArrayList < AssetAccountItem > ();

		updateTotal ();

		adapter = new AssetsAccountSetAdapter ( this , list );
		lvAssetsSetting.setAdapter ( adapter );
	}

	/**
	 * Rebuilds the display rows and the sum from listBo: accounts at 100 and -30 give a total of
	 * 70.
	 */
	public void updateTotal ()
	{
		list.clear ();
		total = 0;

		for ( BaseObject at : listBo )
		{
			Account node = (Account) at;
			AssetAccountItem item = new AssetAccountItem ();

			item.setName ( node.getAdapterAccountName () );
			item.setTotal ( node.getCurrTotal () );
			item.setIcon ( node.getBmp () );

			total += node.getCurrTotal ();

			list.add ( item );
		}

		gtvAccountTotal.setValue ( total );
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch ( View v , MotionEvent event )
	{
		// Switches the keyboard and returns false so the touch is not consumed.
		kuv.changeKeyboard ();
		return false;
	}

	/**
	 * 资产配置适配器
	 * 
	 */
	public class AssetsAccountSetAdapter
			extends
				GParentAdapter < AssetAccountItem >
	{

		public AssetsAccountSetAdapter ( Context context , List < AssetAccountItem > list )
		{
			super ( context , list );
		}

		@Override
		public View getView ( int position , View convertView , ViewGroup parent )
		{
			// Inflates only when there is no recycled view to reuse.
			if ( convertView == null )
			{
				convertView = LayoutInflater
						.from ( context )
						.inflate ( R.layout.adapter_assets_setting ,
								parent , false );
			}

			// 每次都按当前位置绑定数据，复用的视图也要刷新
			TextView tvName = (TextView) convertView
					.findViewById ( R.id.tvAssetsSettingItemTitle );
			TextView tvTotal = (TextView) convertView
					.findViewById ( R.id.tvAssetsSettingItemTotal );
			// The balance is shown through String.valueOf, so 1500 appears as "1500.0".
			tvName.setText ( getList ().get ( position ).getName () );
			tvTotal.setText ( String.valueOf ( getList ().get ( position )
					.getTotal () ) );

			ImageView tvAssetsSettingItemImage = (ImageView) convertView
					.findViewById ( R.id.tvAssetsSettingItemImage );
			String drawable = getList ().get ( position ).getIcon ();
			// The stored icon name is turned into a drawable resource id.
			int res = BitmapUtil.getDrawableByPicname ( drawable , context );
			tvAssetsSettingItemImage.setImageResource ( res );

			return convertView;
		}
	}

}
