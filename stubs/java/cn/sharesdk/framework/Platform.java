/*
 * Stand-in for ShareSDK's Platform (a sharing and sign-in service that is not served). A share is
 * handed to the system's share sheet, and the listener hears onComplete when it opened, onError
 * when nothing on the device can take it.
 */
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        StringBuilder text = new StringBuilder();
        // Only text, url and titleUrl are sent, space-joined with repeats dropped; this stub never
        // uses shareType, imageUrl, imagePath, site or siteUrl, unlike ShareSDK, which shares the
        // image and page to the platform itself.
        for (String part : new String[]{params.text, params.url, params.titleUrl}) {
            if (part != null && text.indexOf(part) < 0) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.title).putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
            if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        } catch (ActivityNotFoundException e) {
            if (listener != null) listener.onError(this, ACTION_SHARE, e);
        }
    }

    public static class ShareParams {
        int shareType;
        String title;
        String text;
        String imageUrl;
        String imagePath;
        String url;
        String titleUrl;
        String site;
        String siteUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
