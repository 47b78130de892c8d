package com.lanrenia.welfareh5sdk.data.http;

/**
 * 设备检测结果：type "0" 正常，"1" 模拟器，"2" 已封禁
 */
public class PublicBean {
    public String type;
    public String device_num;
}
