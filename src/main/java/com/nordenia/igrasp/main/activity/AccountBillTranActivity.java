/*
 * Transfer version of the bill screen. The subject slot becomes the target account, with a gray
 * icon and a "transfer account" label. Drag items switch to the income or expense screens, and
 * saving requires a target account before the shared checks run.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.control.VerticalTextView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.util.StringUtil;

public class AccountBillTranActivity extends AccountBillActivity
{

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		// Set before super.onCreate so the base setup runs with the transfer type.
		billType = billType_TRAN;

		super.onCreate ( savedInstanceState );

		// Overrides the subject slot the base setup built, turning the category picker into an
		// account picker.
		imageSubject.setImageResource ( R.drawable.account_gray );
		subject.setText ( "转账\n账户" );

		if ( bEdit )
		{
			headTitle.setText ( "正在修改转账" );
		}
		else
		{
			headTitle.setText ( "正在新增转账" );
		}
	}

	@Override
	protected String getSubjectSelType ()
	{
		// Type code handed to the subject picker; income uses "1" and expense uses "2".
		return "3";
	}

	@Override
	protected void SetPop ()
	{
		super.SetPop ();

		// This item uses the overload without a drawable, unlike the expense item below.
		gllplMain.addItem ( "收入 ", new VerticalTextView.OnDragDoneListener ()
		{
			@Override
			public void onDragDoneListener ( View item )
			{
				Intent intent = new Intent ();

				intent.setClass ( AccountBillTranActivity.this ,
						AccountBillInActivity.class );
				startActivity ( intent );

				finish ();
			}
		} );

		gllplMain.addItem ( "支出 ", new VerticalTextView.OnDragDoneListener ()
		{
			@Override
			public void onDragDoneListener ( View item )
			{
				Intent intent = new Intent ();

				intent.setClass ( AccountBillTranActivity.this ,
						AccountBillOutActivity.class );
				startActivity ( intent );

				finish ();
			}
		} , R.drawable.flag_red_bitmap );
	}

	@Override
	protected Boolean CheckFace ()
	{
		// The chosen account receives the money, so an empty choice stops saving with a prompt.
		if ( StringUtil.isEmpty ( tvSubjectValue.getText ().toString () ) )
		{
			GToast.showMessage ( this , "请选择转账账户，您的钱将流入到此账户中" );
			return false;
		}

		return pubCheckFace ();
	}
}
