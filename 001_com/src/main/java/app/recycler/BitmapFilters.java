package app.recycler;

import android.graphics.Bitmap;
import android.graphics.Color;

/** The image filters that work pixel by pixel on the ARGB values: morphology and a colour matrix. */
final class BitmapFilters {

	private BitmapFilters() {
	}

	private static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	private static Bitmap toBitmap(int[] pixels, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/** Each colour channel becomes its maximum (dilate) or minimum over the square of the radius around the pixel. */
	private static int[] morph(int[] in, int width, int height, int radius, boolean max) {
		int[] out = new int[in.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int r = max ? 0 : 255, g = r, b = r;
				for (int dy = Math.max(0, y - radius); dy <= Math.min(height - 1, y + radius); dy++) {
					for (int dx = Math.max(0, x - radius); dx <= Math.min(width - 1, x + radius); dx++) {
						int p = in[dy * width + dx];
						r = max ? Math.max(r, Color.red(p)) : Math.min(r, Color.red(p));
						g = max ? Math.max(g, Color.green(p)) : Math.min(g, Color.green(p));
						b = max ? Math.max(b, Color.blue(p)) : Math.min(b, Color.blue(p));
					}
				}
				out[y * width + x] = Color.argb(Color.alpha(in[y * width + x]), r, g, b);
			}
		}
		return out;
	}

	static Bitmap dilate(Bitmap bitmap, int radius) {
		return toBitmap(morph(pixels(bitmap), bitmap.getWidth(), bitmap.getHeight(), radius, true), bitmap.getWidth(), bitmap.getHeight());
	}

	static Bitmap erode(Bitmap bitmap, int radius) {
		return toBitmap(morph(pixels(bitmap), bitmap.getWidth(), bitmap.getHeight(), radius, false), bitmap.getWidth(), bitmap.getHeight());
	}

	/** The edges: the dilated image less the eroded one, channel by channel. */
	static Bitmap findEdges(Bitmap bitmap, int radius) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] in = pixels(bitmap);
		int[] high = morph(in, width, height, radius, true);
		int[] low = morph(in, width, height, radius, false);
		for (int i = 0; i < in.length; i++) {
			high[i] = Color.argb(Color.alpha(in[i]), Color.red(high[i]) - Color.red(low[i]),
					Color.green(high[i]) - Color.green(low[i]), Color.blue(high[i]) - Color.blue(low[i]));
		}
		return toBitmap(high, width, height);
	}

	/**
	 * Each output channel (r, g, b, a) is its row of the matrix times the pixel's (R, G, B, A), plus its bias, all in
	 * 0..255 and clamped there.
	 */
	static Bitmap applyColorMatrix(Bitmap bitmap, float[] r, float[] g, float[] b, float[] a, float[] bias) {
		int[] pixels = pixels(bitmap);
		float[][] rows = {r, g, b, a};
		int[] channel = new int[4];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			float[] in = {Color.red(p), Color.green(p), Color.blue(p), Color.alpha(p)};
			for (int c = 0; c < 4; c++) {
				float value = rows[c][0] * in[0] + rows[c][1] * in[1] + rows[c][2] * in[2] + rows[c][3] * in[3] + bias[c];
				channel[c] = Math.max(0, Math.min(255, Math.round(value)));
			}
			pixels[i] = Color.argb(channel[3], channel[0], channel[1], channel[2]);
		}
		return toBitmap(pixels, bitmap.getWidth(), bitmap.getHeight());
	}
}
