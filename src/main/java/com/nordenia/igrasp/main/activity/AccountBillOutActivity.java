/*
 * Expense version of the bill screen. It sets the expense type before the shared setup and offers
 * a drag item that switches to the income screen.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nordenia.igrasp.control.VerticalTextView;
import com.nordenia.igrasp.main.R;

public class AccountBillOutActivity extends AccountBillActivity
{
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		// Set before super.onCreate so the base setup already sees the expense type.
		billType = billType_OUT;

		super.onCreate ( savedInstanceState );

		// Only the edit case retitles the header; a new expense keeps whatever title the base
		// setup left.
		if ( bEdit )
		{
			headTitle.setText ( "正在修改支出" );
		}
	}

	@Override
	protected String getSubjectSelType ()
	{
		return "2"; // 分类为支出
	}

	@Override
	protected void SetPop ()
	{
		super.SetPop ();

		// Opens the income screen and closes this one, mirroring the income screen's switch to
		// expenses.
		gllplMain.addItem ( "收入 ", new VerticalTextView.OnDragDoneListener ()
		{
			@Override
			public void onDragDoneListener ( View item )
			{
				Intent intent = new Intent ();

				intent.setClass ( AccountBillOutActivity.this ,
						AccountBillInActivity.class );
				startActivity ( intent );

				finish ();
			}
		} , R.drawable.flag_bitmap );

		setTrans ();
	}
}
