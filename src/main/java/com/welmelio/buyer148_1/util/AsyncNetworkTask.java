/*
 * Runs doNetworkTask on a new thread for each execute call and posts the result through a
 * main-looper Handler, where handleResult runs. Calling execute twice runs the task twice.
 * Subclasses can show and hide one reusable, non-cancelable progress dialog. Since these calls
 * touch the UI, they belong on the main thread, for example inside handleResult.
 */
package com.welmelio.buyer148_1.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 在后台线程执行网络请求，在主线程处理结果
 */
public abstract class AsyncNetworkTask<T> {
	private Context context;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncNetworkTask(Context context) {
		this.context = context;
	}

	protected abstract T doNetworkTask();

	protected abstract void handleResult(T result);

	public void execute() {
		new Thread() {
			@Override
			public void run() {
				final T result = doNetworkTask();
				handler.post(new Runnable() {
					public void run() {
						handleResult(result);
					}
				});
			}
		}.start();
	}

	protected void showProgressDialog(String message) {
		// The dialog is built once; later calls only change its message and show it again if
		// hidden.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	protected void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
