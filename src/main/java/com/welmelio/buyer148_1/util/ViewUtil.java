/*
 * Static helpers for common screen feedback: centred long toasts from a resource id or a string, a
 * progress dialog the caller must dismiss, a one-button message dialog, and switching to another
 * activity.
 */
package com.welmelio.buyer148_1.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 关于视图的工具类，常用提示框、窗口打开关闭等
 */
public class ViewUtil {

    public static void toast(Context cxt, int strId) {
        Toast mToast = Toast.makeText(cxt, strId, Toast.LENGTH_LONG);
        // Zero offsets keep the toast at the exact centre of the screen instead of the default
        // position near the bottom.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void toast(Context cxt, String str) {
        Toast mToast = Toast.makeText(cxt, str, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Returns the dialog so that the caller can dismiss it when its work ends.
     */
    public static ProgressDialog showProgressDialog(Context cxt, int strId) {
        ProgressDialog progressDialog = new ProgressDialog(cxt);
        progressDialog.setMessage(cxt.getText(strId));
        progressDialog.show();
        return progressDialog;
    }

    public static void alertDialog(Context cxt, int strId, int btnTextId) {
        // A null listener leaves the positive button doing nothing but closing the dialog.
        new AlertDialog.Builder(cxt).setMessage(cxt.getText(strId))
                .setPositiveButton(cxt.getText(btnTextId), null).show();
    }

    public static void startActivity(Context currentContext, Class<?> targetActivity) {
        Intent intent = new Intent();
        intent.setClass(currentContext, targetActivity);

        currentContext.startActivity(intent);

        // Only an Activity context is finished, so the previous screen leaves the back stack;
        // other contexts are left as they are.
        if (currentContext instanceof Activity) {
            ((Activity) currentContext).finish();
        }
    }
}
