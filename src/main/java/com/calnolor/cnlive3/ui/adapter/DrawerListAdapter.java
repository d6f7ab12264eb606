/*
 * Supplies the navigation drawer's fixed rows, each an icon and a title taken from two parallel
 * arrays at the same position. Row views are recycled, and each carries its ViewHolder in its tag.
 */
package com.calnolor.cnlive3.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnolor.cnlive3.R;

/**
 * The drawer's six rows, in MainActivity's order: history, favourites, clear cache, rate,
 * feedback, about.
 */
public class DrawerListAdapter extends BaseAdapter {
    /**
     * titles and icons are parallel, with index i of each describing row i, so both must keep the
     * same length and order.
     */
    private static final String[] titles = {"观看历史", "我的收藏", "清除缓存", "给我们评分", "意见反馈", "关于我们"};
    private static final int[] icons = {android.R.drawable.ic_menu_recent_history, android.R.drawable.btn_star_big_on,
            android.R.drawable.ic_menu_delete, android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_send,
            android.R.drawable.ic_menu_info_details};
    private final LayoutInflater inflater;

    public DrawerListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the rows never change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
            holder = new ViewHolder(convertView);
            // The holder is stored on the view so that a recycled view takes it back in the else
            // branch instead of building a new one.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(icons[position]);
        holder.text.setText(titles[position]);
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView text;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
