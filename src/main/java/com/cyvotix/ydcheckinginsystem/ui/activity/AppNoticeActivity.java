/*
 * Shows a notice page for the logged-in user in a WebView and controls when the user may leave.
 * The flag from the intent decides the back key: 2 asks for confirmation, 0 leaves at once, and
 * any other value keeps the user on the page, while 1 also disables the return button. When the
 * page reaches the success URL the flag becomes 0 so the user may leave; the failure URL shows a
 * message and reloads the notice. A toolbar refresh button reloads the notice too.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.DialogInterface;
import com.cyvotix.ydcheckinginsystem.util.UrlPath;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.application.MyApplication;
import com.cyvotix.ydcheckinginsystem.util.AppUtil;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_app_notice)
public class AppNoticeActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.webViewPb)
    private ProgressBar webViewPb;
    /**
     * Values seen here: 0 lets the user leave, 1 locks the page, 2 asks before leaving.
     */
    private int flag;//页面状态标记，由上级页面传入
    private String ReseID;//公告ID
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply an int "flag" and a string "ReseID"; a missing flag reads as 0.
        flag=getIntent().getExtras().getInt("flag");
        ReseID=getIntent().getExtras().getString("ReseID");
        if(flag==1){
            setReturnBtnEnabled(false);
        }
        setTitle("公告");
        setToolsTvText("刷新");
        setToolsTvOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNoticeUrl();
                // The refresh button is hidden during the reload; a finished page or a load error
                // brings it back.
                setToolsTvEnabled(false);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        loadNoticeUrl();
        // Every link opens inside this WebView, so the page's own navigation is watched by
        // onPageFinished.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                setToolsTvEnabled(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setToolsTvEnabled(true);
                // URLs are matched exactly, so query parameters or a different host make the match
                // fail.
                if(UrlPath.RESE_SUCCESS_URL.equals(url)){
                    flag=0;
                    setReturnBtnEnabled(true);
                }else if(UrlPath.RESE_FAIL_URL.equals(url)){
                    toast("提交失败，请重新提交！");
                    // Reloads the notice for the same user and notice ID so the form can be sent
                    // again.
                    loadNoticeUrl();
                }
                LogUtil.i("网页加载完成！");
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown and updated while a page loads and hidden only when progress
                // reaches 100.
                if(newProgress==100){
                    webViewPb.setVisibility(View.GONE);
                }else {
                    webViewPb.setVisibility(View.VISIBLE);
                    webViewPb.setProgress(newProgress);
                }
            }
        });
    }
    private void loadNoticeUrl(){
        // The user number and notice ID are appended straight after RESE_URL, with no separator
        // added here.
        webView.loadUrl(UrlPath.RESE_URL+"user_no="+(((MyApplication)getApplication()).user.getUserNO())+"&rese_id="+ReseID);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; the activity only closes through animFinish.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(flag==2){
                AppUtil.showAlertDialog(this, "提示", "确认退出该界面吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        animFinish();
                    }
                });
            }else if(flag==0){
                animFinish();
            }else {
                // Reached for flag 1 and any value other than 0 or 2, so the user stays until the
                // success page sets the flag to 0.
                toast("请完成内容填写！");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
