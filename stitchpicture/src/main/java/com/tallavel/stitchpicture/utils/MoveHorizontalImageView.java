/*
 * An ImageView with only the code constructor, so it can be created in code but not inflated from
 * XML.
 */
package com.tallavel.stitchpicture.utils;

import android.content.Context;
import android.widget.ImageView;

/** An image in the horizontal strip; HorizontalScrollViewToPictureActivity moves it while drag mode is on. */
public class MoveHorizontalImageView extends ImageView {
    public MoveHorizontalImageView(Context context) {
        super(context);
    }
}
