/*
 * Shows a web page in a WebView with JavaScript enabled, a progress bar that disappears once
 * loading reaches 100, and a bridge object named AndroidJs through which page scripts can open the
 * phone dialer. Both the back key and the myFinish control first step back through the WebView's
 * history and finish the activity only when there is no history left. Two other controls open
 * BaseWebActivity with a url and a title as intent extras. While a finger is down on the page, the
 * baoming button is shown as selected.
 */
package com.caltenix.cum.liuchixiang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.others.NetWork.OkHttp;

import java.util.Timer;

/**
 * 装修网页活动页面
 */
public class ZhuangXiuWebActivity extends AppCompatActivity {
    private Timer timer = new Timer();
    private WebView webView;
    private int t,oldt;
    private ImageButton baoMing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuang_xiu_web);
        initView();
        initData();
    }
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "ClickableViewAccessibility"})
    public void initView(){
        baoMing = findViewById(R.id.baoming);
        webView = findViewById(R.id.webview_content);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        final ProgressBar progressBar = findViewById(R.id.web_progress);
        progressBar.setMax(100);
        // Progress runs from 0 to 100, matching setMax(100). The bar is hidden when it reaches 100
        // and nothing here shows it again.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        //打通js与Android交互
        webView.addJavascriptInterface(new AndroidJs(), "AndroidJs");
        // A touch down selects baoMing and a touch up deselects it. Returning false leaves the
        // event unconsumed, so the WebView still scrolls and handles taps.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        baoMing.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        baoMing.setSelected(false);
                        break;
                }
                return false;
            }
        });
    }

    public void initData(){
        webView.loadUrl(OkHttp.serverUrl("https://service.example/api1/activist/deco"));
    }


    /**
     * 返回登录上一个页面或键盘回退时的监听
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {//WebView的goBack()和goForward()方法分别对应web页面的返回和前进
            webView.goBack();//返回上一页面
        }else {
            finish();
        }
    }
    /**
     * myFinish mirrors onBackPressed so the on-screen back control and the system back key behave
     * alike. howZhuang and baoming each start BaseWebActivity, passing a url and a title as
     * extras.
     */
    public void click (View view){
        switch (view.getId()){
            case R.id.myFinish:
                if (webView.canGoBack()) {//WebView的goBack()和goForward()方法分别对应web页面的返回和前进
                    webView.goBack();//返回上一页面
                }else {
                    finish();
                }
                break;
            case R.id.howZhuang:
                Intent goI = new Intent(ZhuangXiuWebActivity.this,BaseWebActivity.class);
                goI.putExtra("url","http://service.example/api1/activist/deco_tricks");
                goI.putExtra("title","装修攻略");
                startActivity(goI);
                break;
            case R.id.baoming:
                Intent goI2 = new Intent(ZhuangXiuWebActivity.this,BaseWebActivity.class);
                goI2.putExtra("url","http://service.example/api1/activist/deco_tel");
                goI2.putExtra("title","联系方式");
                startActivity(goI2);
                break;
        }
    }

    //网页调用拨号的js接口
    public class AndroidJs {
        /**
         * The number is built as numberPrefix followed by parts 1, 2 and 3, which is not the
         * parameter order: call("12", "34", "56", "0") gives tel:0123456. ACTION_DIAL only opens
         * the dialer with the number filled in; the user still places the call.
         */
        @JavascriptInterface
        public void  call(String numberPart1,String numberPart2,String numberPart3,String numberPrefix) {
            Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+numberPrefix+numberPart1+numberPart2+numberPart3));
            //开启系统拨号器
            ZhuangXiuWebActivity.this.startActivity(in);

        }
    }
    /**
     * 当Activity回到前台时被调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
