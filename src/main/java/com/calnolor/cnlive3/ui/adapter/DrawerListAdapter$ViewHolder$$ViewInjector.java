/*
 * Binds a drawer row's icon and label into its ViewHolder; reset clears both so the holder no
 * longer references the row.
 */
package com.calnolor.cnlive3.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnolor.cnlive3.R;

public class DrawerListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calnolor.cnlive3.ui.adapter.DrawerListAdapter.ViewHolder target, Object source) {
    // Fails with the quoted description if the row lacks this id, so drawer_icon and text1 must
    // both exist.
    target.icon = (ImageView) finder.findRequiredView(source, R.id.drawer_icon, "field 'mIcon'");
    target.text = (TextView) finder.findRequiredView(source, R.id.text1, "field 'mText'");
  }

  public static void reset(com.calnolor.cnlive3.ui.adapter.DrawerListAdapter.ViewHolder target) {
    target.icon = null;
    target.text = null;
  }
}
