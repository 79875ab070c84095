package com.nordenia.igrasp.intf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/// <summary>
/// view接口为插件提供通用的数据和方法取值。
/// </summary>
public interface Viewable {
    public static int TYPE_Act = 0;
    public static int TYPE_View = 1;
    public static int TYPE_ActFragment = 2;

    /// <summary>
    /// 需要一个ui线程提示含义
    /// </summary>
    void ShowToast(String str);

    String ableFlag();

    Context getContext();

    /// <summary>
    /// 界面对应的View
    /// </summary>
    View getView();

    /// <summary>
    /// 界面对应的Activity
    /// </summary>
    Activity getAct();

    /// <summary>
    /// 界面的类型
    /// </summary>
    int typeFlag();


}
