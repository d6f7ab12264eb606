/*
 * Keeps favorites in the greenDAO Favorite table keyed by the program's document ID; the check,
 * remove and add helpers all use that same ID, and the two writers also show a short toast.
 */
package com.calnolor.cnlive3.util;

import android.content.Context;
import android.widget.Toast;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.dao.Favorite;
import com.calnolor.cnlive3.dao.FavoriteDao;
import com.calnolor.cnlive3.dao.GreenDaoHelper;
import com.calnolor.cnlive3.model.Program;

/**
 *  收藏功能
 */

public class FavoriteUtil {

	/**
	 * 判断program有无被收藏
	 * @param context
	 * @param p
	 * @return
	 */
	public static boolean isFavorite(Context context, Program p){
	    // Counts matching rows instead of loading them; any count above zero means the program is
	    // a favorite.
	    long count = GreenDaoHelper.getInstance(context).getFavoriteDao().queryBuilder().where(FavoriteDao.Properties.Id.eq(p.getDocID())).count();
        return  count > 0;
	}
	
	/**
	 * 取消收藏
	 * @param context
	 * @param p
	 */
	public static void removeFavorite(Context context, Program p){
        // Deleting an ID that is not stored changes no rows, but the toast still appears.
        GreenDaoHelper.getInstance(context).getFavoriteDao().deleteByKey(p.getDocID());
        Toast.makeText(context, context.getString(R.string.cancel_favor), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 收藏
	 * @param context
	 * @param p
	 */
	public static void addFavorite(Context context, Program p){
		// Plain insert rather than insert-or-replace, so check isFavorite first; the new row
		// copies the media ID, title, image, description and type.
		GreenDaoHelper.getInstance(context).getFavoriteDao().insert(new Favorite(p.getDocID(), p.getMediaId(), p.getTitle(), p.getImg(), p.getDesc(), p.getType()));
        Toast.makeText(context, context.getString(R.string.add_favor), Toast.LENGTH_SHORT).show();
	}
}
