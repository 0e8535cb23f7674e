/*
 * Stand-in for the class that the RenderScript compiler generates from the app's convolve.rs kernel, which the tree
 * doesn't hold and which can't be compiled here: the kernel's work done in Java over the allocations' bitmaps.
 */
package com.solvavo.rs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public class ScriptC_Convolve {

	private int width;
	private int height;
	private int radius;
	private Allocation pixelAlloc;

	/**
	 * The context is ignored in this stub; the generated class loads its compiled kernel into it.
	 */
	public ScriptC_Convolve(RenderScript rs) {
	}

	public void set_width(int width) {
		this.width = width;
	}

	public void set_height(int height) {
		this.height = height;
	}

	public void set_radius(int radius) {
		this.radius = radius;
	}

	public void set_pixelAlloc(Allocation pixelAlloc) {
		this.pixelAlloc = pixelAlloc;
	}

	/** Each output cell, whose coordinates its coords cell packs as (x << 16) | y, gets the mean of the radius's square. */
	public void forEach_root(Allocation coords, Allocation out) {
		Bitmap bitmap = Pixels.read(pixelAlloc);
		int[] in = Pixels.of(bitmap);
		int[] cells = new int[width * height];
		coords.copyTo(cells);
		int[] result = new int[cells.length];
		for (int i = 0; i < cells.length; i++) {
			int x = cells[i] >>> 16;
			int y = cells[i] & 0xffff;
			int r = 0, g = 0, b = 0, n = 0;
			for (int dy = Math.max(0, y - radius); dy <= Math.min(height - 1, y + radius); dy++) {
				for (int dx = Math.max(0, x - radius); dx <= Math.min(width - 1, x + radius); dx++) {
					int p = in[dy * width + dx];
					r += Color.red(p);
					g += Color.green(p);
					b += Color.blue(p);
					n++;
				}
			}
			result[y * width + x] = Color.argb(Color.alpha(in[y * width + x]), r / n, g / n, b / n);
		}
		Pixels.write(result, bitmap, out);
	}

	public void destroy() {
	}
}
