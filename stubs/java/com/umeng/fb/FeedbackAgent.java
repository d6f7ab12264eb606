/*
 * Stand-in for Umeng's feedback service (not served): there is nothing to sync, and the feedback
 * screen is the system's mail composer.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
        context.startActivity(intent);
    }
}
