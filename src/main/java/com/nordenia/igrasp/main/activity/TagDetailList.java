/*
 * Shows bills filtered by tag: a tag cloud lists every tag, most used first, and choosing one
 * reloads the list with bills whose tag names contain it. getData fills the cloud and creates the
 * list adapter with a default tag query, so it must run before any tag tap, which reuses that
 * adapter.
 */
package com.nordenia.igrasp.main.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GTag;
import com.nordenia.igrasp.control.GTagCloudLinkView;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.TableFactory;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.BillRecord;
import com.nordenia.igrasp.main.module.BillTag;

import java.util.Iterator;
import java.util.List;

public class TagDetailList extends GParentFragmentActivity {
	private ListView lvTag;
	private List<BaseObject> mBillList;
	private RunningAccountList.RunningAccountAdapter adapter;
	private GTagCloudLinkView gcvAllTag;
	private TextView tvTagDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_list);
		lvTag = (ListView) findViewById(R.id.lvTag);
		tvTagDetail = (TextView) findViewById(R.id.tvTagDetail);
		gcvAllTag = (GTagCloudLinkView) findViewById(R.id.gcvAllTag);
		gcvAllTag.setOnTagSelectListener(new GTagCloudLinkView.OnTagSelectListener() {
			
			@Override
			public void onTagSelected(GTag tag, int position) {
				tvTagDetail.setText(tag.getName() + "消费详情");
				BillRecord br = new BillRecord(TagDetailList.this);
				TableFactory.SqliteCondition sc = new TableFactory.SqliteCondition();
				// Wrapping the name in % matches it anywhere in the tagNames text, so a tag whose
				// name appears inside another tag's name also matches that tag's bills.
				sc.addCondition("tagNames", "%"+ tag.getName() + "%", "LIKE");
				mBillList = br.loadList(sc);
				// Depends on getData having created the adapter during onCreate.
				adapter.setList(mBillList);
			}
		});
		
		getData();
	}
	public void getData(){
		GetAllTags();
		BillRecord br = new BillRecord(this);
		TableFactory.SqliteCondition sc = new TableFactory.SqliteCondition();
		// The list first shows the bills tagged 冲动消费, the tag of the card that opens it.
		sc.addCondition("tagNames", "%冲动消费%", "LIKE");
		mBillList = br.loadList(sc);
		adapter = new RunningAccountList.RunningAccountAdapter(TagDetailList.this,mBillList);
		lvTag.setAdapter(adapter);
	}
	private void GetAllTags(){
		BillTag btag = new BillTag(TagDetailList.this);
		TableFactory.SqliteCondition sc = new TableFactory.SqliteCondition();
		// Sorted by useCount descending, so the most used tags are added to the cloud first.
		sc.setOrderAsc(false);
		sc.setOrderColumn("useCount");
		List<BaseObject> list = btag.loadList(sc);
		for (Iterator<BaseObject> iterator = list.iterator(); iterator.hasNext();) {
			// btag is reused as the loop variable; the query object above is no longer needed.
			btag = (BillTag) iterator.next();
			gcvAllTag.add(btag);
		}
	}
}
