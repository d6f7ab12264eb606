/*
 * Binds ProgramRowAdapter to History rows and adds nothing of its own.
 */
package com.calnolor.cnlive3.ui.adapter;

import android.content.Context;

import com.calnolor.cnlive3.dao.History;

public class HistoryAdapter extends ProgramRowAdapter<History> {
    public HistoryAdapter(Context context) {
        super(context);
    }
}
