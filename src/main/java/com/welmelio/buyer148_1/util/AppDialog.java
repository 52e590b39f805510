/*
 * Builds and shows a modal dialog from the app_dialog layout, taking its title, message and button
 * labels from an AppDialogWrap. The other two entry points lead into alert(Context,
 * AppDialogWrap): confirm first marks the wrap as a two-button dialog, and the string overload
 * supplies a wrap whose callbacks do nothing. Views and dialog sit in static fields, so each call
 * replaces them and dismisses a dialog still on screen.
 */
package com.welmelio.buyer148_1.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmelio.buyer148_1.R;

public class AppDialog {

	private static Button leftButton;
	private static Button rightButton;

	private static TextView confirmWindowTitle;
	private static TextView confirmWindowMessageContent;
	public static AlertDialog aDialog;

	// 确认dialog
	public static void confirm(Context cxt, final AppDialogWrap wrap) {

		wrap.setConfirmDialog(true);
		alert(cxt, wrap);

	}

	public static void alert(Context cxt, String str) {

		AppDialogWrap w = new AppDialogWrap() {

			@Override
			public void confirm() {

			}

			@Override
			public void cancel() {

			}
		};
		w.setMessage(str);
		alert(cxt, w);

	}

	// 消息弹框
	public static void alert(Context context, final AppDialogWrap wrap) {

		View v = LayoutInflater.from(context).inflate(R.layout.app_dialog, null);
		leftButton = v.findViewById(R.id.dialogWindowLeftBtn);
		rightButton = v.findViewById(R.id.dialogWindowRightBtn);

		leftButton.setText(wrap.getConfirmBtn());
		rightButton.setText(wrap.getCancelBtn());

		// Only confirm dialogs make the right button visible; other dialogs keep the layout's own
		// visibility for it.
		if (wrap.isConfirmDialog()) {
			rightButton.setVisibility(View.VISIBLE);
		}

		confirmWindowTitle = v.findViewById(R.id.dialogWindowTitle);
		confirmWindowTitle.setText(wrap.getTitle());

		confirmWindowMessageContent = v.findViewById(R.id.dialogWindowMessageContent);
		confirmWindowMessageContent.setText(wrap.getMessage());

		if (aDialog != null && aDialog.isShowing())
			aDialog.dismiss();

		aDialog = new AlertDialog.Builder(context).create();

		// The view is set on the window after show(), because showing first installs the dialog's
		// default layout, which would overwrite it.
		aDialog.show();
		aDialog.getWindow().setContentView(v);

		leftButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aDialog.dismiss(); // 关闭dialog
				wrap.confirm();

			}
		});
		rightButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aDialog.dismiss(); // 关闭dialog
				wrap.cancel();

			}
		});

		// 允许取消弹出的Dialog窗
		aDialog.setCancelable(true);

	}
}
