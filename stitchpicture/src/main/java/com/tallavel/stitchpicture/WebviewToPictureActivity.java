/*
 * Loads the URL passed in the "WEBPATH" extra into a WebView that stays hidden behind a progress
 * dialog until the page finishes. On the save button it renders the page to a picture through
 * ContentToPictureUtils and then opens HomeActivity. On Lollipop and later, checkSdkVersion must
 * run before setContentView creates the WebView, because whole-document drawing has to be enabled
 * before any WebView exists so the render covers the full page and not just the visible part.
 */
package com.tallavel.stitchpicture;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.tallavel.stitchpicture.utils.ContentToPictureUtils;

public class WebviewToPictureActivity extends GHBaseActivity implements View.OnClickListener{
   private WebView mWebView;
    private ProgressDialog mProgressDialog;
    private Button testBtn;
    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and cached for later calls.
        if (bannerViewContainer == null) {
            bannerViewContainer = findViewById(R.id.banner_view_container);
        }
        return bannerViewContainer;
    }

    private ViewGroup bannerViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkSdkVersion();
        setContentView(R.layout.activity_webview_to_picture);

        String path = getIntent().getStringExtra("WEBPATH");
        mWebView = findViewById(R.id.webView);
        // The drawing cache is enabled so the view's drawing can be captured when the page is
        // rendered.
        mWebView.setDrawingCacheEnabled(true);
        mProgressDialog = new ProgressDialog(this);
        mWebView.loadUrl(path);
        // Kept hidden until onPageFinished, so the user sees the progress dialog instead of a
        // half-loaded page.
        mWebView.setVisibility(View.GONE);
        mProgressDialog.show();//显示进度

        //设置Web视图
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load in this same WebView, and returning true stops the system from
                // handling the navigation.
                mWebView.loadUrl(url);//加载新的Url
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Shows the page and dismisses the progress dialog once loading ends.
                mWebView.setVisibility(View.VISIBLE);
                mProgressDialog.dismiss();//隐藏进度
                super.onPageFinished(view, url);
            }
        });

        testBtn = findViewById(R.id.testBtn);
        testBtn.setOnClickListener(this);
    }

    /**
     * 校验版本设备
     * 确定版本
     */
    private void checkSdkVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.testBtn:
                // Renders the page, confirms the save, then opens HomeActivity; this activity is
                // not finished.
                ContentToPictureUtils.webviewContent2Png(this,mWebView);
                Toast.makeText(this, getString(R.string.sved_to_album), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this,HomeActivity.class);
                startActivity(intent);
                break;
            default:
                break;

        }
    }
}
