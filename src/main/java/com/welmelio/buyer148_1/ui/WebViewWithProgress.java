/*
 * A RelativeLayout that stacks a WebView, a progress indicator and a fixed-height header, then
 * wires up the header's buttons. The constructor reads two styleable attributes before calling
 * init, which builds every child, so the style and bar height must be known before any view
 * exists. Children are added in drawing order, with the WebView first and the header last. The
 * getters hand the WebView and whichever indicator was built to outside code that drives loading.
 * The back button walks the WebView history and, at its start, asks before sending the user home
 * and ending the process.
 */
package com.welmelio.buyer148_1.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelio.buyer148_1.R;
import com.welmelio.buyer148_1.util.AppDialog;
import com.welmelio.buyer148_1.util.AppDialogWrap;

public class WebViewWithProgress extends RelativeLayout {

    private WebView mWebView = null;

    private ProgressBar progressBar = null;
    private RelativeLayout header = null;
    private RelativeLayout progressBar_circle = null;
    private TextView titleTv;
    private Context context;
    private int mProgressStyle = 0;
    private int mBarHeight = DEFAULT_BAR_HEIGHT;
    /**
     * Fallback bar height passed to getDimensionPixelSize, so it counts pixels.
     */
    public static int DEFAULT_BAR_HEIGHT = 5;

    public TextView getTitleTv() {
        return titleTv;
    }

    //添加改属性，进度条样式
    public enum ProgressStyle {
        Horizontal, Circle
    }


    public WebViewWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        //获取自定义属性style
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WebViewWithProgress);
        // The attribute's int is compared with enum ordinals, so reordering the enum changes which
        // style a given XML value selects; an absent attribute gives Horizontal.
        mProgressStyle = ta.getInt(R.styleable.WebViewWithProgress_progressStyle, ProgressStyle.Horizontal.ordinal());
        mBarHeight = ta.getDimensionPixelSize(R.styleable.WebViewWithProgress_barHeight, DEFAULT_BAR_HEIGHT);//@dimen

        // The TypedArray goes back to the pool here and must not be read afterwards.
        ta.recycle();//使用玩后必须要释放

        init();
    }

    private void init() {
        mWebView = new WebView(context);
        LayoutParams p = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        //预留标题单独写在上面
        int top = 100;
        // The 100-pixel top margin leaves room for the header, which is added last with the same
        // height.
        p.setMargins(0, top, 0, 0);
        addView(mWebView, p);

        // Only one indicator is created; the other field stays null, and its getter then returns
        // null.
        if (mProgressStyle == ProgressStyle.Horizontal.ordinal()) {
            progressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.progress_horizontal, null);
            progressBar.setMax(100);
            progressBar.setProgress(0);

            LayoutParams pp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, mBarHeight);
            pp.setMargins(0, top, 0, 0);
            addView(progressBar, pp);
        } else {
            progressBar_circle = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.progress_circle, null);
            // The circle layout covers the whole view, header strip included, but the header is
            // added later and so draws above it.
            addView(progressBar_circle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        header = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.header, null);
        addView(header, ViewGroup.LayoutParams.MATCH_PARENT, top);

        titleTv = header.findViewById(R.id.title);
        View backBtn = header.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Back moves through the page history first; only at its first page does it offer
                // to quit.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    popupConfirm();
                }
            }
        });
        View moreBtn = header.findViewById(R.id.more_btn);
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context to Activity, so this view must be built with an Activity
                // context; the request code is 0.
                Intent intent = new Intent(context, MoreOperationActivity.class);
                ((Activity) context).startActivityForResult(intent, 0);
            }
        });
    }

    public WebView getWebView() {
        return mWebView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public RelativeLayout getProgressBar_circle() {
        return progressBar_circle;
    }

    public int getmProgressStyle() {
        return mProgressStyle;
    }

    /**
     * Confirming opens the home screen and then kills this process; cancel leaves everything as it
     * is.
     */
    private void popupConfirm() {
        AppDialogWrap confirm = new AppDialogWrap() {
            @Override
            public void confirm() {
                Intent it = new Intent(Intent.ACTION_MAIN);
                it.addCategory(Intent.CATEGORY_HOME);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(it);
                // kill掉app进程，彻底退出程序
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void cancel() {
            }
        };
        confirm.setTitle("确认退出");
        confirm.setMessage("确定需要退出吗？");
        AppDialog.confirm(context, confirm);
    }
}
