package com.xq.zysmb.util;

/**
 * These fields mirror the share JSON, with shareType as an int.
 */
class Copy {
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
