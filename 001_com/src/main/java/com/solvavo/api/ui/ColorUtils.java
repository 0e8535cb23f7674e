package com.solvavo.api.ui;

import android.graphics.Color;

/** The platform's colours: "RRGGBB" or "RRGGBBTT" in hex, where TT is the transparency in percent (00 opaque, 64 clear). */
public final class ColorUtils {

	private ColorUtils() {
	}

	/** The colour as an Android ARGB int; IllegalArgumentException when the text is no colour. */
	public static int parseColor(String color) {
		String hex = color.startsWith("#") ? color.substring(1) : color;
		if (hex.length() != 6 && hex.length() != 8) {
			throw new IllegalArgumentException("Unknown color " + color);
		}
		int rgb = Integer.parseInt(hex.substring(0, 6), 16);
		// TT is read as hex: 64 is 100 percent, and larger values are held at 100, fully clear.
		int transparency = hex.length() == 8 ? Math.min(Integer.parseInt(hex.substring(6), 16), 100) : 0;
		// Alpha is 255 scaled by the opaque share: TT 32 (50 percent) gives round(127.5) = 128.
		return Color.argb(Math.round(255 * (100 - transparency) / 100f), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
	}

	/** A colour that JS hands in, as text or as a number, as an ARGB Integer; null when it is neither. */
	public static Integer toColor(Object color) {
		if (color instanceof Number) {
			return ((Number) color).intValue();
		}
		return color instanceof String ? parseColor((String) color) : null;
	}

	/** A colour that JS handed in (a colour text) as an ARGB int. */
	public static int parseColor(Object color) {
		return parseColor((String) color);
	}

	/** An ARGB int as the platform's colour text "RRGGBBTT". */
	public static String toColorString(int color) {
		// Inverse of parseColor: alpha 128 gives round(49.8) = 50, written as 32.
		int transparency = Math.round(100 - Color.alpha(color) * 100 / 255f);
		return String.format("%06X%02X", color & 0xFFFFFF, transparency);
	}
}
