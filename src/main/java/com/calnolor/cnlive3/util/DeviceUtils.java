/*
 * Reads screen size from the default display, and warns the user when the system "don't keep
 * activities" developer option is on, offering a shortcut to the developer settings screen.
 */
package com.calnolor.cnlive3.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

public class DeviceUtils {
	public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Read on every call rather than cached, so the value follows the current rotation.
        return display.getHeight();
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }
    
    /**
     * 警告用户
     *
     * @param context
     */
    @SuppressLint("NewApi")
	public static void warnIfDontKeepActivities(final Context context) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // The setting is 1 when the option is on; a missing setting reads as 0 and never triggers
        // the dialog.
        int value = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);

        if (value == 1) { // 开启
            // Needs an Activity context, because an AlertDialog cannot be shown from the
            // application context. Each call while the option stays on shows another dialog.
            new AlertDialog.Builder(context)
                    .setTitle("\"不保留活动\"选项设置")
                    .setMessage("检测到系统设置中的\"不保留活动\"选项被开启，为保证软件的正常运行，请您关闭此选项。")
                    .setCancelable(true)
                    .setPositiveButton("现在去设置",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                                    // NO_HISTORY keeps the settings screen out of the back stack
                                    // once the user leaves it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    context.startActivity(intent);
                                }
                            })
                    .setNegativeButton("下次再说",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }
}
