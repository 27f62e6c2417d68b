/*
 * Shows a web page whose address and header text come from the launching intent's "url" and
 * "title" extras. JavaScript is enabled and a JavaBind object is exposed to the page, so page
 * script can ask for a link to open in another app. That request moves to the UI thread, and if no
 * app can take it, the page's webViewErr function gets the link back.
 */
package com.melredor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;

import org.json.JSONObject;

public class NetMessageActivity extends MLBaseActivity {

	private Button cancelButton;
	private TextView titleTextView;
	WebView webView;

	// 用外部应用打开链接，失败时通知网页
	private void openUrlExternally(String url) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			// JSONObject.quote turns the url into a quoted, escaped string literal, so the page
			// receives it as one argument even if it holds quotes or backslashes.
			webView.loadUrl("javascript:webViewErr(" + JSONObject.quote(url) + ")");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {// 在WebView中使用js
		super.onCreate(savedInstanceState);

		// Layout and view ids are looked up by name against MLSDK's context, so MLSDK must already
		// hold a context when this activity starts.
		setContentView(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),"R.layout.activity_net"));
		webView = (WebView) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),
				"R.id.net_webview"));
		titleTextView = (TextView)findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),
				"R.id.ml_pay_title_tips"));
		cancelButton = (Button)findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),
				"R.id.ml_btn_pay_cancel"));

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);// 隐藏缩放控制按钮
		settings.setSupportZoom(false);// 不支持缩放

		webView.addJavascriptInterface(new JavaBind(), "JavaBind");// addJavascriptInterface，用于让Javascript访问Java的根据
		webView.setWebViewClient(new NetWebViewClient());// 重写WebViewClient
															// 会调用当前webview进行加载处理
		webView.setWebChromeClient(new WebChromeClient());// 使网页支持JS弹框

		String url = getIntent().getStringExtra("url");
		String titString = getIntent().getStringExtra("title");
		if (titString == null || titString == "") {
			titString = "";
		}
		titleTextView.setText(titString);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		// A missing or empty url leaves the WebView blank.
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}
	}

	public class JavaBind {
		@JavascriptInterface
		public void openUrl(final String url) {
			// Page script calls this on a WebView worker thread; the work is posted to the UI
			// thread because the failure path calls webView.loadUrl.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openUrlExternally(url);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
	
}
