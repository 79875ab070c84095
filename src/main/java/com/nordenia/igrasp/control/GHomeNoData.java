/*
 * Shows a placeholder panel with a hint line. Tapping the hint swaps in a longer message at a
 * larger font, then restores the moveRight string at normal size after 8000 ms. refreshData does
 * nothing.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;

public class GHomeNoData extends LinearLayout implements IGraspReportView{

    private TextView tvHomeNoDataSwipe;
    public static  final String NOData_Title="<--打开菜单";
    /**
     * new Handler() binds to the looper of the constructing thread, the UI thread when inflated
     * there, so the delayed runnable can update the text view.
     */
    private Handler hanler=new Handler();


    public GHomeNoData(Context context) {
        this(context, null);
    }

    public GHomeNoData(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GHomeNoData(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater li   = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so initView finds the hint view among this view's children.
        li.inflate(R.layout.control_home_nodata,this,true);
    }

    @Override
    public GConst.GGraspViewType getViewType() {
        return GConst.GGraspViewType.VTCLOSEAll;
    }

    @Override
    public void initView() {
        tvHomeNoDataSwipe=(TextView)findViewById(R.id.tvHomeNoDataSwipe);
        tvHomeNoDataSwipe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHomeNoDataSwipe.setText("(。＞0＜。)\n世界上最遥远的距离\n是我就在功能中心里\n您却看不到我...\n");
                tvHomeNoDataSwipe.setTextSize(TypedValue.COMPLEX_UNIT_SP, GConst.fontSizeXLarge);
                // Each tap posts its own restore, timed from that tap: taps at 0 s and 5 s restore
                // the text at 8 s, only 3 s after the second tap.
                hanler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvHomeNoDataSwipe.setText(getContext().getString(R.string.moveRight));
                        tvHomeNoDataSwipe.setTextSize(TypedValue.COMPLEX_UNIT_SP,GConst.fontSizeNormal);
                    }
                }, 8000);

            }
        });
    }

    @Override
    public void refreshData() {

    }
}
