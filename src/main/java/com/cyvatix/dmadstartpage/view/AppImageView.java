package com.cyvatix.dmadstartpage.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the start page that Glide loads the promoted picture and app icon into.
 */
public class AppImageView extends AppCompatImageView {

    /**
     * The only constructor, the one used when the view is inflated from layout XML.
     */
    public AppImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
