/*
 * Shows a drawable resource in an ImageView through Universal Image Loader, using the same
 * resource as the loading placeholder and caching the decoded bitmap in memory and on disk.
 */
package com.calnolor.cnlive3.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * 用于加载较大的drawable图片
 *
 */

public class BigImageLoader {


    public static void loadDrawable(ImageView iv, int loadingImgId) {


        // A null view is ignored.
        if (iv != null) {
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(loadingImgId)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();

            // Wraps the resource ID in the loader's drawable scheme so it goes through the normal
            // URI pipeline.
            String imageUri = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(loadingImgId));
            ImageLoader.getInstance().displayImage(imageUri, iv, displayImageOptions);
        }
    }

}
