/*
 * Shows a dialog saying a named permission is missing; its positive button opens this app's page
 * in the system settings so the user can turn the permission on there.
 */
package com.app.jiaojishop.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

public class PermissionUtils {

    /** 权限被拒绝时提示去设置里打开，name 如 "相机" */
    public static void showPermissionSetting(final Activity activity, String name) {
        // Not cancelable, so back or an outside tap cannot close it; the user must pick one of the
        // two buttons.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("当前应用缺少" + name + "权限。\n请点击 设置-权限-打开" + name + "权限。")
                .setNegativeButton("取消", null)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package:" URI names this app, so settings opens on its own details
                        // page.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
