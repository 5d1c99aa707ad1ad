/*
 * Shows a web page from the intent's "url" extra, uses the "title" extra as the heading when
 * given, and hides the user button.
 */
package com.xq.zysmb;

import android.os.Bundle;

import com.xq.zysmb.util.TagUtil;

public class NewPageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationBarColor(this);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        if (title!=null) titleView.setTitle(title);
        titleView.hiddenUserBtn(true);
        TagUtil.TagDebug("new url="+url);
        if (url!=null){
            // Any url without "http" in it is treated as a site path and gets the site host
            // prefixed.
            if(!url.contains("http")){
                url="https://m.mobile-site.example"+url;
            }
            loadUrl(url);
        }
    }
}
