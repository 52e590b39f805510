/*
 * Holds a dialog's texts and its two button actions, which subclasses supply as confirm and
 * cancel. Title and button labels start with defaults, but only the title and message have
 * setters. confirmDialog is false unless set.
 */
package com.welmelio.buyer148_1.util;

/**
 * AppDialog的内容与按钮回调
 */
public abstract class AppDialogWrap {
	private String title = "提示";
	private String message;
	private String confirmBtn = "确定";
	private String cancelBtn = "取消";
	private boolean confirmDialog = false;

	public abstract void confirm();

	public abstract void cancel();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getConfirmBtn() {
		return confirmBtn;
	}

	public String getCancelBtn() {
		return cancelBtn;
	}

	public boolean isConfirmDialog() {
		return confirmDialog;
	}

	public void setConfirmDialog(boolean confirmDialog) {
		this.confirmDialog = confirmDialog;
	}
}
