/*
 * Keyboard view that hosts the calculator keypad. XML attributes name the money field, the formula
 * TextView and an optional key group view. Init(Activity) looks these views up and builds the
 * KeyboardUtil that handles the keys, so Init must run before SetListener, which hands the
 * listener on to that KeyboardUtil. The view can show or toggle the keypad, clearing the field and
 * formula when hiding it, and onDraw paints the KEYCODE_CANCEL key as a filled button with its
 * current label.
 */
package com.nordenia.igrasp.control;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.main.R;

import java.util.List;

public class KeyboardUtilView extends KeyboardView
{
	private KeyboardUtil kbu ;	
	private GMoneyTextView numberEdit;
	protected TextView calcStr;
	
	
	private Paint mBFPaint ;	
	private Paint mReturnKeyPaint ;
	private int mSaveTextSize ;
	
	/**
	 * canCloseAct is left null when there are no attributes.
	 */
	private Boolean canCloseAct;	
	private Activity act ;
	/**
	 * These are resource ids from the layout attributes, where 0 means not set. A KeyGroupViewId
	 * of 0 makes this view itself the one to show or hide.
	 */
	private Integer numberEditId ;
	private Integer calcStrViewId ;
	private Integer KeyGroupViewId ;
	
	private KeyboardUtil.KeyboardListener keyboardlistener ;
	
	private void getcontrol(Activity activity,Integer editId,Integer calcViewId) {
		this.numberEdit = (GMoneyTextView) activity.findViewById(editId);
		this.calcStr = (TextView) activity.findViewById(calcViewId);		
	}
	
    private View getView(Activity activity,Integer viewId){
        return  activity.findViewById(viewId);
    }
	
	public KeyboardUtilView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		KeyGroupViewId = 0 ;
		numberEditId = 0 ;
		calcStrViewId = 0 ;
		act = null ;
		if(attrs!=null)
		{
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.KeyboardUtilView, 0, 0);
			numberEditId = typedArray.getResourceId(R.styleable.KeyboardUtilView_numberEdit, 0) ;
			calcStrViewId = typedArray.getResourceId(R.styleable.KeyboardUtilView_calcStrView, 0) ;
			KeyGroupViewId = typedArray.getResourceId(R.styleable.KeyboardUtilView_keyGroupView, 0);
			// canCloseAct defaults to true when the attribute is absent.
			canCloseAct = typedArray.getBoolean(R.styleable.KeyboardUtilView_canCloseAct, true) ;
			typedArray.recycle(); 
		}		
		
		mReturnKeyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mReturnKeyPaint.setColor(Color.BLACK);
        mReturnKeyPaint.setShadowLayer(0, 0, 0, Color.BLACK);
        mReturnKeyPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mReturnKeyPaint.setTextAlign(Paint.Align.CENTER);
        // GConst.fontSizeLarge is read as sp and converted to pixels for the current display, so
        // the label follows the user's font scale.
        mSaveTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, GConst.fontSizeLarge, getResources().getDisplayMetrics()) ; 
        mReturnKeyPaint.setTextSize(mSaveTextSize);
        
        mBFPaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;  //控制按钮  
        // Fill colour for the button drawn behind the KEYCODE_CANCEL key in onDraw.
        mBFPaint.setColor(GConst.Grasp_Accent_Color);
		
	}

	public void Init(Activity activity)
	{
		act = activity ;
		// Views are found by id in the activity, so Init has to come after the activity's content
		// view is set.
		getcontrol(act,numberEditId,calcStrViewId) ;
		kbu = new KeyboardUtil(act,getContext(),numberEdit,this,calcStr) ;
		kbu.SetCloseAct(canCloseAct);
	}

	public KeyboardUtilView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	public void SetListener(KeyboardUtil.KeyboardListener Listener)
	{
		this.keyboardlistener = Listener ; 
		kbu.SetListener(keyboardlistener) ;
	}

	public void showKeyboard(){
		// When no group view is set the keyboard itself is shown; otherwise the group view is
		// looked up in the activity stored by Init.
		if(KeyGroupViewId.equals(0))
		{
			int visibility = this.getVisibility();
			if (visibility == View.GONE || visibility == View.INVISIBLE)
				this.setVisibility(View.VISIBLE);
		}
		else
		{
			View kView = this.getView(act, KeyGroupViewId) ;
		    int visibility = kView.getVisibility(); 
	        if (visibility == View.GONE || visibility == View.INVISIBLE)
	        	kView.setVisibility(View.VISIBLE);
        }  
	}
	
	public void changeKeyboard(){
		// The field's input type is saved, set to TYPE_NULL during the toggle and restored at the
		// end.
		int inputback= numberEdit.getInputType();
		numberEdit.setInputType(InputType.TYPE_NULL);
		View kView;
		if(KeyGroupViewId.equals(0))
			kView= this;
		else
			kView = this.getView(act, KeyGroupViewId) ;
		int visibility = kView.getVisibility();
		 if (visibility == View.GONE || visibility == View.INVISIBLE){
			 kView.setVisibility(View.VISIBLE);
		 }
		 else
		 {
			// Hiding also discards the typed value and the formula through clearValue.
			kView.setVisibility(View.GONE);
			clearValue();
		 }
		 numberEdit.setInputType(inputback);
	}
	
	private void clearValue(){
		if(numberEdit!=null){
			numberEdit.clear();
			// After clearing, the field's value is set to 0.0.
			numberEdit.setValue(0.0);
		}
		if(calcStr!=null){
			calcStr.setText("");
		}
	}
	
	public void SetEditNumber(double value)
	{
		if(numberEdit!=null)
			numberEdit.setValue(value) ;
	}
	
	//改变计算符号的文字情况  
    @Override  
    public void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
      
        List<Keyboard.Key> keys = getKeyboard().getKeys();  
        for(Keyboard.Key key : keys) {
            // Only the first save key is redrawn, as a filled rectangle shifted 6px down, with its
            // current label centred in bold.
            if(key.codes[0] == Keyboard.KEYCODE_CANCEL)
            {
            	//绘制图形  
                canvas.drawRect(key.x + 2, key.y + 6, key.x + key.width - 2,key.y + key.height+6, mBFPaint);
                // The text is centred horizontally on the key, with its baseline at the key's
                // vertical middle.
                canvas.drawText(key.label.toString(), key.x + key.width /2, key.y + key.height /2,  
                		this.mReturnKeyPaint);
            	break;
            }
        }           
    }  
	
}
