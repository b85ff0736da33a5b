package com.lorrazo.img;

import android.content.Context;
import android.widget.ImageView;

/**
 * One image of the viewer's gallery. Callers pass the size of the decoded picture; the picture is
 * scaled to fit the view and centred whatever its size, so it grows and shrinks with the view when
 * ImageActivity zooms.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		// FIT_CENTER keeps the aspect ratio and shows the whole picture.
		setScaleType(ScaleType.FIT_CENTER);
	}
}
