/*
 * Binds ProgramRowAdapter to Favorite rows and adds nothing of its own.
 */
package com.calnolor.cnlive3.ui.adapter;

import android.content.Context;

import com.calnolor.cnlive3.dao.Favorite;

public class FavoriteAdapter extends ProgramRowAdapter<Favorite> {
    public FavoriteAdapter(Context context) {
        super(context);
    }
}
