/*
 * Shows selectable entity nodes (subjects or accounts) either as one flat grid or as groups, and
 * reports clicks back to a ScreenSelectable host. In the grouped form, each group is a head node
 * plus a horizontal sub-grid of its children. Init picks a helper by type; the helper wraps each
 * BaseObject into a GSelectScrollViewNode through the factory set by SetNodeable, attaches use
 * counts loaded through UseCountRecord, then installs a layout manager and adapter. Adapters turn
 * taps and long presses into host callbacks and record themselves as the current adapter, which
 * the helper's later add, edit, delete and cancel calls rely on. Node views carry the entity id as
 * their tag, negated for add placeholders.
 */
package com.nordenia.igrasp.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.igrasp.db.BaseObject;
import com.nordenia.igrasp.intf.Factoryable;
import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.activity.AccountBillOutActivity;
import com.nordenia.igrasp.main.activity.HomeActivity;
import com.nordenia.igrasp.main.module.Account;
import com.nordenia.igrasp.main.module.Subject;
import com.nordenia.igrasp.main.module.UseCountRecord;
import com.nordenia.igrasp.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SetNodeable must be called before Init, because each helper's ObjToNode builds every node
 * through nodeFactoryable during Init.
 */
public class GSelectObjRecyclerView extends RecyclerView {

    /**
     * Context from the constructor, passed on to helpers and adapters; the click paths cast it to
     * Activity, so this view must be hosted by an Activity.
     */
    private Context context;

    /**
     * 1 selects the flat single-level layout; any other value selects the grouped two-level
     * layout.
     */
    private Integer selectType;
    private ScreenSelectable able;
    /**
     * Builds nodes from entities; helpers read it through sv.nodeFactoryable.
     */
    private Factoryable nodeFactoryable;
    private SelectTypeHelper selecthelper;
    /**
     * Set by an adapter in onLongClick and in the add branch of onClick; DoubleSelectTypeHelper
     * sends its item notifications and CancelNode to this adapter, since each group has its own
     * inner adapter.
     */
    private SelectRecyclerViewAdapter currAdapter;
    /**
     * When true, tapping a plain node opens AccountBillOutActivity instead of returning the id to
     * the calling activity.
     */
    private boolean enableLignthing;

    /**
     * Node contract shared by all adapters. Level 0 marks an add placeholder drawn with the add
     * icon, and other levels are real entries. The use count drives background colouring in the
     * flat layout and small-node sizing in the grouped one.
     */
    public interface GSelectScrollViewNode {

        // 单节点使用次数超过此值时启用背景色模式
        public static final int MINEnableColorModeCount = 100;

        public int GetLevel();

        public int GetUseCount();

        public void SetUseCount(int count);

        public String GetName();

        public String GetShortName();

        public BaseObject GetlinkEntity();

        public void SetLinkEntity(BaseObject objEntity);

        public BaseObject Getentity();

        public String GetPicName();

        public int GetParid();

        public void SetName(String name);

        public void setupBackgoundView(View v, int count);
    }

    /**
     * Node for a Subject entity; the constructor and every accessor cast entity to Subject, so any
     * other BaseObject fails as soon as the level is read.
     */
    public static class GSubjectScrollViewNode implements GSelectScrollViewNode {

        // 单节点使用次数低于此值时使用浅色背景
        public static final int useLightBg = 100;

        // 单节点使用次数高于此值时使用深色背景
        public static final int useDarkBg = 300;

        private BaseObject linkEntity;
        private BaseObject entity;
        private int level;
        private int useCount;

        public GSubjectScrollViewNode(BaseObject entity) {
            this.entity = entity;
            this.level = ((Subject) entity).getLevel();
        }

        @Override
        public int GetLevel() {
            return level;
        }

        @Override
        public int GetUseCount() {
            return useCount;
        }

        @Override
        public String GetName() {
            return ((Subject) entity).getName();
        }

        @Override
        public String GetShortName() {
            return ((Subject) entity).getShortName();
        }

        @Override
        public BaseObject GetlinkEntity() {
            return linkEntity;
        }

        @Override
        public BaseObject Getentity() {
            return entity;
        }

        @Override
        public void SetUseCount(int count) {
            this.useCount = count;
        }

        @Override
        public void SetLinkEntity(BaseObject objEntity) {
            linkEntity = objEntity;
        }

        @Override
        public String GetPicName() {
            // Uses the subject's own bmp; when that is null or empty it falls back to the parent
            // subject's bmp, and to "" when there is no parent.
            String bmp = ((Subject) entity).getBmp();
            if (bmp == null || bmp.equals("")) {
                Subject sub = ((Subject) entity).GetParSubject();
                if (sub != null)
                    bmp = ((Subject) entity).GetParSubject().getBmp();
                else
                    bmp = "";
            }
            return bmp;
        }

        @Override
        public int GetParid() {
            return ((Subject) entity).getParId();
        }

        @Override
        public void SetName(String name) {
            ((Subject) entity).setName(name);
        }

        /**
         * Counts below useLightBg get the light accent and counts above useDarkBg the dark accent,
         * while counts in between leave the background as it is. For example, 50 gives light, 200
         * keeps the current colour, and 350 gives dark.
         */
        @Override
        public void setupBackgoundView(View v, int count) {
            // 根据单节点使用次数设置节点背景色
            if (count < useLightBg) {
                v.setBackgroundColor(v.getContext().getResources().getColor(R.color.man_accent_color_light));
            } else if (count > useDarkBg) {
                v.setBackgroundColor(v.getContext().getResources().getColor(R.color.man_accent_color_dark));
            }
        }
    }

    /**
     * Factory for subject nodes. CreateObj(Context) makes a fresh level-0 Subject, which the
     * grouped helper appends to each group as its trailing add placeholder, and CreateObj(Object)
     * wraps an existing subject.
     */
    public static class SubjectNodeFactory implements Factoryable {

        @Override
        public Object CreateObj() {
            return null;
        }

        @Override
        public Object CreateObj(Context context) {
            Subject sub = new Subject(context);
            sub.setLevel(0);
            return new GSubjectScrollViewNode(sub);
        }

        @Override
        public Object CreateObj(Object obj) {
            return new GSubjectScrollViewNode((BaseObject) obj);
        }
    }

    /**
     * Node for an Account. An entity whose id is 0 becomes level 0 and is drawn as the add
     * placeholder, and any other id is level 1. GetParid always returns 0, and background
     * colouring does nothing.
     */
    public static class GAccountViewNode implements GSelectScrollViewNode {

        private BaseObject linkEntity;
        private BaseObject entity;
        private int level;
        private int useCount;

        public GAccountViewNode(BaseObject entity) {
            this.entity = entity;
            if (entity.getId() == 0) {
                level = 0;
            } else {
                level = 1;
            }
        }

        @Override
        public int GetLevel() {
            return level;
        }

        @Override
        public int GetUseCount() {
            return useCount;
        }

        @Override
        public String GetName() {
            return ((Account) entity).getAdapterAccountName();
        }

        @Override
        public String GetShortName() {
            return ((Account) entity).getName();
        }

        @Override
        public BaseObject GetlinkEntity() {
            return linkEntity;
        }

        @Override
        public BaseObject Getentity() {
            return entity;
        }

        @Override
        public void SetUseCount(int count) {
            this.useCount = count;
        }

        @Override
        public void SetLinkEntity(BaseObject objEntity) {
            linkEntity = objEntity;
        }

        @Override
        public String GetPicName() {
            return ((Account) entity).getBmp();
        }

        @Override
        public int GetParid() {
            return 0;
        }

        @Override
        public void SetName(String name) {
            ((Account) entity).setName(name);
        }

        @Override
        public void setupBackgoundView(View v, int count) {
        }
    }

    /**
     * Only CreateObj(Object) yields a node here; the other two methods return null.
     */
    public static class AccountNodeFactory implements Factoryable {

        @Override
        public Object CreateObj() {
            return null;
        }

        @Override
        public Object CreateObj(Context context) {
            return null;
        }

        @Override
        public Object CreateObj(Object obj) {
            return new GAccountViewNode((BaseObject) obj);
        }
    }

    public interface ScreenSelectable {

        // 回调函数. retId >0实体ID,<=0图标ID，负值指示此图标为添加节点
        public Boolean TouchNode(Integer retId, String title, View v);

        // 回调函数. retId >0实体ID,<=0图标ID，负值指示此图标为添加节点
        public Boolean LongClickNode(Integer retId, String title, View v);

        // 回调函数. retId >0实体ID,<=0图标ID
        public Boolean EditNode(Integer retId, View v);

        // 回调函数. id 实体ID
        public Boolean DelNode(Integer retId, View v);

        /**
         * When true, the grouped layout draws child nodes with no use count with a transparent
         * icon and gives them one grid span instead of two.
         */
        public Boolean UseSmallNode();

        // 回调函数. id 实体ID
        public Boolean AddNewNode(Integer id, String title);

    }

    // 界面类型的滑动控件，兼容一级二级
    private abstract class SelectRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener, OnLongClickListener {
        protected LayoutInflater mInflater;
        protected Context context;
        /**
         * selView and dImg hold the long-pressed node view and its delete icon; only onLongClick
         * sets them, and CancelNode and onClick read them.
         */
        protected View selView;
        protected ImageView dImg;
        protected SelectTypeHelper stHelper;
        /**
         * Passed as the title to LongClickNode and AddNewNode; it is set to "" here and not
         * reassigned in this class.
         */
        protected String headName;

        public SelectRecyclerViewAdapter(Context context, SelectTypeHelper helper) {
            super();
            this.context = context;
            this.stHelper = helper;
            this.headName = "";
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Undoes the long-press selection by hiding the delete icon and restoring the normal
         * accent background. It needs an earlier onLongClick, because dImg and selView are null
         * until then.
         */
        public void CancelNode() {
            dImg.setVisibility(View.GONE);
            selView.setBackgroundResource(R.color.man_accent_color);
        }

        /**
         * Only tags above 0, which are real entities, can be selected; placeholders (tag 0 or
         * negative) return false, so the press is not consumed. Selecting shows the delete icon,
         * wires it to this same listener with the same id, and makes this adapter current before
         * the host is told.
         */
        @Override
        public boolean onLongClick(View v) {
            boolean retb = false;
            Integer retId = (Integer) v.getTag();
            // Cleared first so that a rejected long press leaves no stale selection behind.
            dImg = null;
            selView = null;
            if (retId > 0) {
                dImg = (ImageView) v.findViewById(R.id.id_index_gallery_del_image);
                selView = v;
                selView.setBackgroundResource(R.color.man_accent_color_dark);
                dImg.setVisibility(View.VISIBLE);

                dImg.setOnClickListener(this);
                dImg.setTag(retId);
                stHelper.sv.SetCurrAdapter(this);
                stHelper.sv.able.LongClickNode(retId, headName, v);
                retb = true;
            }
            return retb;
        }

        /**
         * Handles taps both on node views and on the delete icon, which shares this listener and
         * is told apart by identity with dImg.
         */
        @Override
        public void onClick(View v) {
            Integer retId = (Integer) v.getTag();
            if (v == dImg) {
                // Delete-icon tap: the host deletes entity retId, then the icon and the selection
                // highlight are reset.
                stHelper.sv.able.DelNode(retId, v);
                v.setVisibility(View.GONE);
                CancelNode();

            } else {
                TextView mTxt = (TextView) v.findViewById(R.id.id_index_gallery_item_text);
                // Tag 0 on its own does not show whether a view is a placeholder, so the add_black
                // top drawable that setupnode gives placeholders decides it.
                Boolean add = mTxt.getCompoundDrawables()[1].
                                           getConstantState()
                        .equals(
                                getResources()
                                        .getDrawable(R.drawable.add_black)
                                        .getConstantState()
                        );

                // A negative tag is a placeholder whose negated id is passed to AddNewNode; in the
                // grouped layout that id is the group head's id, so tag -12 asks to add under 12.
                // Tag 0 with the add icon is a flat-layout placeholder and passes 0.
                if (retId < 0 || (retId == 0 && add)) {
                    stHelper.sv.SetCurrAdapter(this);
                    stHelper.sv.able.AddNewNode(-retId, headName);
                } else {
                    // A visible delete icon means the node was selected by a long press, so a tap
                    // edits it instead of choosing it; this local shadows the dImg field.
                    ImageView dImg = (ImageView) v.findViewById(R.id.id_index_gallery_del_image);
                    if (dImg.getVisibility() == View.VISIBLE) {
                        stHelper.sv.able.EditNode(retId, v);
                    } else {
                        // 启用时跳转至开单页面
                        if (enableLignthing) {
                            Intent intent = new Intent();
                            intent.putExtra("subjectId", retId);
                            intent.setClass(context, AccountBillOutActivity.class);
                            // The request code the other Home cards use makes Home reload its cards on return.
                            ((Activity) context).startActivityForResult(intent, HomeActivity.RequestCode_REPORT_ASSETS);
                        } else {
                            // Otherwise the chosen id goes back to the calling activity as the
                            // string extra "retId" with RESULT_CANCELED, and the activity
                            // finishes.
                            Intent intent = new Intent();
                            intent.putExtra("retId", retId.toString());
                            ((Activity) context).setResult(Activity.RESULT_CANCELED, intent);
                            ((Activity) context).finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Base for the two layout strategies; GSelectObjRecyclerView forwards Init, add, edit, delete
     * and cancel to one instance. Here every method except Init, which stores the view as sv, does
     * nothing.
     */
    private class SelectTypeHelper {
        protected RecyclerView.Adapter rvAdapter;
        protected Context context;
        protected GSelectObjRecyclerView sv;
        /**
         * Turned on by the single helper's ObjToNode when any use count exceeds
         * MINEnableColorModeCount; only then does the single adapter colour node backgrounds.
         */
        protected boolean needAdapteColor;

        public SelectTypeHelper(Context context) {
            this.context = context;
            this.needAdapteColor = false;
        }

        public void Init(List<BaseObject> objects, GSelectObjRecyclerView recyclerView) {
            // Subclasses call this before ObjToNode, because node creation reads
            // sv.nodeFactoryable.
            this.sv = recyclerView;
        }

        public void AddOneNode(BaseObject object, String title) {
        }

        public void EditOneNode(BaseObject object, String title) {
        }

        public void DelOneNode(BaseObject object) {
        }

        public void ObjToNode(List<BaseObject> objects) {

        }

        public void CancelNode() {

        }
    }

    // 界面类型的滑动控件，兼容一级
    private class SingleSelectRecyclerViewAdapter extends SelectRecyclerViewAdapter {
        /**
         * The same list object that SingleSelectTypeHelper holds, so the helper's lookups and this
         * adapter's changes see the same nodes.
         */
        private List<GSelectScrollViewNode> maps;

        public SingleSelectRecyclerViewAdapter(Context context, List<GSelectScrollViewNode> maps, SelectTypeHelper helper) {
            super(context, helper);
            this.maps = maps;
        }

        @Override
        public int getItemCount() {
            return maps == null ? 0 : maps.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            setupnode(position, (SingleSelectViewHolder) holder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.activity_node_item, parent, false);
            SingleSelectViewHolder holder = new SingleSelectViewHolder(view);
            holder.mTxt = (TextView) view.findViewById(R.id.id_index_gallery_item_text);
            holder.mView = view;

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return holder;
        }

        /**
         * Placeholders (level 0) get no background, a negated id tag, the add icon and no
         * long-press listener; real nodes get their picture, name, id tag and both listeners.
         * Listeners are set on every bind because a recycled view may have shown the other kind
         * before.
         */
        private void setupnode(int index, SingleSelectViewHolder viewHolder) {
            GSelectScrollViewNode snode = maps.get(index);
            View view = viewHolder.mView;
            if (snode.GetLevel() == 0) {
                view.setBackgroundResource(0);
                view.setTag(-snode.Getentity().getId());
                view.setOnClickListener(this);
                view.setOnLongClickListener(null);
                viewHolder.mTxt.setText("");
                viewHolder.mTxt.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.add_black, 0, 0);
            } else {
                String picname = snode.GetPicName();
                String name = snode.GetName();
                Integer imagerec = BitmapUtil.getDrawableByPicname(picname, context);
                view.setTag(snode.Getentity().getId());
                viewHolder.mTxt.setCompoundDrawablesWithIntrinsicBounds(
                        0, imagerec, 0, 0);

                viewHolder.mTxt.setText(name);
                viewHolder.mTxt.setVisibility(View.VISIBLE);

                view.setOnClickListener(this);
                view.setOnLongClickListener(this);

                if (stHelper.needAdapteColor) {
                    // A node with no use-count record counts 0.
                    snode.setupBackgoundView(view, snode.GetUseCount());
                }
            }
        }

        /**
         * Inserts into the shared list and notifies the same position, since list index and
         * adapter position match one to one here.
         */
        public void add(GSelectScrollViewNode item, int position) {
            maps.add(position, item);
            notifyItemInserted(position);
        }

        public void remove(GSelectScrollViewNode item) {
            // indexOf compares node objects, so item must be the instance held in the list.
            int position = maps.indexOf(item);
            maps.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Renames through the node, which writes into its entity, then rebinds that row.
         */
        public void edit(GSelectScrollViewNode item, String newname) {
            int position = maps.indexOf(item);
            item.SetName(newname);
            notifyItemChanged(position);
        }
    }

    /**
     * Holder for one node view; the text view carries the node's icon as its top drawable.
     */
    private static class SingleSelectViewHolder extends RecyclerView.ViewHolder {
        public SingleSelectViewHolder(View view) {
            super(view);
        }

        TextView mTxt;
        View mView;
    }

    // 界面类型的滑动控件，兼容二级
    private class DoubleLinearRecyclerViewAdapter extends SelectRecyclerViewAdapter {
        /**
         * One group: index 0 is the head node, which the outer adapter shows, and the last element
         * is the add placeholder appended in DoubleSelectTypeHelper.ObjToNode.
         */
        private List<GSelectScrollViewNode> maps;
        /**
         * Handed to the GridLayoutManager that DoubleSelectRecyclerViewAdapter builds on each
         * bind.
         */
        private GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return doSpanSize(position);
            }
        };

        public DoubleLinearRecyclerViewAdapter(Context context, List<GSelectScrollViewNode> maps, SelectTypeHelper helper) {
            super(context, helper);
            this.maps = maps;
        }

        @Override
        public int getItemCount() {
            // Leaves out the head at index 0, so [head, a, b, add] shows 3 items: a, b and add.
            return maps == null ? 0 : maps.size() - 1;
        }

        public void SetList(List<GSelectScrollViewNode> maps) {
            this.maps = maps;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Adapter position p binds list index p+1 to step over the head.
            setupnode(position + 1, (SingleSelectViewHolder) holder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.activity_node_item_small, parent, false);
            SingleSelectViewHolder holder = new SingleSelectViewHolder(view);
            holder.mTxt = (TextView) view.findViewById(R.id.id_index_gallery_item_text);
            holder.mView = view;

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return holder;
        }

        /**
         * Same placeholder and real-node rules as the single adapter. In addition, with
         * UseSmallNode on, a node with use count 0 shows a transparent icon, and every real node
         * gets the shape_node_list background.
         */
        private void setupnode(int index, SingleSelectViewHolder viewHolder) {
            GSelectScrollViewNode snode = maps.get(index);
            View view = viewHolder.mView;
            if (snode.GetLevel() == 0) {
                view.setBackgroundResource(0);
                view.setTag(-snode.Getentity().getId());
                view.setOnClickListener(this);
                view.setOnLongClickListener(null);
                view.setBackgroundColor(0);
                viewHolder.mTxt.setText("");
                viewHolder.mTxt.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.add_black, 0, 0);
            } else {
                String picname = snode.GetPicName();
                String name = snode.GetName();
                Integer imagerec = BitmapUtil.getDrawableByPicname(picname, context);
                view.setTag(snode.Getentity().getId());
                if (!stHelper.sv.able.UseSmallNode() || snode.GetUseCount() != 0)
                    viewHolder.mTxt.setCompoundDrawablesWithIntrinsicBounds(
                            0, imagerec, 0, 0);
                else
                    viewHolder.mTxt.setCompoundDrawablesWithIntrinsicBounds(
                            0, R.drawable.transparent, 0, 0);

                viewHolder.mTxt.setText(name);
                viewHolder.mTxt.setVisibility(View.VISIBLE);

                view.setOnClickListener(this);
                view.setOnLongClickListener(this);

                view.setBackgroundResource(R.drawable.shape_node_list);
            }
        }

        /**
         * A negative position counts back from the end of the list, so -1 on a list of 5 becomes
         * 4. The notification uses position-1 because list index i shows at adapter position i-1.
         */
        public void add(GSelectScrollViewNode item, int position) {
            if (position < 0)
                position += maps.size();

            maps.add(position, item);
            notifyItemInserted(position - 1);
        }

        /**
         * Matches by entity id rather than identity, removes the first match, and notifies index-1
         * to account for the head offset.
         */
        public void remove(GSelectScrollViewNode item) {
            Integer index = 0;
            for (GSelectScrollViewNode ssnode : maps) {
                if (ssnode.Getentity().getId().equals(item.Getentity().getId())) {
                    maps.remove(index.intValue());
                    notifyItemRemoved(index - 1);
                    break;
                }
                index++;
            }
        }


        public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
            return mSpanSizeLookup;
        }


        /**
         * Two spans fill a whole column of this horizontal two-row grid. With UseSmallNode on, a
         * real node with use count 0 or less takes one span, so two such nodes stack in one
         * column. For [head, a(5), b(0), c(0), add], position 0 (a) spans 2, positions 1 and 2 (b,
         * c) span 1 each, and position 3 (add) spans 2.
         */
        private int doSpanSize(int position) {
            int ret = 2;
            if (stHelper.sv.able.UseSmallNode()) {
                GSelectScrollViewNode snode = maps.get(position + 1);
                if (snode.GetLevel() != 0 && snode.GetUseCount() <= 0)
                    ret = 1;
            }

            return ret;
        }
    }


    /**
     * Holder for one group row: the head view with its text, plus the nested grid of children.
     */
    private static class DoubleSelectViewHolder extends RecyclerView.ViewHolder {
        public DoubleSelectViewHolder(View view) {
            super(view);
        }

        GLinearRecyclerView linearview;
        View headView;
        TextView hTxt;
    }

    private class DoubleSelectRecyclerViewAdapter extends SelectRecyclerViewAdapter {
        /**
         * One list per group, each ordered as head, children, then add placeholder.
         */
        private List<List<GSelectScrollViewNode>> maps;

        public DoubleSelectRecyclerViewAdapter(Context context, List<List<GSelectScrollViewNode>> maps, SelectTypeHelper helper) {
            super(context, helper);
            this.maps = maps;
        }

        @Override
        public int getItemCount() {
            return maps == null ? 0 : maps.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            setupnode(position, (DoubleSelectViewHolder) holder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.activity_layout_item, parent, false);
            DoubleSelectViewHolder holder = new DoubleSelectViewHolder(view);
            holder.linearview = (GLinearRecyclerView) view.findViewById(R.id.linear_RecyclerView);
            holder.hTxt = (TextView) view.findViewById(R.id.id_index_gallery_item_text);
            holder.headView = view.findViewById(R.id.id_node_item_layout);
            return holder;
        }

        /**
         * Binds the head from list index 0 and tags it with the head id, so its taps go through
         * onClick. It then points the nested view at this group, creating an inner adapter the
         * first time and reusing the existing one through SetList after that. A fresh layout
         * manager with that adapter's span lookup is set on every bind.
         */
        private void setupnode(int index, DoubleSelectViewHolder viewHolder) {
            GLinearRecyclerView rview;

            List<GSelectScrollViewNode> list = maps.get(index);

            DoubleLinearRecyclerViewAdapter linearadapter;

            GSelectScrollViewNode snode = list.get(0);

            View view = viewHolder.headView;

            String picname = snode.GetPicName();
            String name = snode.GetName();
            Integer imagerec = BitmapUtil.getDrawableByPicname(picname, context);
            view.setTag(snode.Getentity().getId());
            viewHolder.hTxt.setCompoundDrawablesWithIntrinsicBounds(
                    0, imagerec, 0, 0);

            viewHolder.hTxt.setText(name);
            viewHolder.hTxt.setVisibility(View.VISIBLE);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            rview = viewHolder.linearview;

            if (rview.getAdapter() == null) {
                linearadapter = new DoubleLinearRecyclerViewAdapter(context, list, stHelper);
                rview.setAdapter(linearadapter);
            } else {
                linearadapter = (DoubleLinearRecyclerViewAdapter) rview.getAdapter();
                linearadapter.SetList(list);
            }
            rview.setLayoutManager(createLayoutManager(linearadapter.getSpanSizeLookup()));
        }

        protected GridLayoutManager createLayoutManager(GridLayoutManager.SpanSizeLookup mdoSpanSizeLookup) {
            // Two-span grid laid out horizontally in reverse order.
            GridLayoutManager lm = new GridLayoutManager(context, 2);
            lm.setReverseLayout(true);
            lm.setOrientation(RecyclerView.HORIZONTAL);

            lm.setSpanSizeLookup(mdoSpanSizeLookup);
            return lm;
        }

        /**
         * Inserts before the trailing add placeholder of group position; there is no notification
         * here, because DoubleSelectTypeHelper notifies the inner adapter itself.
         */
        public void add(GSelectScrollViewNode item, int position) {
            List<GSelectScrollViewNode> list = maps.get(position);
            int index = list.size() - 1;
            list.add(index, item);
        }

        /**
         * Removes by identity from group index; notifying is also left to the caller.
         */
        public void remove(GSelectScrollViewNode item, int index) {
            List<GSelectScrollViewNode> list = maps.get(index);
            int position = list.indexOf(item);
            list.remove(position);
        }

    }


    // 界面类型的滑动控件，兼容一级
    // 区划分子类，实现构造函数，并设置layoutmanager
    private class SingleSelectTypeHelper extends SelectTypeHelper {
        private GridLayoutManager layoutManager;
        /**
         * Flat node list in entity order, handed to the adapter by reference.
         */
        private List<GSelectScrollViewNode> maps;

        public SingleSelectTypeHelper(Context context) {
            super(context);
            this.maps = new ArrayList<GSelectScrollViewNode>();
        }

        @Override
        public void Init(List<BaseObject> objects, GSelectObjRecyclerView recyclerView) {
            super.Init(objects, recyclerView);

            // The nodes must exist, and sv must be set by super.Init, before the adapter is built
            // on maps.
            ObjToNode(objects);

            layoutManager = createLayoutManager();
            recyclerView.setLayoutManager(layoutManager);

            rvAdapter = new SingleSelectRecyclerViewAdapter(context, maps, this);
            recyclerView.setAdapter(rvAdapter);
            recyclerView.getItemAnimator().setSupportsChangeAnimations(true);

            onRecyclerViewInit(recyclerView);
        }

        /**
         * Wraps each object into a node and indexes it by entity id, then loads use-count records
         * and copies each matching count onto its node; records whose link id matches no node are
         * ignored. objects must not be empty, because its first element is given to the record. A
         * record with count 150 turns on needAdapteColor, since 150 > 100.
         */
        @Override
        public void ObjToNode(List<BaseObject> objects) {
            SparseArray<GSelectScrollViewNode> nodes = new SparseArray<GSelectScrollViewNode>();
            for (BaseObject b : objects) {
                GSelectScrollViewNode snode = (GSelectScrollViewNode) sv.nodeFactoryable.CreateObj(b);
                maps.add(snode);

                nodes.put(b.getId(), snode);
            }

            UseCountRecord userecord = new UseCountRecord(context);
            userecord.setObject(objects.get(0));

            // 获取记录数据.
            List<BaseObject> records = userecord.loadAll();

            GSelectScrollViewNode snode;
            for (BaseObject b : records) {
                UseCountRecord linkrecord = (UseCountRecord) b;
                snode = nodes.get(linkrecord.getLinkId());
                if (snode != null) {
                    snode.SetLinkEntity(b);
                    snode.SetUseCount(linkrecord.getUseCount());

                    if (linkrecord.getUseCount() > GSelectScrollViewNode.MINEnableColorModeCount)
                        needAdapteColor = true;
                }
            }
        }

        protected GridLayoutManager createLayoutManager() {
            // Three-column grid in reverse layout.
            GridLayoutManager lm = new GridLayoutManager(context, 3);
            lm.setReverseLayout(true);
            return lm;
        }

        protected void onRecyclerViewInit(RecyclerView recyclerView) {
            // Forces right-to-left direction, after the adapter has been set.
            ViewCompat.setLayoutDirection(recyclerView, ViewCompat.LAYOUT_DIRECTION_RTL);
        }

        @Override
        public void AddOneNode(BaseObject object, String title) {
            // Builds the node through the factory and inserts it at the front of the shared list.
            GSelectScrollViewNode snode = (GSelectScrollViewNode) sv.nodeFactoryable.CreateObj(object);
            ((SingleSelectRecyclerViewAdapter) rvAdapter).add(snode, 0);
        }

        @Override
        public void EditOneNode(BaseObject object, String title) {
            // Matches by entity id, so the passed object may be a different instance of the same
            // entity.
            GSelectScrollViewNode findnode = null;
            for (GSelectScrollViewNode ssnode : maps) {
                if (ssnode.Getentity().getId().equals(object.getId())) {
                    findnode = ssnode;
                    break;
                }
            }

            if (findnode != null) {
                ((SingleSelectRecyclerViewAdapter) rvAdapter).edit(findnode, title);
            }
        }

        @Override
        public void DelOneNode(BaseObject object) {
            GSelectScrollViewNode findnode = null;
            for (GSelectScrollViewNode ssnode : maps) {
                if (ssnode.Getentity().getId().equals(object.getId())) {
                    findnode = ssnode;
                    break;
                }
            }
            if (findnode != null) {
                ((SingleSelectRecyclerViewAdapter) rvAdapter).remove(findnode);
            }
        }

        @Override
        public void CancelNode() {
            ((SingleSelectRecyclerViewAdapter) rvAdapter).CancelNode();
        }
    }

    // 界面类型的滑动控件，兼容二级
    private class DoubleSelectTypeHelper extends SelectTypeHelper {
        /**
         * One list per level-1 object, in input order.
         */
        private List<List<GSelectScrollViewNode>> maps;
        public LinearLayoutManager layoutManager;

        public DoubleSelectTypeHelper(Context context) {
            super(context);
            this.maps = new ArrayList<List<GSelectScrollViewNode>>();
        }

        @Override
        public void Init(List<BaseObject> objects, GSelectObjRecyclerView recyclerView) {
            super.Init(objects, recyclerView);

            ObjToNode(objects);

            layoutManager = createLayoutManager();
            recyclerView.setLayoutManager(layoutManager);

            rvAdapter = new DoubleSelectRecyclerViewAdapter(context, maps, this);
            recyclerView.setAdapter(rvAdapter);
            recyclerView.getItemAnimator().setSupportsChangeAnimations(true);

            onRecyclerViewInit(recyclerView);
        }

        /**
         * Level-0 objects are dropped, a level-1 object opens a new group keyed by its id, and any
         * deeper object joins the group of its parent id. A parent must therefore be level 1 and
         * come before its children in objects. Use counts are then attached as in the single
         * helper but without colour mode, and each group gets a trailing add placeholder.
         */
        @Override
        public void ObjToNode(List<BaseObject> objects) {
            SparseArray<List<GSelectScrollViewNode>> hashMap = new SparseArray<List<GSelectScrollViewNode>>();
            SparseArray<GSelectScrollViewNode> nodes = new SparseArray<GSelectScrollViewNode>();
            List<GSelectScrollViewNode> mapnodes;
            for (BaseObject b : objects) {
                GSelectScrollViewNode snode = (GSelectScrollViewNode) sv.nodeFactoryable.CreateObj(b);
                if (snode.GetLevel() == 0)
                    continue;
                else if (snode.GetLevel() == 1) {
                    mapnodes = new ArrayList<GSelectScrollViewNode>();
                    mapnodes.add(snode);
                    maps.add(mapnodes);
                    hashMap.put(b.getId(), mapnodes);
                } else {
                    int ip = ((Subject) b).getParId();
                    mapnodes = hashMap.get(ip);
                    mapnodes.add(snode);
                }
                nodes.put(b.getId(), snode);
            }

            UseCountRecord userecord = new UseCountRecord(context);
            userecord.setObject(objects.get(0));

            // 获取记录数据.
            List<BaseObject> records = userecord.loadAll();

            GSelectScrollViewNode snode;
            for (BaseObject b : records) {
                UseCountRecord linkrecord = (UseCountRecord) b;
                snode = nodes.get(linkrecord.getLinkId());
                if (snode != null) {
                    snode.SetLinkEntity(b);
                    snode.SetUseCount(linkrecord.getUseCount());
                }
            }

            // Each placeholder takes its group head's id; a group headed by id 12 gets a
            // placeholder with id 12, bound with tag -12, so tapping it asks the host to add under
            // 12.
            for (List<GSelectScrollViewNode> list : maps) {
                snode = list.get(0);

                GSelectScrollViewNode addnode = (GSelectScrollViewNode) sv.nodeFactoryable.CreateObj(context);
                list.add(addnode);
                addnode.Getentity().setId(snode.Getentity().getId());
            }
        }

        protected LinearLayoutManager createLayoutManager() {
            // Vertical list in reverse layout, one row per group.
            LinearLayoutManager lm = new LinearLayoutManager(context);
            lm.setReverseLayout(true);
            return lm;
        }

        protected void onRecyclerViewInit(RecyclerView recyclerView) {
            // Uses the locale's direction, unlike the single layout's forced right-to-left.
            ViewCompat.setLayoutDirection(recyclerView, ViewCompat.LAYOUT_DIRECTION_LOCALE);
        }

        @Override
        public void AddOneNode(BaseObject object, String title) {
            // Finds the group whose head id equals the new node's parent id, inserts the node
            // before that group's add placeholder, and notifies the current adapter. That adapter
            // must be this group's inner one, as set when its add placeholder was tapped. For
            // [head, a, b, add] of size 4, the node lands at index 3 and position 4-2 = 2 is
            // notified, which is its adapter position after the head offset.
            GSelectScrollViewNode snode = (GSelectScrollViewNode) sv.nodeFactoryable.CreateObj(object);

            Integer lastindex;
            Integer i = 0;
            int pid = snode.GetParid();

            lastindex = 0;
            for (List<GSelectScrollViewNode> list : maps) {
                GSelectScrollViewNode subsnode = list.get(0);
                if (subsnode.Getentity().getId().equals(pid)) {
                    lastindex = list.size();
                    ((DoubleSelectRecyclerViewAdapter) rvAdapter).add(snode, i);

                    DoubleLinearRecyclerViewAdapter dadapter = (DoubleLinearRecyclerViewAdapter) sv.GetCurrAdapter();

                    dadapter.notifyItemInserted(lastindex - 2);
                    break;
                }
                i++;
            }
        }

        @Override
        public void EditOneNode(BaseObject object, String title) {
            // This node is built only to supply the parent id and entity id used in the search.
            GSelectScrollViewNode snode = (GSelectScrollViewNode) sv.nodeFactoryable.CreateObj(object);

            Integer lastindex;
            Integer i = 0;
            int pid = snode.GetParid();
            GSelectScrollViewNode findnode = null;
            // lastindex ends as the matched node's list index, so its inner adapter position is
            // lastindex-1; the current adapter is the one that took the long press on this node.
            for (List<GSelectScrollViewNode> list : maps) {
                GSelectScrollViewNode subsnode = list.get(0);
                if (subsnode.Getentity().getId().equals(pid)) {
                    lastindex = 0;
                    for (GSelectScrollViewNode sssnode : list) {
                        if (sssnode.Getentity().getId().equals(snode.Getentity().getId())) {
                            findnode = sssnode;
                            break;
                        }
                        lastindex++;
                    }

                    if (findnode != null) {
                        findnode.SetName(title);
                        DoubleLinearRecyclerViewAdapter dadapter = (DoubleLinearRecyclerViewAdapter) sv.GetCurrAdapter();
                        dadapter.notifyItemChanged(lastindex - 1);
                    }
                    break;
                }
                i++;
            }
        }

        @Override
        public void DelOneNode(BaseObject object) {
            // As in EditOneNode, but the node is removed from its group before position
            // lastindex-1 is notified; removing index 2 of [head, a, b, add] notifies position 1.
            GSelectScrollViewNode snode = (GSelectScrollViewNode) sv.nodeFactoryable.CreateObj(object);

            Integer lastindex;
            Integer i = 0;
            int pid = snode.GetParid();
            GSelectScrollViewNode findnode = null;
            for (List<GSelectScrollViewNode> list : maps) {
                GSelectScrollViewNode subsnode = list.get(0);
                if (subsnode.Getentity().getId().equals(pid)) {

                    lastindex = 0;
                    for (GSelectScrollViewNode sssnode : list) {
                        if (sssnode.Getentity().getId().equals(snode.Getentity().getId())) {
                            findnode = sssnode;
                            break;
                        }
                        lastindex++;
                    }

                    if (findnode != null) {
                        ((DoubleSelectRecyclerViewAdapter) rvAdapter).remove(findnode, i);
                        DoubleLinearRecyclerViewAdapter dadapter = (DoubleLinearRecyclerViewAdapter) sv.GetCurrAdapter();
                        dadapter.notifyItemRemoved(lastindex - 1);
                    }
                    break;
                }
                i++;
            }
        }

        @Override
        public void CancelNode() {
            // Goes to the adapter last recorded through SetCurrAdapter.
            sv.GetCurrAdapter().CancelNode();
        }
    }

    /**
     * Constructor used for layout inflation; it keeps the context for the helpers and adapters.
     */
    public GSelectObjRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // 初始化，objects 显示的列表内容，type 控件显示的类型，
    // ScreenSelectable 界面类的扩展接口，可以直接是界面类的本身
    public void Init(List<BaseObject> objects, int type, ScreenSelectable actable) {
        // The host is stored before the helper's Init so that adapters created there can reach it
        // through sv.able.
        this.able = actable;
        selectType = type;
        if (selectType == 1)
            selecthelper = new SingleSelectTypeHelper(context);
        else
            selecthelper = new DoubleSelectTypeHelper(context);
        selecthelper.Init(objects, this);
    }

    public void SetNodeable(Factoryable nodefactory) {
        this.nodeFactoryable = nodefactory;
    }

    public void SetCurrAdapter(SelectRecyclerViewAdapter currAdapter) {
        this.currAdapter = currAdapter;
    }

    public SelectRecyclerViewAdapter GetCurrAdapter() {
        return currAdapter;
    }

    public void AddOneNode(BaseObject object, int type, String title) {
        // type is not used; the helper chosen in Init decides how the node is placed.
        selecthelper.AddOneNode(object, title);
    }

    public void EditOneNode(BaseObject object, int type, String title) {
        selecthelper.EditOneNode(object, title);
        // Clears the long-press selection after the rename, which hides the delete icon.
        CancelNode();
    }

    public void DelOneNode(BaseObject object, int type) {
        selecthelper.DelOneNode(object);
    }

    public void CancelNode() {
        selecthelper.CancelNode();
    }

    public boolean isEnableLignthing() {
        return enableLignthing;
    }

    /**
     * Read by onClick when a plain node is tapped.
     */
    public void setEnableLignthing(boolean enableLignthing) {
        this.enableLignthing = enableLignthing;
    }
}
