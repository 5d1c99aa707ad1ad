/*
 * Plain holder for a user profile: nickname, ids, avatar URL, location, and sex as an integer.
 */
package com.xq.zysmb;

public class UserInfo {
    public String nickname;
    public String openid;
    public String headimgurl;
    public String province;
    public String city;
    public String country;
    public int sex;
    public String unionid;
}
