/*
 * Lets the user pick up to three tags for a bill and enter a note, then returns both to
 * AccountBillActivity. Tags move between two clouds: tapping in the full list moves a tag into the
 * selection, and tapping or deleting in the selection returns it to the full list. The typed text
 * is always kept as the note. When the checkbox is ticked, the text can also become a tag, either
 * by reusing an existing one or by inserting a new BillTag. Both the OK button and the image end
 * the screen through SelClick, which returns the result under the same "TAGS" and "NOTE" keys the
 * screen was started with.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GTag;
import com.nordenia.igrasp.control.GTagCloudLinkView;
import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.TableFactory;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.BillTag;
import com.nordenia.igrasp.util.StringUtil;

import java.io.Serializable;
import java.util.List;

// 编辑账单的标签
public class AccountBillTagActivity extends GParentFragmentActivity
{
	/**
	 * Tags already chosen for the bill; at most 3, picked from the full list or typed.
	 */
	private GTagCloudLinkView gcvSel; // 已经选中
	private GTagCloudLinkView gcvAllShow; // 全部显示标签
	private ImageView imageViewFan; // 翻标签对应的控件
	private EditText etTagInput;
	private Button btnOk;
	/**
	 * Trimmed input text, returned as the note even when it does not become a tag.
	 */
	private String note;
	/**
	 * When ticked, the typed text is also turned into a tag in SaveTag.
	 */
	private CheckBox chkAccountTag;

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );

		setContentView ( R.layout.activity_account_tag );

		// 初始化参数
		note = "";

		gcvAllShow = (GTagCloudLinkView) findViewById ( R.id.gcvAllShow );
		etTagInput = (EditText) findViewById ( R.id.etTagInput );
		btnOk = (Button) findViewById ( R.id.btnOK );
		imageViewFan = (ImageView) findViewById ( R.id.imageViewFan );
		gcvSel = (GTagCloudLinkView) findViewById ( R.id.gcvSel );
		etTagInput.requestFocus ();
		chkAccountTag = (CheckBox) findViewById ( R.id.chkAccountTag );

		// Preselected tags and the note come from the caller's extras; a missing "TAGS" extra
		// leaves the selection null, which GetAllTags guards against.
		if ( getIntent () != null )
		{
			@SuppressWarnings ( "unchecked" )
			List < GTag > tags = (List < GTag >) getIntent ()
					.getSerializableExtra ( "TAGS" );
			gcvSel.setTags ( tags );

			note = getIntent ().getStringExtra ( "NOTE" );
			etTagInput.setText ( note );
		}

		// 获取所有的Tag
		GetAllTags ();

		imageViewFan.setOnClickListener ( new View.OnClickListener ()
		{
			@Override
			public void onClick ( View v )
			{
				SelClick ();
			}
		} );

		btnOk.setOnClickListener ( new View.OnClickListener ()
		{
			@Override
			public void onClick ( View v )
			{
				SelClick ();
			}
		} );

		// 已选区域删除的监听
		gcvSel.setOnTagSelectListener ( new GTagCloudLinkView.OnTagSelectListener ()
		{
			// Tapping a chosen tag sends it back to the full list and re-enables that list if the
			// three-tag limit had disabled it.
			@Override
			public void onTagSelected ( GTag tag , int position )
			{
				// 先从已选删除
				gcvSel.remove ( position );

				// 再添加到所有显示
				gcvAllShow.add ( tag );
				gcvAllShow.drawTags ();

				if ( gcvAllShow.isEnabled () == false )
					gcvAllShow.setEnabled ( true );
			}
		} );

		gcvSel.setOnTagDeleteListener ( new GTagCloudLinkView.OnTagDeleteListener ()
		{
			// A deleted chosen tag reappears in the full list; this path leaves the full list's
			// enabled state unchanged.
			@Override
			public void onTagDeleted ( GTag tag , int position )
			{
				// 再添加到所有显示
				gcvAllShow.add ( tag );
				gcvAllShow.drawTags ();
			}
		} );

		// 所有区域选择的监听
		gcvAllShow.setOnTagSelectListener ( new GTagCloudLinkView.OnTagSelectListener ()
		{
			// After the move, a selection size above 2 means three tags are chosen; the full list
			// is then disabled so a fourth cannot be tapped.
			@Override
			public void onTagSelected ( GTag tag , int position )
			{
				// 先从所有删除
				gcvAllShow.remove ( position );

				// 再添加到已选
				gcvSel.add ( tag );
				gcvSel.drawTags ();

				if ( gcvSel.getTags ().size () > 2 )
				{
					GToast.showMessage ( AccountBillTagActivity.this ,
							"最多只能选择3个标签" );

					gcvAllShow.setEnabled ( false );
				}
			}
		} );
	}

	/**
	 * Stores the trimmed text as the note before any check, so a rejected tag still leaves the
	 * note set.
	 */
	private void SaveTag ()
	{
		String inputStr = etTagInput.getText ().toString ();
		inputStr = inputStr.trim (); // 去左右空格

		note = inputStr;

		if ( StringUtil.isEmpty ( inputStr ) == false )
		{
			// Text containing "|" is refused outright; SelClick sees the same character in the
			// note and stays open.
			if ( inputStr.contains ( "|" ) )
			{
				GToast.showMessage ( this , "特殊字符不被允许 \"|\"，请修改" ,
						GToast.GMessageType.ERROR );
				return;
			}

			// Only text of up to 7 characters becomes a tag; for example, "早餐" qualifies and a
			// 9-character string does not. With the checkbox unticked the text is only the note.
			if ( chkAccountTag.isChecked () && inputStr.length () < 8 )
			{
				// Three tags are already chosen, so nothing is added and the note alone is kept.
				if ( gcvSel.getTags ().size () > 2 )
				{
					GToast.showMessage ( this , "最多只能选择3个标签" );
					return;
				}

				boolean exists = false;

				// 先判断一下有没有
				List < GTag > list = gcvAllShow.getTags ();
				GTag etag = null;

				// Reuses an existing tag that matches the text exactly; it joins the selection but
				// is not removed from the full list.
				for ( GTag existing : list )
				{
					if ( existing.getText ().equals ( inputStr ) )
					{
						exists = true;
						etag = existing;

						break;
					}
				}
				if ( exists )
				{
					gcvSel.add ( etag );

					return;
				}

				// Unknown text is inserted as a new tag before it joins the selection.
				BillTag tag = new BillTag ( this );
				tag.setName ( inputStr );
				tag.insert ();

				gcvSel.add ( tag );
			}
			else if ( chkAccountTag.isChecked () )
			{
				GToast.showMessage ( this , "添加标签失败,"
						+ "标签的字符长度不能大于8个字符" );
			}
		}
	}

	private void SelClick ()
	{
		SaveTag ();
		// Text with the refused "|" keeps the screen open for the user to change it.
		if ( note.contains ( "|" ) )
			return;

		// Returns the selected tags and note with RESULT_CODE_TAGS. The cast is needed because
		// putExtra takes a Serializable, so the list's runtime class must be serializable.
		Intent data = new Intent ();
		data.putExtra ( "TAGS" , (Serializable) getShowTags () );
		data.putExtra ( "NOTE" , note ); // 返回备注
		setResult ( AccountBillActivity.RESULT_CODE_TAGS , data );

		finish ();
	}

	private List < GTag > getShowTags ()
	{
		return gcvSel.getTags ();
	}

	/**
	 * Loads every tag, most used first (descending useCount), and skips names already in the
	 * selection.
	 */
	private void GetAllTags ()
	{
		BillTag tag = new BillTag ( this );
		TableFactory.SqliteCondition condition = new TableFactory.SqliteCondition ();

		condition.setOrderAsc ( false );
		condition.setOrderColumn ( "useCount" );

		List < BaseObject > list = tag.loadList ( condition );
		for ( BaseObject bo : list )
		{
			tag = (BillTag) bo;

			if ( gcvSel.getTags () != null
					&& gcvSel.existsTag ( tag.getName () ) )
				continue;

			gcvAllShow.add ( tag );
		}
	}
}
