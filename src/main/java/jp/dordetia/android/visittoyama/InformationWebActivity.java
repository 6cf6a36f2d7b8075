/*
 * Shows one web page under a title bar, with both taken from the launching Intent's "title" and
 * "url" extras. A WebViewClient shows the window's indeterminate progress spinner when a page
 * starts loading and hides it when the page finishes. The close button ends the activity.
 */
package jp.dordetia.android.visittoyama;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.dordetia.android.visittoyama.util.UrlGenerator;

/**
 * インフォメーションのWebページを表示するActivityです.<br>
 * 呼び出し元から"title"と"url"を受け取り、タイトルとページを表示します.
 */
public class InformationWebActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * アクティビティ起動時の処理を定義します.
	 * @param savedInstanceState savedInstanceState
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform throws;
		// without it the progress calls in the client below would show nothing.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.information_web);

		((ImageButton) findViewById(R.id.informationWebBtnClose)).setOnClickListener(this);
		((TextView) findViewById(R.id.informationWebTxtTitle)).setText(getIntent().getStringExtra("title"));

		WebView webView = (WebView) findViewById(R.id.informationWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// The user agent sent for every request from this view is replaced with the string
		// UrlGenerator supplies.
		webView.getSettings().setUserAgentString(UrlGenerator.getUserAgent());
		// ガイドブックの旅行情報は外部ストレージのファイルを表示する
		webView.getSettings().setAllowFileAccess(true);
		// Setting any WebViewClient keeps link navigation inside this WebView instead of handing
		// it to an external browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				setProgressBarIndeterminateVisibility(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setProgressBarIndeterminateVisibility(false);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		// The activity is registered only as the close button's listener, but the id check keeps
		// other views from closing it.
		if (v.getId() == R.id.informationWebBtnClose) {
			finish();
		}
	}
}
