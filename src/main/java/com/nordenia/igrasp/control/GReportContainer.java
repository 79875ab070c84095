/*
 * Provides the card frame shared by the report views: a title bar, a content frame that subclasses
 * fill through addContentView, and a close icon. Tapping the title shows the subclass's
 * getDescription text as a toast. Tapping close shrinks the card to zero height with a
 * ResizeAnimation. When that ends, the registered IcloseReport listener is told which view type
 * closed, and a toast says the report was closed. Both toasts cast the context to Activity, so the
 * card must be created with an Activity context.
 */
package com.nordenia.igrasp.control;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.main.R;

/**
 * 报表显示容器，提供自动生成标题和关闭按钮
 *
 */
public class GReportContainer extends CardView implements View.OnClickListener {
    protected TextView tvGreportTitle;
    protected FrameLayout flGreportContent;
    protected ImageView ivGreportClose;
    /**
     * Optional; when it is null, closing still animates and shows the toast.
     */
    private IcloseReport onCloseReportListener;
    /**
     * Pixels per dp, used to turn the card margin into pixels.
     */
    private float density;//屏幕密度
    /**
     * 关闭报表事件，控制容器在关闭报表是转到哪里
     */
    public interface IcloseReport {
        /**
         * 得到当前页面类型
         *
         * @return 页面类型
         */
        GConst.GGraspViewType getViewType();

        /**
         * 关闭报表事件
         */
        void onCloseReport(GConst.GGraspViewType viewType);

    }

    /**
     * 设置标题
     *
     * @param title 标题文本
     */
    public void setTitle(String title) {
        // Works only after the constructor has inflated the layout; subclasses call it after super
        // returns.
        this.tvGreportTitle.setText(title);
    }

    /**
     * 得到标题
     *
     * @return 标题
     */
    public String getTitle() {
        return this.tvGreportTitle.getText().toString();
    }


    /**
     * Inflates with attachToRoot true, so the title, content and close views become children of
     * this card and findViewById on it finds them.
     */
    public GReportContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_greportcontainer, this, true);
        //配色
        setCardBackgroundColor(getContext().getResources().getColor(R.color.man_primary_color_inverse));
        setUseCompatPadding(true); //添加系统 padding
        flGreportContent = (FrameLayout) findViewById(R.id.flGreportContent);//Content
        tvGreportTitle = (TextView) findViewById(R.id.tvGreportTitle);//Title
        ivGreportClose = (ImageView) findViewById(R.id.ivGreportClose);//Close
        tvGreportTitle.setOnClickListener(this);//添加标题栏控制事件，控制显示描述
        iniViewEvent();
        density = context.getResources().getDisplayMetrics().density;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The margin is 16 dp in pixels, truncated: density 1.5 gives 24 and density 2 gives 32.
        // The left, right and bottom sides get it, and the top margin stays 0.
        int margin = (int) (16 * this.density);
        lp.setMargins(margin, 0, margin, margin);
        setLayoutParams(lp);
    }

    /**
     * 初始化事件
     */
    private void iniViewEvent() {
        // On close, the click saves the current height, then animates from the current width and
        // height to the same width and zero height. iniViewEvent runs during construction, before
        // any measure pass, so its final setOrignHeight call stores 0 until a click replaces it.
        ivGreportClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //缓存原高度
                setOrignHeight(getHeight());
                //创建动画
                ResizeAnimation resizeAnimation = new ResizeAnimation(GReportContainer.this,
                        GReportContainer.this.getWidth(), GReportContainer.this.getHeight(), GReportContainer.this.getWidth(), 0);
                resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The listener is called only after the card has collapsed; its own
                        // getViewType supplies the argument.
                        if (onCloseReportListener != null) {
                            onCloseReportListener.onCloseReport(onCloseReportListener.getViewType());
                        }
                        GToast.showMessage((Activity) getContext(), "报表已关闭\n您可以在功能中心再次打开此报表",
                                GToast.GMessageType.WARNING);
                    }
                });
                //启动动画
                startAnimation(resizeAnimation);

            }
        });
        //缓存原高度
        setOrignHeight(getMeasuredHeight());
    }

    /**
     * 向报表添加视图内容
     *
     * @param view 视图内容
     */
    public void addContentView(View view) {
        flGreportContent.addView(view);
    }

    /**
     * 得到报表关闭的监听控制事件
     *
     * @return 监听控制事件
     */
    public IcloseReport getOnCloseReportListener() {
        return onCloseReportListener;
    }

    /**
     * 设置报表监听控制事件
     *
     * @param onCloseReportListener
     */
    public void setOnCloseReportListener(IcloseReport onCloseReportListener) {
        this.onCloseReportListener = onCloseReportListener;
    }

    /**
     * 控件原始高度
     *
     * @return 原始高度
     */
    public int getOrignHeight() {
        // Height saved by the last close click, or the value stored during construction if close
        // has not been clicked.
        return orignHeight;
    }

    /**
     * 设置原始高度
     *
     * @param orignHeight 原始高度
     */
    public void setOrignHeight(int orignHeight) {
        this.orignHeight = orignHeight;
    }


    //原始高度
    private int orignHeight;

    @Override
    public void onClick(View v) {
        // Only the title is registered with this listener; the description toast is shown with
        // 4500 as its display time.
        if (v.getId() == R.id.tvGreportTitle) {
            //这是这个报表的描述
            GToast.showMessage((Activity)getContext(),getDescription(), GToast.GMessageType.WARNING,4500);
        }
    }

    /**
     * 得到报表描述，子项重写
     * @return 报表描述
     */
    protected String getDescription(){
        // Empty default, so a card that does not override this shows an empty description toast.
        return "";
    }
}
