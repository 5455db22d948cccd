/*
 * One channel as DOMPersonService fills it. Every field starts as the empty string, not null.
 */
package com.garvinix.fishertv.model;

/**
 * 电视频道
 */
public class TVModel {
    public String name = "";
    public String addr = "";
    public String chanelKey = "";
    public String icon = "";
    public String shengfen = "";
    public String pinyin = "";
    public String pinyinFirst = "";
}
