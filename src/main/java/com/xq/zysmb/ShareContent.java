/*
 * Plain holder for share fields; each string starts empty rather than null.
 */
package com.xq.zysmb;

public class ShareContent {
    public String image_url = "";
    public String text = "";
    public String title = "";
    public String url = "";
    public String big_image = "";
}
