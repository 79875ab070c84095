/*
 * Account picker based on SelectArea. It creates Account rows and renames a long-pressed account,
 * refusing system accounts.
 */
package com.nordenia.igrasp.main.activity;

import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.main.module.Account;

public class AccountSelArea extends SelectArea
{
	@Override
	protected BaseObject CreateBaseObject ()
	{
		return new Account ( this );
	}

	@Override
	protected Boolean DoEdit ()
	{
		// A negative id means no item is currently long-pressed.
		if ( longClickId < 0 )
		{
			return false;
		}

		newNode = new Account ( this );
		newNode.loadByPKey ( longClickId , newNode );

		// Accounts flagged as system defaults cannot be renamed.
		if ( newNode.getIsSys () )
		{
			GToast.showMessage ( this , "系统默认项目不能更改" );
			return false;
		}

		EditOp ( ( ( Account ) newNode ).getName () );

		DoNoLongClickStatus ();

		ClearSelNode ();

		return true;
	}

	@Override
	protected void EditObj ( String sName )
	{
		( ( Account ) newNode ).setName ( sName );
		// The new name is stored in the database before the base class finishes the edit.
		newNode.update ();

		super.EditObj ( sName );
	}
}
