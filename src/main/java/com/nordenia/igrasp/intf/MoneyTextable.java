package com.nordenia.igrasp.intf;

/// <summary>
/// T接口
/// </summary>
public interface MoneyTextable {

    /// <summary>
    /// 插入
    /// </summary>
    void editInsert(CharSequence value);

    /// <summary>
    /// 初始值
    /// </summary>
    double getInitValue();

    /// <summary>
    /// 取长度
    /// </summary>
    int length();

    /// <summary>
    /// 取字符串形式的值
    /// </summary>
    String getStrValue();

    /// <summary>
    /// 删除一个字符
    /// </summary>
    void deleteOne();

    /// <summary>
    /// 清空
    /// </summary>
    void clear();
}
