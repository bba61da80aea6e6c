/*
 * Adds no behaviour to ImageView; with only a Context constructor it can be built only in code,
 * since layout inflation needs an AttributeSet constructor.
 */
package com.tallavel.stitchpicture.utils;

import android.content.Context;
import android.widget.ImageView;

/** An image in the vertical strip; ScrollViewToPictureActivity moves it while drag mode is on. */
public class MoveImageView extends ImageView {
    public MoveImageView(Context context) {
        super(context);
    }
}
