/*
 * Contract for the built-in report charts: build the layout, reload the data, and report which
 * chart view type the chart is.
 */
package com.nordenia.igrasp.intf;

import com.nordenia.igrasp.common.GConst;

/**
 * 所有内置统计图表需要实现的接口
 */
public interface IGraspReportView {
    /**
     * 刷新数据
     */
    void refreshData();

    /**
     * 初始化布局
     */
    void initView();

    GConst.GGraspViewType getViewType();
}
