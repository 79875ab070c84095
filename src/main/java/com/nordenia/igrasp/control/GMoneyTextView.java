/*
 * Shows a money amount as styled text and also works as a keypad-driven input through
 * MoneyTextable. An amount reaches setValue either directly or from the edit string (editInsert,
 * deleteOne and clear all go through setmEditTextString). setValue splits it into digit groups and
 * two cent digits held in fields. refreshText then rebuilds the shared SpannableStringBuilder from
 * those fields and the display flags. When autoFitSize is on, refitText binary-searches a text
 * size that fits the width, measuring with mTestPaint, a copy of the view's paint. Whether an edit
 * string is present decides how the minus sign and the decimal dot are chosen.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.nordenia.igrasp.intf.MoneyTextable;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.util.StringUtil;

public class GMoneyTextView extends TextView implements MoneyTextable{
	/**
	 * Height bound used when refitting from setValue; it is large enough that only the width
	 * limits the size there.
	 */
	private static final int TEXT_HEIGHT_BIG = 10000;
	private static final String CNY_SYMBOL = "￥";
	private static final String SPACE_SYMBLE = " ";
	private static final String DOT_SYMBLE =".";
	private static final String MINUS_SYMBLE = "-";
	public boolean darkBackground;
	
	
	private String mCurrencySymbol = CNY_SYMBOL;
	/**
	 * Two cent digits last built by setValue; refreshText greys the dot when this is "00" and no
	 * dot was typed.
	 */
	private String decimalValue = "00";
	/**
	 * Reused for every redraw; refreshText clears its text and spans before appending.
	 */
	private SpannableStringBuilder ssb = new SpannableStringBuilder();
	private int decimalColor;
	/**
	 * Digit groups filled by setValue: yiValue holds value/100000000, wanValue the next four
	 * digits and yuanValue the last four, each empty, unpadded or zero-padded as chosen there.
	 */
	private String yiValue = "";
	private String wanValue = "";
	private String yuanValue = "";
	/**
	 * Amount as last passed to setValue, before rounding; getValue and getInitValue both return
	 * it.
	 */
	private double value;
	private boolean minus;
	private int mAccentColor;
	/**
	 * Text typed through the MoneyTextable methods; it is null until first set, and while it is
	 * non-empty the view is in edit mode.
	 */
	private String mEditTextString;
	private boolean autoFitSize;
	private boolean mShowCurrencySymbol;
	private boolean mScaleDecimal;
	private boolean mBoldType;
	/**
	 * Paint used only for measuring in refitText, so trial sizes never change the paint the view
	 * draws with.
	 */
	private Paint mTestPaint;
	
	public GMoneyTextView(Context context) {
		this(context,null);
	}
	
	public GMoneyTextView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public GMoneyTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs,defStyle);
		setScaleDecimal(true);
		mBoldType = false;
		mTestPaint = new Paint();
		mTestPaint.set(this.getPaint());
		// The resource color is only the fallback; the accentColor attribute read below overrides
		// it.
		mAccentColor = context.getResources().getColor(R.color.man_warning_color);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GMoneyTextView);
		try{
			autoFitSize = arr.getBoolean(R.styleable.GMoneyTextView_autoFitSize, false);
			mAccentColor = arr.getColor(R.styleable.GMoneyTextView_accentColor, mAccentColor);
			decimalColor = arr.getColor(R.styleable.GMoneyTextView_decimalColor, Color.GRAY);
			mShowCurrencySymbol = arr.getBoolean(R.styleable.GMoneyTextView_showCurrencySymbol, true);
			setScaleDecimal(arr.getBoolean(R.styleable.GMoneyTextView_scaleDecimal, true));
			mBoldType = arr.getBoolean(R.styleable.GMoneyTextView_boldType, false);
		}finally{
			// Recycled in finally so the TypedArray is released even if a lookup throws.
			arr.recycle();
		}
		if (mBoldType){
			// The bold face goes on both the view and mTestPaint, so refitText measures with the
			// face that is actually drawn.
			Typeface face=Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Bold.ttf"); 
			this.setTypeface(face); 
			mTestPaint.setTypeface(face);
		}
	}
	
	

	public String getmCurrencySymbol() {
		return mCurrencySymbol;
	}

	public void setmCurrencySymbol(String mCurrencySymbol) {
		// Does not redraw; the new symbol appears on the next setValue or setmShowCurrencySymbol
		// call.
		this.mCurrencySymbol = mCurrencySymbol;
	}

	public String getmEditTextString() {
		return mEditTextString;
	}

	public void setmEditTextString(String mEditTextString) {
		// A failed parse (null, "", a lone "-") keeps the new string and shows 0. An amount above
		// 99999999.99 restores the old string and returns without redrawing, so that keystroke is
		// dropped.
		String oldStr = this.mEditTextString;
		this.mEditTextString = mEditTextString;
		double tempvalue = 0;
		try{
			tempvalue = Double.valueOf(mEditTextString);
			if (tempvalue > 99999999.99){
				this.mEditTextString = oldStr;
				return;
			}
		}catch(Exception e){
			
		}
		setValue(tempvalue);
	}

	public boolean ismShowCurrencySymbol() {
		return mShowCurrencySymbol;
	}

	public void setmShowCurrencySymbol(boolean mShowCurrencySymbol) {
		this.mShowCurrencySymbol = mShowCurrencySymbol;
		refreshText();
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		// In edit mode the sign comes from the typed text, so "-" or "-0" still show a minus
		// although the parsed value is not below 0.
		if (isInEdit()){
			minus = mEditTextString.contains(MINUS_SYMBLE);
		}else{
			minus = (value < 0) ;
		}
		this.value = value;
		// The parts are built from the amount rounded to cents, so 12.5 shows cents "50" and
		// 12.999 shows 13.00. The (int) cast limits the whole part to int range.
		value = Math.round(value * 100) / 100.0;
		// Cents come from the fractional part: for 1234567.8 the part is about 0.7999, times 100
		// rounds to 80, giving "80"; abs keeps negative amounts to two digits.
		double dvalue = value - ((int)value);
		dvalue = Math.round(dvalue * 100);
		decimalValue = String.format("%02d", Math.abs((int)dvalue));

		// Example with 50003: yi is 0 and wan is 5, so wanValue is "5"; yuan is 3, padded to
		// "0003" because a higher group exists, giving 50003. With 123456789 (reachable only
		// through setValue, since the edit path caps at 99999999.99), yi is 1 and wanValue is
		// padded to "2345".
		int yi = Math.abs((int)(value / 100000000));
		int wan = Math.abs((int)(value /10000)%10000);
		if (yi != 0){
			wanValue =String.format("%04d",wan);
			yiValue = String.valueOf(yi);
		}
		else {
			yiValue = "";
			if (wan != 0){
				wanValue = String.valueOf(wan);
			}else{
				wanValue = "";
			}
		}
			int yuan = Math.abs((int)(value % 10000));
			// Only when both higher groups are zero is the last group left unpadded, so 0 shows as
			// "0" and 7 as "7".
			if (yi == 0 && wan == 0){
				yuanValue = String.valueOf(yuan);
			}else{
				yuanValue = String.format("%04d",yuan);			
			}

		// getWidth() is 0 before layout; refitText then does nothing and onSizeChanged fits the
		// text later.
		if (autoFitSize){
			refitText(getSpanText(),getWidth());
		}
		refreshText();
	}

	private boolean isInEdit() {
		// Edit mode means the typed string is non-empty; after clear() it is off and the sign
		// comes from the value.
		return !StringUtil.isEmpty(mEditTextString);
	}
	
	private void refreshText(){
		String temp = "";
		// Both calls are needed: clear() empties the text and clearSpans() drops the spans left
		// from the last draw.
		ssb.clear();
		ssb.clearSpans();
		if (mShowCurrencySymbol){
			temp += mCurrencySymbol;
			temp += SPACE_SYMBLE;
			ssb.append(temp);
		}
		if (minus){
			temp = MINUS_SYMBLE;
			temp += SPACE_SYMBLE;
			ssb.append(temp);
		}
			if (!yiValue.isEmpty()){
				int start = ssb.length();
				temp = String.valueOf(yiValue);
				ssb.append(temp);
				int end = ssb.length();
				// The first group gets the accent color and bold, the second only the accent
				// color, and the last stays at normal size.
				ssb.setSpan(new ForegroundColorSpan(mAccentColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (!wanValue.isEmpty()){
				int start = ssb.length();
				temp = String.valueOf(wanValue);
				ssb.append(temp);
				int end = ssb.length();
				ssb.setSpan(new ForegroundColorSpan(mAccentColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (!yuanValue.isEmpty()){
				int start = ssb.length();
				temp = String.valueOf(yuanValue);
				ssb.append(temp);
				int end = ssb.length();
				ssb.setSpan(new RelativeSizeSpan(1f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		// Both branches append a half-size dot. Only when cents are "00" and no dot was typed is
		// the dot also drawn in decimalColor, so a whole amount looks faint after the point.
		if ((isInEdit() &&mEditTextString.contains(DOT_SYMBLE)) || !decimalValue.equals("00")){
			int start1 = ssb.length();
			temp = DOT_SYMBLE;
			ssb.append(temp);
			int end1 = ssb.length();
			ssb.setSpan(new RelativeSizeSpan(0.5f), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			int start1 = ssb.length();
			temp = DOT_SYMBLE;
			ssb.append(temp);
			int end1 = ssb.length();
			ssb.setSpan(new RelativeSizeSpan(0.5f), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
			ssb.setSpan(new ForegroundColorSpan(decimalColor), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);								
		}
		int start = ssb.length();
		temp = decimalValue;
		ssb.append(temp);
		int end = ssb.length();
		// Cents are always drawn in decimalColor, and at half size only while mScaleDecimal is
		// set.
		if (isScaleDecimal()){
			ssb.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ssb.setSpan(new ForegroundColorSpan(decimalColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.setText(ssb);	
	}
	
	/**
	 * Holds the same characters as refreshText without spans, and always includes the dot.
	 * refitText measures this string at one paint size, so the cent digits count at full width
	 * even when they are drawn at half size.
	 */
	public String getSpanText(){
		StringBuilder builder = new StringBuilder();
		String temp="";
		if (mShowCurrencySymbol){
			temp += mCurrencySymbol;
			temp += SPACE_SYMBLE;
			builder.append(temp);
		}
		if (minus){
			temp = MINUS_SYMBLE;
			temp += SPACE_SYMBLE;
			builder.append(temp);
		}
		if (!yiValue.isEmpty()){
			temp = String.valueOf(yiValue);
			builder.append(temp);
		}
		if (!wanValue.isEmpty()){
			temp = String.valueOf(wanValue);
			builder.append(temp);
		}
		if (!yuanValue.isEmpty()){
			temp = String.valueOf(yuanValue);
			builder.append(temp);
		}
		temp =DOT_SYMBLE;
		builder.append(temp);
		temp = decimalValue;
		builder.append(temp);
		return builder.toString();
	}
	
	@Override
	public void editInsert(CharSequence value) {
		// Before anything was typed, mEditTextString is null and the insert starts from "".
		setmEditTextString((mEditTextString == null ? "" : mEditTextString) + value);
	}
	
	@Override
	public void deleteOne() {
		// Does nothing if the edit string was never set or is empty.
		int len = mEditTextString == null ? 0 : mEditTextString.length();
		if (len != 0){
			setmEditTextString(mEditTextString.substring(0,len -1));
		}
	}

	@Override
	public void clear() {
		// An empty string fails to parse, so the amount becomes 0 and, with edit mode off, shows
		// as 0.00 after any symbol.
		setmEditTextString("");
	}

	@Override
	public String getStrValue() {
		return mEditTextString;
	}
	
	public void refitText(int textWidth){
		// Measures the text currently shown, including the symbol and spaces.
		refitText(this.getText().toString(),textWidth);
	}
	
	private void refitText(String text,int textWidth){
		refitText(text, textWidth, TEXT_HEIGHT_BIG);
	}
	
	private void refitText(String text,int textWidth,int textHeight){
        // A width of 0 or less, as before layout, leaves the size unchanged.
        if (textWidth > 0  ){
        	if (text.isEmpty()) return;
            int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            int targetHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();
            // Binary search between 8 px and the full width: each trial size is set on mTestPaint
            // and the range halves until it is under 0.5 px. For a 300 px width that takes 10
            // rounds, since 292/2^10 is under 0.5.
            float hi = textWidth;
            float lo = 8;
            Paint.FontMetrics fontMetrics = mTestPaint.getFontMetrics();
            final float threshold = 0.5f; // How close we have to be
                      
            while((hi - lo) > threshold) {
                  float size = (hi+lo)/2;
                  mTestPaint.setTextSize(size); 
                  fontMetrics = mTestPaint.getFontMetrics();
                  // Height counts only with the bold face; otherwise width alone decides.
                  if(mTestPaint.measureText(text) >= targetWidth || (fontMetrics.bottom-fontMetrics.top >= targetHeight && mBoldType)) 
                      hi = size; // too big
                  else
                      lo = size; // too small
              }
            // lo is the largest tried size that fit, or 8 if none did.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
        }
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (autoFitSize){
			// Here the real height applies, unlike the fit done from setValue.
			refitText(this.getText().toString(),w,h);
		}
	}

	@Override
	public double getInitValue() {
		return value;
	}

	public boolean isAutoFitSize() {
		return autoFitSize;
	}

	public void setAutoFitSize(boolean autoFitSize) {
		// Does not refit at once; the next setValue or size change does.
		this.autoFitSize = autoFitSize;
	}

	public boolean isScaleDecimal() {
		return mScaleDecimal;
	}

	public void setScaleDecimal(boolean mScaleDecimal) {
		// Takes effect only on the next redraw.
		this.mScaleDecimal = mScaleDecimal;
	}
}
