/*
 * Checks for and installs an update through the AsyncNetworkTask flow. doNetworkTask fetches the
 * APK version from the web service with no app id, and handleResult compares the JSON ret field
 * with the installed package's versionName. When they differ, it keeps the url and asks the user.
 * On confirmation, a background thread downloads the file to download/<app_name>.apk on external
 * storage and posts each step to mHandler. The handler refreshes the progress text, reports
 * failure, or hands off to installApk, which opens the system installer only for an archive whose
 * package name and signatures equal the running app's. The thread and handler share downloadUrl,
 * mSavePath and progress.
 */
package com.welmelio.buyer148_1.ui.ext;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.welmelio.buyer148_1.R;
import com.welmelio.buyer148_1.api.WebService;
import com.welmelio.buyer148_1.api.WebServiceFactory;
import com.welmelio.buyer148_1.util.AppDialog;
import com.welmelio.buyer148_1.util.AppDialogWrap;
import com.welmelio.buyer148_1.util.AsyncNetworkTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测软件更新，返回版本号、软件下载路径
 */
public class UpdateManager extends AsyncNetworkTask<String> {
    /* 保存下载的文件 */
    private String fileName;

    /* 下载地址 */
    private String downloadUrl;

    /* 下载保存路径 */
    private String mSavePath;

    /* 记录进度条数量 */
    private int progress;

    /* 下载状态 */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;

    /* 更新进度条 */
    private Handler mHandler = new Handler() {
        // Bound to the looper of the constructing thread, so dialog updates happen there rather
        // than on the download thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // One message per buffer read, each redrawing the progress text.
                case DOWNLOAD:
                    updateDownLoadProgress();
                    break;
                case DOWNLOAD_FINISH:
                    /* 安装文件 */
                    installApk();
                    break;
                case DOWNLOAD_FAIL:
                    /* 下载失败，关闭进度框并提示 */
                    hideProgressDialog();
                    AppDialog.alert(mContext, "下载失败，请稍后重试");
                    break;
                default:
                    break;
            }
        }
    };

    /* Activity环境 */
    private Context mContext;


    public UpdateManager(Context context) {
        super(context);
        this.mContext = context;
        // The target file name is the app_name string with .apk appended.
        this.fileName = mContext.getString(R.string.app_name) + ".apk";
    }

    /**
     * 获取软件版本号、下载地址
     */
    @Override
    protected String doNetworkTask() {
        WebService ws = WebServiceFactory.getWebService();
        // Takes no app id; the reply is read below as JSON with ret and url fields.
        return ws.getApkVersion();
    }

    @Override
    protected void handleResult(String result) {
        // A null, empty or malformed reply, or one without ret or url, ends the check with no
        // message.
        if (result != null&&!result.equals("")) {
            try {
                JSONObject obj = new JSONObject(result);
                String version = obj.getString("ret");
                // Any mismatch prompts, so a server version lower than the installed one still
                // offers a download.
                if (!getVersionName(mContext).equals(version)) {//需要下载
                    downloadUrl = obj.getString("url");
                    showNoticeDialog();
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 进度条更新
     */
    private void updateDownLoadProgress() {
        // Rounds down to whole kilobytes: 2047 bytes shows 1KB.
        super.showProgressDialog("已下载" + progress / 1024 + "KB");
    }

    /**
     * 获取软件版本号
     */
    private String getVersionName(Context context) {
        String versionName = null;
        try {
            // Flag 0 fetches only basic package info, which includes versionName; the method
            // returns null if the lookup fails.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 显示软件更新对话框
     */
    private void showNoticeDialog() {
        // 构造对话框
        AppDialogWrap confirm = new AppDialogWrap() {
            @Override
            public void confirm() {// 确认
                showDownloadDialog();
            }

            @Override
            public void cancel() {
            }
        };
        confirm.setTitle("软件更新");
        confirm.setMessage("检测到新版本，立即更新吗？");
        AppDialog.confirm(mContext, confirm);
    }

    /**
     * 显示软件下载进度	对话框
     */
    private void showDownloadDialog() {
        // 检查SD卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Dialog first, then counter reset, then thread start, so the first progress message
            // finds the dialog open and the count at zero.
            super.showProgressDialog("正在下载...");
            /* 开始下载 */
            progress = 0;
            downloadApk();
        } else {
            AppDialog.alert(mContext, "你的SD卡不存在或者不能写入");
        }
    }

    /**
     * 下载APK包
     */
    private void downloadApk() {
        new downloadApkThread().start();
    }

    /**
     * 下载文件线程
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                String sdpath = Environment.getExternalStorageDirectory() + "/";
                // Assigned on the worker thread; installApk reads it after DOWNLOAD_FINISH.
                mSavePath = sdpath + "download";
                URL url = new URL(downloadUrl);
                // 创建连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // 获取输入流
                InputStream is = conn.getInputStream();
                File file = new File(mSavePath);
                // 判断文件目录是否存在
                if (!file.exists()) {
                    // Creates just the download folder, not any missing parents.
                    file.mkdir();
                }
                File apkFile = new File(mSavePath, fileName);
                FileOutputStream fos = new FileOutputStream(apkFile);
                // 缓存
                byte buf[] = new byte[1024];
                // 写入到文件中
                do {
                    // Each read fills at most 1024 bytes, and -1 marks the end of stream.
                    int numread = is.read(buf);

                    progress += numread;
                    // 更新进度条
                    mHandler.sendEmptyMessage(DOWNLOAD);
                    // Zero or negative counts end the loop and request installation.
                    if (numread <= 0) {
                        // 下载完成通知安装
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);
                } while (true);
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Both failure kinds report through the handler, which closes the dialog and shows
                // an alert.
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

        }
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Closes the dialog before checking, so a rejected or absent file produces no message.
        super.hideProgressDialog();
        File apkfile = new File(mSavePath, fileName);
        if (!apkfile.exists() || !isSignedLikeInstalledApp(apkfile)) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /**
     * 校验APK包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        // GET_SIGNATURES makes the parsed archive info include its signing certificates.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // Fails on an unreadable archive, an empty signature list, or a package name other than
        // this app's.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Equal only when both arrays have the same length and matching signatures at each
            // position; a missing installed package counts as a mismatch.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
