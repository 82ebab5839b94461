/*
 * A WebView subclass that adds nothing but the (Context, AttributeSet) constructor, which layout
 * inflation calls.
 */
package cc.norsavio.sheetlib.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 表格编辑器的 WebView 基类
 */
public class WebViewBase extends WebView {
    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
