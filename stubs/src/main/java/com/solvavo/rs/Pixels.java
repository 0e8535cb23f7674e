/* Part of the ScriptC_* stand-ins (see there): an allocation's pixels as a bitmap's ARGB values. */
package com.solvavo.rs;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

final class Pixels {

	private Pixels() {
	}

	static Bitmap read(Allocation allocation) {
		Bitmap bitmap = Bitmap.createBitmap(allocation.getType().getX(), allocation.getType().getY(), Bitmap.Config.ARGB_8888);
		allocation.copyTo(bitmap);
		return bitmap;
	}

	static int[] of(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	static void write(int[] pixels, Bitmap bitmap, Allocation out) {
		bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		out.copyFrom(bitmap);
	}

	static int clamp(int channel) {
		return Math.max(0, Math.min(255, channel));
	}
}
