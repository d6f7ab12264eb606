/*
 * Renders each Program as a row with its title and an image that the shared ImageLoader loads
 * asynchronously, reusing recycled row views.
 */
package com.calnolor.cnlive3.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.model.Program;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A program's picture and title, for a channel's grid and its full list.
 */
public class ChannelProgramAdapter extends SimpleAdapter<Program> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already holds item_program's views, so only a missing one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program, parent, false);
        }
        Program program = getItem(position);
        ((TextView) convertView.findViewById(R.id.program_title)).setText(program.getTitle());
        // The image is cached in memory and on disk, following the default options VideoChinaApp
        // gives the loader.
        ImageLoader.getInstance().displayImage(program.getImg(), (ImageView) convertView.findViewById(R.id.program_image));
        return convertView;
    }
}
