/*
 * Lets the user rename a spending subject picked by long press, refusing system subjects and
 * saving the new name to the database.
 */
package com.nordenia.igrasp.main.activity;

import com.nordenia.igrasp.control.GToast;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.main.module.Subject;

public class SubjectSelArea extends SelectArea{
	@Override
	protected Boolean DoEdit(){
		// A negative id means no item is long-pressed, so there is nothing to edit.
		if(longClickId<0)
			return false;
		
		newNode=new Subject(this);
		newNode.loadByPKey(longClickId, newNode);
		if(newNode.getIsSys()){
			GToast.showMessage(this, "系统默认项目不能更改");
			return false;
		}
		// newNode must stay loaded, since EditObj later casts and updates it.
		EditOp(((Subject)newNode).getName());
		
		this.DoNoLongClickStatus();
		ClearSelNode();
		return true;
	}
	@Override
	protected void EditObj(String Name){
		Subject MyNode = (Subject)this.newNode;
		MyNode.setName(Name);		
		// The row is saved before the base class handles the rest of the edit.
		MyNode.update();	
		super.EditObj(Name);
	}
	@Override
	protected BaseObject CreateBaseObject(){
		return new Subject(this);
	}
}
