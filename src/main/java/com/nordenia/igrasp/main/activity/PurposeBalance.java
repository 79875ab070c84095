/*
 * Shows a list screen of balance items, each holding a month with income and expense totals.
 * onCreate binds the list view to a BalanceAdapter built with a null list. The adapter's getView
 * inflates the row layout when the list supplies no recycled view and returns that view as it is.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordenia.igrasp.common.GParentAdapter;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.main.R;

import java.util.List;

public class PurposeBalance extends GParentFragmentActivity {
    private ListView lvAccountBalance;
    private BalanceAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);
        lvAccountBalance=(ListView)findViewById(R.id.lvAccountBalance);
        adapter=new BalanceAdapter(this,null);
        lvAccountBalance.setAdapter(adapter);
    }

    /**
     * Value holder for one row: the month as an int and the income and expense amounts as doubles,
     * each with a plain getter and setter.
     */
    public static class BalanceItem{
        private int month;
        private double inCome;
        private double outExpense;

        public double getInCome() {
            return inCome;
        }

        public void setInCome(double inCome) {
            this.inCome = inCome;
        }

        public double getOutExpense() {
            return outExpense;
        }

        public void setOutExpense(double outExpense) {
            this.outExpense = outExpense;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }
    }

    /**
     * Adapter over BalanceItem rows, built on GParentAdapter, which receives the context and the
     * item list.
     */
    public static class BalanceAdapter extends GParentAdapter<BalanceItem>{

        public BalanceAdapter(Context context, List<BalanceItem> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view from the list is returned unchanged, so inflation only happens for
            // rows that have no view yet; passing parent with false takes layout params from the
            // list without attaching the row to it.
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_account_balance, parent, false);
            }
            return convertView;
        }
    }
}
