/*
 * Shows a web page given by the "uri" intent extra and keeps every other navigation inside the
 * same WebView. It watches for two custom-scheme URLs, and on either one it may open the indoor
 * map in event mode and may send an unlock broadcast, depending on the boolean extras "event" and
 * "lock". It then closes.
 */
package cn.mm.hkstp.hkstp;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.IndoorMapActivity;

import milatro.core.ZBaseActivity;

public class QWebViewActivity extends ZBaseActivity {

    private Activity mActivity;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_q_web_view);
        // The on-screen back image behaves like the system back key.
        initBackView();
        initWebView();
    }

    private void initBackView() {
        findViewById(R.id.iv_q_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initWebView() {
        String uri = getIntent().getStringExtra("uri");
        mWebView = (WebView) this.findViewById(R.id.q_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page is laid out at its own viewport width and then zoomed out to fit the screen.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.loadUrl(uri);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.toUpperCase().contains("HKSTP://QuestionNaireFinished".toUpperCase())) {
                    // "event" and "lock" are checked independently, so both actions can run before
                    // finish.
                    if (getIntent().hasExtra("event") && getIntent().getBooleanExtra("event", false)) {
                        Intent intent = new Intent(mActivity, IndoorMapActivity.class);
                        intent.putExtra("START_FLAG", "EVENT");
                        startActivity(intent);
                    }
                    if (getIntent().hasExtra("lock") && getIntent().getBooleanExtra("lock", false)) {
                        // Sent as a broadcast to whichever receiver registers this action, with
                        // the device identified by the "macAddress" extra.
                        Intent intent = new Intent("cn.mm.bluetooth.le.UNLOCK");
                        intent.putExtra("macAddress", "20:91:48:4D:D0:EE");
                        sendBroadcast(intent);
                    }
                    finish();
                } else if (url.toUpperCase().contains("HKSTP://QuestionNaireClosed".toUpperCase())) {
                    if (getIntent().hasExtra("event") && getIntent().getBooleanExtra("event", false)) {
                        Intent intent = new Intent(mActivity, IndoorMapActivity.class);
                        intent.putExtra("START_FLAG", "EVENT");
                        startActivity(intent);
                    }
                    if (getIntent().hasExtra("lock") && getIntent().getBooleanExtra("lock", false)) {
                        Intent intent = new Intent("cn.mm.bluetooth.le.UNLOCK");
                        intent.putExtra("macAddress", "20:91:48:4D:D0:EE");
                        sendBroadcast(intent);
                    }
                    finish();
                } else {
                    // Reloads any other URL in this WebView. Returning true tells the WebView not
                    // to handle the URL itself.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Defers to the default behaviour.
                super.onLoadResource(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            }
        });
    }
}
