/*
 * Reports any WebView child as able to scroll, so the pager leaves horizontal drags over a web
 * page to that page instead of switching pages.
 */
package com.bellenor.cd.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

public class WebViewPager extends ViewPager {

    public WebViewPager(Context context) { super(context); }
    public WebViewPager(Context context, AttributeSet attrs) { super(context, attrs); }
    
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) { 
            return (v instanceof WebView) ? true : super.canScroll(v, checkV, dx, x, y);
    }

}
