/*
 * Callback pair that reports an update's progress and whether it succeeded.
 */
package com.calnolor.cnlive3.ui;

public interface UpdateCompleteButtonListener {

    void onUpdateFinished(boolean success);

    void onUpdateProgress(int progress);
}
