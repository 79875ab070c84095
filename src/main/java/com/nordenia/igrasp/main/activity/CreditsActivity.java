/*
 * Shows a static credits screen. Two heart images pulse with one shared animation. Each text view
 * or button opens a fixed web page in whatever app handles ACTION_VIEW, except one button that
 * shows a dialog from GDialogFactory. All wiring happens in onCreate, and the screen holds no
 * other state.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.igrasp.common.GDialogFactory;
import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.main.R;

public class CreditsActivity extends GParentFragmentActivity {

	private TextView tvPaul;
	private TextView tvRuanyifeng;
	private ImageView ivHeartBeat1;
	private ImageView ivHeartBeat2;
	private Button btnAddSina;
	private Button btnAddWeiXin;
	private Button btnAddWeiXin2;
	/**
	 * Loaded once and attached to both image views, so the two hearts beat in step.
	 */
	private Animation indicatorAnim;
	
	/**
	 * Fixed page addresses opened by the click listeners below; each is wrapped in an ACTION_VIEW
	 * intent with no explicit target.
	 */
	private static final String Paul = "http://www.paulgraham.com/";
	private static final String RuanYiFeng = "http://www.ruanyifeng.com/home.html";
	private static final String shangji = "http://weibo.com/example_user";
	private static final String xuefeng="http://weibo.com/u/0000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name);

		tvPaul = (TextView) findViewById(R.id.tvPaul);
		tvRuanyifeng = (TextView) findViewById(R.id.tvRuanyifeng);
		ivHeartBeat1 = (ImageView) findViewById(R.id.ivHeartBeat1);
		ivHeartBeat2 = (ImageView) findViewById(R.id.ivHeartBeat2);
		btnAddWeiXin=(Button)findViewById(R.id.btnAddWeiXin);
		btnAddSina=(Button)findViewById(R.id.btnAddSina);
		btnAddWeiXin2=(Button)findViewById(R.id.btnAddWeiXin2);
		
		indicatorAnim = AnimationUtils.loadAnimation(this,
				R.anim.heart_beat);
		ivHeartBeat1.setAnimation(indicatorAnim);
		ivHeartBeat2.setAnimation(indicatorAnim);
		// setAnimation only attaches the animation; startNow starts it at once for both views.
		indicatorAnim.startNow();

		tvPaul.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An implicit VIEW intent with an http URI lets the system pick the app that opens
				// it, usually a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(Paul));
				startActivity(intent);
			}
		});

		tvRuanyifeng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(RuanYiFeng));
				startActivity(intent);
			}
		});
		
		
		btnAddWeiXin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This button shows a dialog instead of opening a page; the dialog's content comes
				// from GDialogFactory.
				AppCompatDialog xuqiaolun = GDialogFactory.getXuqiaolunDialog(CreditsActivity.this);
				xuqiaolun.show();
			}
		});
		
		btnAddSina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(shangji));
				startActivity(intent);
			}
		});
		
		btnAddWeiXin2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(xuefeng));
				startActivity(intent);
			}
		});
		
	}

}
