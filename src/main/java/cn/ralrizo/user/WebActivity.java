/*
 * Loads the page named by the "url" extra in an embedded WebView, under a header whose text comes
 * from the "title" extra. The back button walks the WebView's own history first and closes the
 * activity only when no earlier page remains.
 */
package cn.ralrizo.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.base.YueChaBaseActivity;

/**
 * 网页：显示"url"的页面，标题为"title"
 */
public class WebActivity extends YueChaBaseActivity {
    ImageView back;
    TextView title;
    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.web_view);
        setView();
    }

    @Override
    protected void setView() {
        // Without a title extra the header keeps the text the layout gives it.
        if (getIntent().getStringExtra("title") != null) {
            title.setText(getIntent().getStringExtra("title"));
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, after opening page A and following links to B and C, the first tap
                // returns to B, the second to A, and the third finishes.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
