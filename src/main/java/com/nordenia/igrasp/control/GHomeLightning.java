/*
 * Offers a lightning quick-entry panel: a GSelectObjRecyclerView with lightning mode on, filled
 * with subjects. initView queries Subject rows matching level 1 and type 2 through a
 * SqliteCondition. It hands them to the recycler view with a subject node factory and a callback.
 * refreshData is empty, so the list is loaded only when initView runs.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.db.TableFactory;
import com.nordenia.igrasp.intf.Factoryable;
import com.nordenia.igrasp.intf.IGraspReportView;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.Subject;

import java.util.List;

public class GHomeLightning extends LinearLayout implements IGraspReportView {

    private GSelectObjRecyclerView vLightning;

    public static final String Lightning_Title="闪电记账";

    public GHomeLightning(final Context context) {
        this(context, null);
    }

    public GHomeLightning(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GHomeLightning(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so initView can find vLightning among this view's children.
        li.inflate(R.layout.control_home_lightning,this,true);
    }

    @Override
    public GConst.GGraspViewType getViewType() {
        return GConst.GGraspViewType.VTLightning;
    }

    @Override
    public void initView() {
        vLightning=(GSelectObjRecyclerView)findViewById(R.id.vLightning);
        // Enabled before the factory and data are set, so the recycler view is already in
        // lightning mode when Init builds its nodes.
        vLightning.setEnableLignthing(true);
        List<BaseObject> listBo;
        TableFactory.SqliteCondition condition = new TableFactory.SqliteCondition();
        Subject subject=new Subject(getContext());
        // Both condition values are passed as strings, so the query compares the level and type
        // columns against the text forms of 1 and 2.
        condition.addCondition("level", String.valueOf(1));
        condition.addCondition("type",  String.valueOf(2));

        listBo = subject.loadList(condition);
        // The factory decides how each loaded subject becomes a node; it must be set before Init
        // receives the list.
        Factoryable fable = new GSelectObjRecyclerView.SubjectNodeFactory();
        vLightning.SetNodeable(fable);
        // Every callback returns false and does nothing else; what the recycler view does with
        // false is decided inside GSelectObjRecyclerView.
        vLightning.Init(listBo, 1, new GSelectObjRecyclerView.ScreenSelectable() {
            @Override
            public Boolean UseSmallNode() {
                return false;
            }

            @Override
            public Boolean TouchNode(Integer Id, String parName, View btn) {
                return false;
            }

            @Override
            public Boolean LongClickNode(Integer Id, String parName, View btn) {
                return false;
            }

            @Override
            public Boolean EditNode(Integer Id, View view) {
                return false;
            }

            @Override
            public Boolean DelNode(Integer Id, View view) {
                return false;
            }

            @Override
            public Boolean AddNewNode(Integer Id, String parName) {
                return false;
            }
        });
    }

    @Override
    public void refreshData() {

    }
}
