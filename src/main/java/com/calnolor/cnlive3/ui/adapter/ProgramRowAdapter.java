/*
 * Binds a list of ProgramRow records to the item_fav_his layout, reusing row views and filling
 * title, description and image for each. The selection lives in selectedIds and not in the views,
 * so every getView re-derives a checkbox from it. Because editMode is a plain field read only in
 * getView, changing it shows or hides checkboxes once rows are redrawn, for example after setData.
 */
package com.calnolor.cnlive3.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.dao.GreenDaoHelper;
import com.calnolor.cnlive3.dao.ProgramRow;
import com.calnolor.cnlive3.ui.UpdateCompleteButtonListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of stored programs (favourites or history). In edit mode each row has a checkbox; checking
 * one adds its id to selectedIds and reports the count to the listener.
 */
public class ProgramRowAdapter<T extends ProgramRow> extends BaseAdapter {
    public UpdateCompleteButtonListener listener;
    public boolean editMode = false;
    /**
     * Ids of the checked rows, kept unique; the owner reads it to act on the selection.
     */
    public final List<String> selectedIds = new ArrayList<>();
    public final GreenDaoHelper dbHelper;
    public final Context context;
    private List<T> rows = new ArrayList<>();

    public ProgramRowAdapter(Context context) {
        this.context = context;
        this.dbHelper = GreenDaoHelper.getInstance(context);
    }

    public void setData(List<T> rows) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.rows = rows == null ? new ArrayList<T>() : rows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow a row across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fav_his, parent, false);
        }
        final T row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(row.getTitle());
        ((TextView) convertView.findViewById(R.id.row_desc)).setText(row.getDesc());
        ImageLoader.getInstance().displayImage(row.getImg(), (ImageView) convertView.findViewById(R.id.row_image));
        CheckBox check = (CheckBox) convertView.findViewById(R.id.row_check);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // A recycled view may have shown another row, so its checked state is taken from
        // selectedIds rather than left as it was.
        check.setChecked(selectedIds.contains(row.getId()));
        // A new listener on every bind captures the row now shown, so a recycled checkbox reports
        // the right id.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    // The contains check keeps ids unique, so the count equals the number of
                    // distinct checked rows.
                    if (!selectedIds.contains(row.getId())) selectedIds.add(row.getId());
                } else {
                    selectedIds.remove(row.getId());
                }
                // Reports after each tap: checking two rows and unchecking one reports 1, 2, 1.
                if (listener != null) listener.onUpdateProgress(selectedIds.size());
            }
        });
        return convertView;
    }
}
