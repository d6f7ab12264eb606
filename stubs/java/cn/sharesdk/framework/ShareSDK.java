/*
 * Stand-in for ShareSDK's entry point (not served): keeps the context and hands out the four
 * platforms the app shares to.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context context, String appKey) {
        ShareSDK.context = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        switch (name) {
            case SinaWeibo.NAME:
                return new SinaWeibo(context);
            case QZone.NAME:
                return new QZone(context);
            case Wechat.NAME:
                return new Wechat(context);
            case WechatMoments.NAME:
                return new WechatMoments(context);
            default:
                return null;
        }
    }
}
