package com.nordenia.igrasp.intf;

/**
 * 需要执行控制插件的时候实现此接口
 */
public interface PluginControlable {
}
