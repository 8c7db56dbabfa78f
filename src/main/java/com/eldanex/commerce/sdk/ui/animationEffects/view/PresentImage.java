package com.eldanex.commerce.sdk.ui.animationEffects.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One decoded frame of a PresentMovie: its bitmap (null when the file could not be decoded), the
 * time it is due (ms after the movie starts) and its index.
 */
public class PresentImage {
	Bitmap bitmap;
	long playtime;
	int index;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public PresentImage(Bitmap bitmap, long playtime, int index) {
		this.bitmap = bitmap;
		this.playtime = playtime;
		this.index = index;
	}

	/** Draws the frame scaled to fit owidth x oheight, keeping its proportions, centred. */
	public void drawBitmap(Canvas canvas, Rect src, Rect dst, int owidth, int oheight) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		float scale = Math.min((float) owidth / bw, (float) oheight / bh);
		int w = (int) (bw * scale);
		int h = (int) (bh * scale);
		src.set(0, 0, bw, bh);
		dst.set((owidth - w) / 2, (oheight - h) / 2, (owidth + w) / 2, (oheight + h) / 2);
		canvas.drawBitmap(bitmap, src, dst, mPaint);
	}

	public void doDestroy() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
