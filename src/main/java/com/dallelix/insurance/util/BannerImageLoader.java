/*
 * Adapts the banner library's ImageLoader to Fresco. The banner gets each page's view from
 * createImageView as a SimpleDraweeView, then hands each item to displayImage, which turns it into
 * a string and loads it as a URI.
 */
package com.dallelix.insurance.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads the home banner's image URLs with Fresco.
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public ImageView createImageView(Context context) {
        return new SimpleDraweeView(context);
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        ((SimpleDraweeView) imageView).setImageURI(Uri.parse(String.valueOf(path)));
    }
}
