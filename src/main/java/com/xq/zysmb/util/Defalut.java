package com.xq.zysmb.util;

/**
 * These fields are the same as in Copy and hold a default share config.
 */
class Defalut {
    /**
     * shareType : 0
     * text : 我有货，你有钱
     * title : 分享圆梦
     */

    public int shareType;
    public String text;
    public String title;
    public String url;
    public String pic;
}
