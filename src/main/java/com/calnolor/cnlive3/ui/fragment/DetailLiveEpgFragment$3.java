package com.calnolor.cnlive3.ui.fragment;

import android.os.Handler;
import android.os.Message;

class DetailLiveEpgFragment$3 extends Handler {
    final DetailLiveEpgFragment fragment;

    DetailLiveEpgFragment$3(DetailLiveEpgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Clears queued duplicates so only one poll stays pending.
            case 0x1002: {
                fragment.refreshHandler.removeMessages(0x1002);
                // Recomputes only once the next programme's start time has passed; -1 or 0 skips
                // it.
                if (fragment.currentProgramTime > 0 && DetailLiveEpgFragment.currentTimeSeconds() >= fragment.currentProgramTime) {
                    int scrollTo = fragment.updateCurrentItem();
                    if (fragment.listView2 != null) fragment.listView2.setSelection(scrollTo);
                }
                // Polling continues until onPause removes the message.
                sendEmptyMessageDelayed(0x1002, 5000);
            }
        }
    }
}
