/*
 * Income version of the bill screen. It sets the income bill type before the shared
 * AccountBillActivity setup runs, then titles the header for editing or adding. It also adds a
 * drag item that jumps to the expense screen, and it requires a category before deferring to the
 * shared pubCheckFace checks.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.control.VerticalTextView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.util.StringUtil;

public class AccountBillInActivity extends AccountBillActivity
{
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		// Assigned before super.onCreate runs, so the income type is already set during the base
		// class's setup.
		billType = billType_IN;

		super.onCreate ( savedInstanceState );

		if ( bEdit )
		{
			headTitle.setText ( "正在修改收入" );
		}
		else
		{
			headTitle.setText ( "正在新增收入" );
		}
	}

	@Override
	protected String getSubjectSelType ()
	{
		return "1"; // 分类为收入
	}

	@Override
	protected void SetPop ()
	{
		super.SetPop ();

		// Dragging this item opens the expense screen and finishes this one, so the two bill
		// screens do not pile up on the back stack.
		gllplMain.addItem ( "支出 ", new VerticalTextView.OnDragDoneListener ()
		{
			@Override
			public void onDragDoneListener ( View item )
			{
				Intent intent = new Intent ();

				intent.setClass ( AccountBillInActivity.this ,
						AccountBillOutActivity.class );
				startActivity ( intent );

				finish ();
			}
		} , R.drawable.flag_red_bitmap );

		setTrans ();
	}

	@Override
	protected Boolean CheckFace ()
	{
		// An empty category blocks saving with a prompt; otherwise the shared checks give the
		// result.
		if ( StringUtil.isEmpty ( tvSubjectValue.getText ().toString () ) )
		{
			GToast.showMessage ( this , "请选择分类，用以统计您的钱从哪里来" );
			return false;
		}

		return pubCheckFace ();
	}
}
