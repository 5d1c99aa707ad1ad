/*
 * Holds one ad's status, title, image URL, image link and countdown as strings.
 */
package com.xq.zysmb.util;

public class AdInfo {
    /**
     * status : 1
     * adtitle : 头条广告测试
     * countdown : 3
     */

    public String status;
    public String adtitle;
    public String imgurl;
    public String imglink;
    public String countdown;
}
