package com.nordenia.igrasp.intf;

/**
 * 插件管理器使用,每个插件实现以下接口
 */
public interface Pluginable {
    /**
     * 插件引入view
     */

    void init(Viewable viewable);

    /**
     * 初始化插件的名称
     */
    String PluginName();

    /**
     * 插件可能需要刷新被引用的view
     */
    void DoRunPlugin(String strName, String strPara);

    /**
     * 一些其它的预留接口
     */
    String GetInfo(String strName, String strPara);

    /**
     * 关联到那些Activity中
     */
    Boolean ActivityUse(String AppActivityName);
}
