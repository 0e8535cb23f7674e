/*
 * Stand-in for the class that the RenderScript compiler generates from the app's brightness.rs kernel, which the tree
 * doesn't hold and which can't be compiled here: the kernel's work done in Java over the allocations' bitmaps.
 */
package com.solvavo.rs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public class ScriptC_Brightness {

	private float fraction;

	public ScriptC_Brightness(RenderScript rs) {
	}

	/** Added to each colour channel, as a fraction of its full range. */
	public void set_fraction(float fraction) {
		this.fraction = fraction;
	}

	public void forEach_root(Allocation in, Allocation out) {
		Bitmap bitmap = Pixels.read(in);
		int[] pixels = Pixels.of(bitmap);
		int add = Math.round(fraction * 255);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = Color.argb(Color.alpha(p), Pixels.clamp(Color.red(p) + add), Pixels.clamp(Color.green(p) + add),
					Pixels.clamp(Color.blue(p) + add));
		}
		Pixels.write(pixels, bitmap, out);
	}

	public void destroy() {
	}
}
