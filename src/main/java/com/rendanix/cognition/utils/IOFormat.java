/*
 * Turns any Drawable into an in-memory PNG stream through one shared instance. It reuses the
 * bitmap a BitmapDrawable already holds and draws any other drawable onto a new bitmap.
 */
package com.rendanix.cognition.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class IOFormat {
	private static final IOFormat INSTANCE = new IOFormat();

	public static IOFormat getInstance() {
		return INSTANCE;
	}

	/** The drawable's bitmap as PNG bytes. */
	public InputStream drawable2InputStream(Drawable drawable) {
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Intrinsic sizes are -1 for drawables that have none, and createBitmap rejects sizes
			// below 1, so such drawables render at 1 by 1.
			bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
					Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// A drawable's default bounds are empty, and without these bounds it would draw
			// nothing.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
