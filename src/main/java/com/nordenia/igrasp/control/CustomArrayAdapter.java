/*
 * Adapts a list of BillRecordEventItem objects for a spinner-style control, even though the
 * adapter is typed on String. The closed view shows only the item name. Each dropdown row shows
 * the name plus a description picked from the item's type flag, and the first row has no
 * description. Both methods inflate a new row each call and ignore convertView.
 */
package com.nordenia.igrasp.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordenia.igrasp.main.R;

import java.util.ArrayList;

public class CustomArrayAdapter extends ArrayAdapter<String> {

	/**
	 * Raw list shared with the ArrayAdapter superclass; every element must be a
	 * BillRecordEventItem or the casts in the view methods throw ClassCastException.
	 */
	private ArrayList objects;
    private Context context;
    public boolean isEventGroupShow ;
    //周期事件
    public boolean isCycleEventGroupShow;
    /**
     * Holder for one row. type true is labeled as an ongoing event and false as a periodic event
     * in the dropdown.
     */
    public static class BillRecordEventItem
    {
    	private String name;
    	private int id;
    	private boolean type;
    	public BillRecordEventItem(){}
    	public BillRecordEventItem(String name,int id,boolean type)
    	{
    		this.name=name;
    		this.id=id;
    		this.type=type;
    	}
    	public boolean isType() {
			return type;
		}
		public void setType(boolean type) {
			this.type = type;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
    	
    }
    public CustomArrayAdapter(Context context, int layoutResourceId,
            ArrayList objects) {
        // The same list goes to ArrayAdapter, so its item count matches the list read by position
        // below.
        super(context, layoutResourceId, objects);
        this.objects = objects;
        this.context = context;
        this.isEventGroupShow = false;
        this.isCycleEventGroupShow = false;
    }
	@Override
	public View getDropDownView(int position,  View convertView,  ViewGroup parent) {
		LayoutInflater inflanter = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item = inflanter.inflate(R.layout.adapter_event, parent, false);
		TextView label = (TextView)item.findViewById(R.id.billrecordEventItem);
		BillRecordEventItem record=(BillRecordEventItem)objects.get(position);
		label.setText(record.getName());
		// Row 0 has its description view removed (GONE); every other row gets one of two labels.
		if(position!=0)
		{
			// true gives "正在进行的事件" (ongoing event); false gives "周期事件" (periodic event).
			if(record.type)
			 {
				 TextView des = (TextView)item.findViewById(R.id.billrecordEventItemDes);
				 des.setText("正在进行的事件");
			 }
			 else if(!record.type)
			 {
				 TextView des = (TextView)item.findViewById(R.id.billrecordEventItemDes);
				 des.setText("周期事件");
			 }
		}
		else
		{
			TextView des = (TextView)item.findViewById(R.id.billrecordEventItemDes);
			des.setVisibility(View.GONE);
		}
		return item;
	}
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position,  View convertView,  ViewGroup parent) {
		LayoutInflater inflanter = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, which is why the ViewHolder lint warning is
		// suppressed.
		View item = inflanter.inflate(R.layout.adapter_event, parent, false);
		TextView label = (TextView)item.findViewById(R.id.billrecordEventItem);
		BillRecordEventItem record=(BillRecordEventItem)objects.get(position);
		TextView des = (TextView)item.findViewById(R.id.billrecordEventItemDes);
		// The closed view always hides the description, so only the selected name shows.
		des.setVisibility(View.GONE);
		label.setText(record.getName());
		return item;
	}

    
}
