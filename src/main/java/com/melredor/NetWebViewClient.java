/*
 * Returning true after loadUrl tells the WebView that the client has handled the navigation
 * itself.
 */
package com.melredor;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 链接在当前 WebView 中打开
 */
public class NetWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
