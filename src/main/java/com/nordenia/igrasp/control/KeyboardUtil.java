/*
 * Drives an on-screen calculator keypad that edits one money field. Key presses from the
 * KeyboardView listener go to the current CalcStatus; its method returns the next state, and the
 * wrapper methods store that state back into calcStatus. The states share the edit field, the
 * pending operator, the running result (numericValue), the left operand (cacheValue) and the
 * formula text (calcAllStr), and pass them on through Clone. Through one KeyChangeCallback the
 * states relabel the KEYCODE_CANCEL key, show the formula in the TextView and report a finished
 * value. An optional KeyboardListener may accept that value before the activity is finished and
 * the input cleared.
 */
package com.nordenia.igrasp.control;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.TextView;

import com.nordenia.igrasp.intf.MoneyTextable;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.util.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class KeyboardUtil
{      
   private TextView tv ;
   private Activity act ;
   private KeyboardView keyboardView ;   
   private MoneyTextable ed ; 
   private Keyboard k ;    
   private CalcStatus calcStatus ;   
   private KeyboardListener keyboardlistener ;
   /**
    * When true, an accepted finish also closes the hosting activity; it is set through
    * SetCloseAct.
    */
   private Boolean closeAct = true ;
   
   public KeyboardUtil(Activity act,Context ctx,MoneyTextable edit,KeyboardView kv,TextView tv)
   {
	   ed = edit ; 
	   this.act = act ;
	   
       // The callback is still null here, so the first ClearNumber sends no label or text output.
       // k and keyboardView are not set yet either, which is why the callback is attached only
       // after setKeyboard below.
       calcStatus = new EmptyCalcStatus().GetEdit(this.ed) ;
       ClearNumber() ;
      
       k = new Keyboard(ctx,R.xml.symbols);
       this.tv = tv ;
       keyboardView = kv;
       keyboardView.setKeyboard(k);
       keyboardView.setEnabled(true);
       keyboardView.setPreviewEnabled(true);
       keyboardView.setVisibility(View.VISIBLE) ;
       keyboardView.setOnKeyboardActionListener(listener);
       
      
       
       // Attaching the callback to the empty state relabels the KEYCODE_CANCEL key to "保存"
       // straight away, so this step must follow setKeyboard(k).
       calcStatus.SetKeyChangeCallback(new KeyChangeCallback() {
		
		@Override
		public boolean onChangeKey(int KeyCode, String changeval) {
			// Only the first key whose primary code matches is relabelled, and setKeyboard(k) is
			// called again so the view picks up the new label. The method returns false when no
			// key has that code.
			List<Keyboard.Key> lists = k.getKeys();
			boolean ret = false;
			Iterator<Keyboard.Key> iter = lists.iterator();
			while(iter.hasNext()){
				Keyboard.Key key = iter.next();
				if(key.codes[0] == KeyCode){
					if(key.label != changeval)
					{
						key.label = changeval ;
						keyboardView.setKeyboard(k);
						
					}
					ret = true ;
					break;
				}
			}
			return ret ;
			
		}

		@Override
		public boolean onOutCalcText(String textvalue) {
			// Empty text only updates the text; the view is never hidden here.
			if(!StringUtil.isEmpty(textvalue))
				tv.setVisibility(View.VISIBLE) ;
			tv.setText(textvalue);   			
			return false;
		}

		@Override
		public boolean onFinshed(Double value) {
    		//判断是要关闭
			if(keyboardlistener!=null)
			{
				// A listener that returns false keeps the activity open and the current input
				// untouched; with no listener the finish always goes ahead.
				Boolean over = keyboardlistener.onFinshed(value);
				if(!over)
					return over ;
			}
			if(closeAct)
				act.finish() ;
			// After an accepted finish, input and state go back to empty, whether or not the
			// activity closes.
			ClearNumber() ;
			return false;
		}
   	});
   	   

   }
   
   
   public void SetCloseAct(Boolean value)
   {
	   closeAct = value ;
   }
   
    //键盘的监听  
   private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {  
	   // Keys are acted on only between onPress and onRelease; onKey calls that arrive outside a
	   // press are ignored.
	   private boolean pressed = false;
       @Override  
       public void onKey(int primaryCode, int[] keyCodes) { 	  
    	   if(pressed){
    		    if(primaryCode == Keyboard.KEYCODE_DELETE)  
	            {   
	            	DeleteNumber() ;
	            }  
	            else if(primaryCode == Keyboard.KEYCODE_MODE_CHANGE)  
	            {
	            	ClearNumber() ;
	            }  
	            else if(primaryCode == 57421)  
	            {
	            	AddNumber() ;
	            }  
	            else if(primaryCode == 57419) 
	            {
	            	DecNumber() ;
	            }  
	            else if(primaryCode == Keyboard.KEYCODE_CANCEL) 
	            {
	            	EqualNumber() ;
	            }  
	            else  
	            {
	            	// Any other code is taken as a character to insert; for example, code 55
	            	// inserts "7" and 46 inserts ".".
	            	InsertNumber(primaryCode) ;
	            }  
    	   	}            
       }  
  
       @Override  
       public void onPress(int primaryCode) {
    	   pressed = true;
       }  
  
       @Override  
       public void onRelease(int primaryCode) {
    	   pressed = false;
       }

	@Override
	public void onText(CharSequence text) {
		
	}

	@Override
	public void swipeDown() {
		
	}

	@Override
	public void swipeLeft() {
		
	}

	@Override
	public void swipeRight() {
		
	}

	@Override
	public void swipeUp() {
		
	}  
       
   };  
   
   
   //计算类型  
   private enum OptType{  
       none,  
       add,  
       dec
   }



   //计算状态的缓存  
   private class CalcStatus
   {  	   

	   /**
	    * currOpt is the pending operator, numericValue the current operand or result, cacheValue
	    * the left operand that Sum uses, and calcAllStr the formula shown in the TextView.
	    */
	   protected OptType currOpt = OptType.none ;
       protected Double numericValue = 0.0 ;   
       protected Double cacheValue = 0.0 ;
       protected MoneyTextable editable ;
       protected KeyChangeCallback keyChangeCallback ;
       protected String calcAllStr = "" ; 
       
       public CalcStatus()
       {

       }
       
       /**
        * With addStr true the edit's current text is appended to the formula (for example "5+"
        * plus "3" gives "5+3"); with false it replaces the formula. Either way the result goes to
        * onOutCalcText.
        */
       protected void GetCalcAllStr(boolean addStr)
       {
		   if(addStr)
			   calcAllStr += editable.getStrValue() ;
		   else
			   calcAllStr = editable.getStrValue() ;
		   if(keyChangeCallback!=null)
			   keyChangeCallback.onOutCalcText(calcAllStr) ;
       }
       
       public CalcStatus SetKeyChangeCallback(KeyChangeCallback keyChangeCallback)
       {
    	   this.keyChangeCallback = keyChangeCallback ;
    	   return this ;
       }
       
       /**
        * Trace for 9 - 4: cacheValue 9 and numericValue 4 under dec give 9 - 4 = 5, shown as "5";
        * under add they would give 4 + 9 = 13. With clearCache false the result becomes the left
        * operand for the next operator, so 2+3+4 keeps accumulating.
        */
       protected void Sum(boolean clearCache)
       {
    	   if(currOpt!=OptType.none){
	    	   if(currOpt == OptType.add)
	    		   numericValue += cacheValue ;
	    	   if(currOpt == OptType.dec)
	    		   numericValue = cacheValue - numericValue ;
	    	   editable.clear() ;
	    	   // The pattern keeps at most two decimals and no trailing zeros, e.g. 12.5 shows as
	    	   // "12.5" and 3.456 as "3.46", always with a '.' so the text parses back.
	    	   editable.editInsert(new DecimalFormat("########.##", DecimalFormatSymbols.getInstance(Locale.US)).format(numericValue));
	    	   if(clearCache)
	    		   cacheValue = 0.0 ;
	    	   else
	    		   cacheValue = numericValue ;
    	   }
       }
       
       /**
        * Incomplete input ("-", ".", "-." or empty) can't be parsed as a number, so the edit's
        * initial value is returned instead.
        */
       protected Double GetPrice()
       {
    	   Double ret = 0.0 ;
    	   if(editable.getStrValue().equals("-")||editable.getStrValue().equals(".")||editable.getStrValue().equals("-.")||editable.getStrValue().isEmpty()) 
    		   ret = editable.getInitValue() ;   //没有输入数字时使用初始值
    	   else
    		   ret =  Double.parseDouble(editable.getStrValue());   //得到初始的小数值
    	   return ret ;
       }
       
       public CalcStatus GetEdit(MoneyTextable able)
       {
    	   this.editable = able ;
    	   return this ;
       }
       
       /**
        * Copies operands, callback and formula, but not currOpt or the edit, which callers set
        * through GetEdit and SetOptType before calling Clone. Because Clone calls
        * SetKeyChangeCallback, subclasses that override that setter relabel the KEYCODE_CANCEL key
        * during the copy.
        */
       public CalcStatus Clone(CalcStatus source)
       {
    	   this.numericValue = source.numericValue ;
    	   this.cacheValue = source.cacheValue ;
    	   this.SetKeyChangeCallback(source.keyChangeCallback) ;
    	   this.calcAllStr = source.calcAllStr ;   
    	   return this ;
       }

       /**
        * The base version ignores the argument and leaves currOpt at none; only
        * WaitInputCalcStatus and CalcNumberCalcStatus store the given operator.
        */
       public CalcStatus SetOptType(OptType optType)
       {
    	   currOpt = OptType.none ;
    	   return this ;
       }
       
       /**
        * This is the default for states that have no transition for an operator key: the key is
        * ignored and the state stays the same.
        */
       public CalcStatus AddOpt(){
    	   return this ;
    	   
       }
       
       public CalcStatus DecOpt(){
    	   return this ;
       }
       
       /**
        * Reports the edit's current value through onFinshed. CalcNumberCalcStatus overrides this,
        * so with an operator pending the first press only computes and the next press reports.
        */
       public CalcStatus EqualOpt(){
    	   if(keyChangeCallback!=null)
    	   {
    		   numericValue = GetPrice() ;
    		   keyChangeCallback.onFinshed(numericValue) ;
    	   }
    	   return this ;
    	   
       }       
       
       public CalcStatus DeleteOpt(){
    	   if(editable!=null&&editable.length()>0)
    	   {
    		   editable.deleteOne();    		   
    	   }  
    	   // numericValue is refreshed even when nothing was deleted; once the field is empty it
    	   // falls back to the initial value.
    	   numericValue = GetPrice() ;
    	   return this ;
       }

       public CalcStatus NumOpt(int primaryCode)
       {
    	   // A second '.' is ignored so the text stays parseable by GetPrice; for example "1.5"
    	   // followed by '.' stays "1.5".
    	   if(primaryCode=='.'&&editable.getStrValue().indexOf(".")>=0)
    		   return this ;
    	   editable.editInsert(Character.toString((char)primaryCode));
    	   numericValue = GetPrice() ;   //得到初始的小数值     
    	   return this ;
       }
       
       public CalcStatus ClearOpt()
       {
    	   if(editable!=null)
    	   {
    		   editable.clear() ;
    	   }
    	   GetCalcAllStr(false) ;
    	   // Clearing always falls back to the empty state, and the callback is carried over so
    	   // the save key is reset to "保存".
    	   return new EmptyCalcStatus().GetEdit(editable).SetKeyChangeCallback(keyChangeCallback) ;	   
       }
       
   }
   
   //等待输入  
   private class WaitInputCalcStatus extends CalcStatus {  
       
       /**
        * Appends the pending operator to the formula (for example "5" becomes "5+") and shows the
        * result.
        */
       private void AddOptToAllStr()
   	   {
   		   if(currOpt == OptType.add)
   			   calcAllStr+="+" ;
   		   else if(currOpt == OptType.dec)
   			   calcAllStr+="-" ;
   		   if(keyChangeCallback!=null)
   			   keyChangeCallback.onOutCalcText(calcAllStr) ;
   	   }
	   public  CalcStatus NumOpt(int primaryCode)
	   {
		    numericValue = 0.0 ;  //这里清空了原来缓存的值  
	    	// The edit still shows the left operand or the last result, so it is cleared before
	    	// the new operand's first character goes in.
	    	editable.clear() ;
	    	super.NumOpt(primaryCode) ;
	    	AddOptToAllStr() ;
	 	   	// Moves on with the same operator; the CalcNumberCalcStatus callback setter turns the
	 	   	// KEYCODE_CANCEL label into "=".
	 	   	return new CalcNumberCalcStatus().GetEdit(editable).SetOptType(currOpt).Clone(this) ;
	   }
	   
	   /**
	    * A minus here starts a negative second operand instead of changing the operator: after
	    * "5+" the edit holds "-" and the formula shows "5+".
	    */
	   @Override
	   public CalcStatus DecOpt() {
		   numericValue = 0.0 ;
		   editable.clear() ;
		   editable.editInsert("-");
		   AddOptToAllStr() ;
		   return new CalcNumberCalcStatus().GetEdit(editable).SetOptType(currOpt).Clone(this) ;
	   }

	   @Override
	   public CalcStatus SetOptType(OptType optType)
	   {
		  currOpt = optType ;
		  return this ;
	   }

	   @Override
	   public CalcStatus SetKeyChangeCallback(KeyChangeCallback keyChangeCallback)
	   {
	    	super.SetKeyChangeCallback(keyChangeCallback) ;
	    	if(keyChangeCallback!=null){
	    		keyChangeCallback.onChangeKey(Keyboard.KEYCODE_CANCEL, "保存") ; 
	       }
	    	return this ;
	   }
	   
	   @Override
	   public CalcStatus DeleteOpt()
	   {
		   super.DeleteOpt() ;  
		   GetCalcAllStr(false) ;
		   // Deleting while waiting drops the pending operator. The formula is reset to the edited
		   // text, and NumberCalcStatus starts with currOpt none.
		   return new NumberCalcStatus().GetEdit(editable).Clone(this) ;
	   }
   }  
  
   //计算数字状态  
   private class CalcNumberCalcStatus extends CalcStatus {  
      
       @Override  
       public CalcStatus AddOpt() {
    	   // Finishes the current sub-expression before the next operator: the operand text is
    	   // appended to the formula, and Sum folds the operand into the cached left operand.
    	   GetCalcAllStr(true) ;
    	   Sum(false) ; 
    	   return new WaitInputCalcStatus().GetEdit(editable).SetOptType(OptType.add).Clone(this) ; 
       }
       
       @Override
       public CalcStatus DecOpt() {
    	   // With only "-" typed there is no operand yet, so the minus is removed and the state is
    	   // kept; a second minus therefore cancels the first.
    	   if(editable.getStrValue().equals("-"))   //可以多次的输入加号和减号  
           {  
                numericValue = 0.0 ;
                editable.clear() ;
           }  
           else   //可能有计算需要  
           {  
        	   GetCalcAllStr(true) ;
        	   Sum(false) ; 
        	   return new WaitInputCalcStatus().GetEdit(editable).SetOptType(OptType.dec).Clone(this) ;
           }  
           return  this ; 
       }  
       
       /**
        * For "5+3" this shows "8" and moves to finishCalcStatus, which relabels the key back to
        * "保存". onFinshed is called only when that key is pressed again.
        */
       public CalcStatus EqualOpt(){ 
    	   GetCalcAllStr(true) ;
    	   Sum(false) ; 
    	   return new finishCalcStatus().GetEdit(editable).Clone(this) ;
       }

	   @Override
	   public CalcStatus SetOptType(OptType optType)
	   {
		   currOpt = optType ;
		   return this ;
	   }

	   @Override
	   public CalcStatus SetKeyChangeCallback(KeyChangeCallback keyChangeCallback)
	   {
	    	super.SetKeyChangeCallback(keyChangeCallback) ;
	    	if(keyChangeCallback!=null){
	    		keyChangeCallback.onChangeKey(Keyboard.KEYCODE_CANCEL, "=") ; 
	       }
	    	return this ;
	   }
   }  
  
   //空状态  
   private class EmptyCalcStatus extends CalcStatus {  
       
       @Override
       public CalcStatus NumOpt(int primaryCode)
       {
    	   super.NumOpt(primaryCode) ;
    	   return new NumberCalcStatus().GetEdit(editable).Clone(this) ;
       }
       
       /**
        * A leading minus from the empty state starts a negative number.
        */
       @Override
       public CalcStatus DecOpt() {
    	   numericValue = 0.0 ;
		   editable.editInsert("-");
		   return new NumberCalcStatus().GetEdit(editable).Clone(this) ;
       }       
       
       @Override
	   public CalcStatus SetKeyChangeCallback(KeyChangeCallback keyChangeCallback){
	    	super.SetKeyChangeCallback(keyChangeCallback) ;
	    	if(keyChangeCallback!=null){
	    		 keyChangeCallback.onChangeKey(Keyboard.KEYCODE_CANCEL, "保存") ;   //这里默认状态为保存
	    	}
	    	return this ;
       }
   }  

   private class NumberCalcStatus extends CalcStatus{

	   /**
	    * The typed number becomes the left operand, so "12" gives cacheValue 12. The formula is
	    * reset to "12" before WaitInputCalcStatus adds the operator sign.
	    */
	   @Override
	   public CalcStatus AddOpt() {
		   cacheValue = GetPrice() ;
		   numericValue = cacheValue ;
		   GetCalcAllStr(false) ;
		   return new WaitInputCalcStatus().GetEdit(editable).SetOptType(OptType.add).Clone(this) ;
	   }
	   
	   @Override
	   public CalcStatus DecOpt() {
		   // Pressing minus on a lone "-" goes back to the empty state instead of starting a
		   // subtraction.
		   if(editable.getStrValue().equals("-"))   //可以多次的输入加号和减号  
           {  
                numericValue = 0.0 ;
                editable.clear() ;
                GetCalcAllStr(false) ;
                return new EmptyCalcStatus().GetEdit(editable).SetKeyChangeCallback(keyChangeCallback) ;
           }
		   else
		   {
			   cacheValue = GetPrice() ;
			   numericValue = cacheValue ;
			   GetCalcAllStr(false) ;
			   return new WaitInputCalcStatus().GetEdit(editable).SetOptType(OptType.dec).Clone(this) ;
		   }		   
	   }
   }
  
   //输出完成  
   private class finishCalcStatus extends CalcStatus{
	   
	   private finishCalcStatus()
	   {
		   
	   }
	   
	   @Override
	   public CalcStatus AddOpt() {
		   // cacheValue still holds the last result from Sum(false), so the calculation continues
		   // from it; for example, result 8 followed by + 2 = gives 10.
		   return new WaitInputCalcStatus().GetEdit(editable).SetOptType(OptType.add).Clone(this) ;
	   }
	   
	   @Override
	   public CalcStatus DecOpt()
	   {
		   return new WaitInputCalcStatus().GetEdit(editable).SetOptType(OptType.dec).Clone(this) ;
	   }

	   @Override
	   public CalcStatus NumOpt(int primaryCode) {
		   // Unlike WaitInputCalcStatus, the edit is not cleared first, so the character goes into
		   // the edit that still shows the result.
		   super.NumOpt(primaryCode) ;
		   GetCalcAllStr(false) ;
		   return new NumberCalcStatus().GetEdit(editable).Clone(this) ;
	   }
	   
	   @Override
	   public CalcStatus DeleteOpt(){
		   super.DeleteOpt() ;  
		   GetCalcAllStr(false) ;
		   return new NumberCalcStatus().GetEdit(editable).Clone(this) ;
	   }
	   
	   @Override
	   public CalcStatus SetKeyChangeCallback(KeyChangeCallback keyChangeCallback)
	   {
	    	super.SetKeyChangeCallback(keyChangeCallback) ;
	    	if(keyChangeCallback!=null){
	    		 keyChangeCallback.onChangeKey(Keyboard.KEYCODE_CANCEL, "保存") ;
	    	}
	    	return this ;
       }
   }
   
   
   /**
    * Only makes the view visible and never hides it.
    */
   public void showKeyboard() {  
       int visibility = keyboardView.getVisibility(); 
       if (visibility == View.GONE || visibility == View.INVISIBLE) {
           keyboardView.setVisibility(View.VISIBLE);  
       }  
   }  
    
   public void ShowClear()  
   {  
	   ClearNumber() ;
   }
   
   public void SetListener(KeyboardListener Listener)
   {
	   this.keyboardlistener = Listener ;  
   }
   
   /**
    * The states ignore every return value of these callbacks.
    */
   private interface KeyChangeCallback
   {
	   boolean onOutCalcText(String textvalue) ;   //一个相关的计算字符串情况  
	   boolean onFinshed(Double value) ;     //输出完成后的事件  
	   boolean onChangeKey(int KeyCode,String changeval) ;  //只要有key的状态发生了变换就激活的事件
   }
   
   /**
    * Each wrapper stores the state returned by the current one; without that assignment the keypad
    * would stay in its old state.
    */
   private void AddNumber()
   {
	   calcStatus = calcStatus.AddOpt() ; 
   }
   
   private void DecNumber()  
   {  
	   calcStatus = calcStatus.DecOpt() ;
   }
   
   private void ClearNumber()    
   { 
	   calcStatus = calcStatus.ClearOpt() ;
	   
   }
   
   private void DeleteNumber()  
   { 
	   calcStatus = calcStatus.DeleteOpt() ; 
	   
   }
   
   private void InsertNumber(int primaryCode)
   {
	   calcStatus = calcStatus.NumOpt(primaryCode) ;
   }

   private void EqualNumber() 
   { 
	   // The finish callback may already have moved calcStatus to a cleared state; that state is kept.
	   CalcStatus old = calcStatus ;
	   CalcStatus next = old.EqualOpt() ;
	   if(calcStatus == old)
		   calcStatus = next ;
   }

   public interface KeyboardListener
   {
		 boolean onFinshed(Double value) ;     //输出完成后的事件
   }
}
