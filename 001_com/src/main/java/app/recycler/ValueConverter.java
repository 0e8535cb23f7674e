package app.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Converts a value that JS handed in to the Java type a native API wants: type 0 Boolean, 1 Double, 2 String.
 */
public final class ValueConverter {

	public static final int TYPE_BOOLEAN = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_STRING = 2;

	private ValueConverter() {
	}

	/** The value as the given type, or null when it can't be converted. */
	public static Object convert(Object value, int type) {
		switch (type) {
			case TYPE_BOOLEAN:
				if (value instanceof Boolean) {
					return value;
				}
				if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
					return Boolean.valueOf((String) value);
				}
				return null;
			case TYPE_NUMBER:
				if (value instanceof Number) {
					return ((Number) value).doubleValue();
				}
				if (value instanceof String) {
					try {
						return Double.valueOf(((String) value).trim());
					} catch (NumberFormatException e) {
						return null;
					}
				}
				return null;
			case TYPE_STRING:
				if (value instanceof String) {
					return value;
				}
				if (value instanceof Number) {
					double number = ((Number) value).doubleValue();
					return number == Math.rint(number) && !Double.isInfinite(number) ? String.valueOf((long) number) : String.valueOf(number);
				}
				if (value instanceof Boolean) {
					return value.toString();
				}
				return null;
			default:
				return null;
		}
	}

	/** The app's properties file of that name from its assets (under tab/ for a universal app on a tablet), or null. */
	public static Properties loadProperties(String fileName) {
		String path = (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice ? "tab/" : "") + fileName;
		try (InputStream in = KonyMain.getAppContext().getAssets().open(path)) {
			Properties properties = new Properties();
			properties.load(in);
			return properties;
		} catch (IOException e) {
			KonyApplication.getLogger().log(2, "ValueConverter", path + " not read: " + e.getMessage());
			return null;
		}
	}

	/** The value as a Boolean, or null when it is none. */
	public static Object toBoolean(Object value) {
		return convert(value, TYPE_BOOLEAN);
	}

	/** The value as the given type, or the fallback when it can't be converted. */
	public static Object coerce(Object value, int type, Object fallback) {
		Object converted = convert(value, type);
		return converted != null ? converted : fallback;
	}

	/** The UTF-8 bytes of the text, or null for none. */
	public static byte[] toBytes(String text) {
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	/** Milliseconds to the whole seconds that JS sees. */
	public static int fromMillis(int millis) {
		return millis / 1000;
	}

	/** Seconds from JS to milliseconds. */
	public static int toMillis(int seconds) {
		return seconds * 1000;
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
				// nothing to do once closing failed
			}
		}
	}

	/**
	 * Gives a list row's view the size that its template asks for (also called bindTag): the list's width (a horizontal
	 * collection's cell: its template's width), and the template's height (its flex height, against the list's height
	 * for a %), or its content's height.
	 */
	public static void applyLayout(LuaWidget row, LuaWidget list) {
		View view = row.getWidget();
		long height = row.getFlexLayoutParams().flexHeight;
		View listView = list.getWidget();
		int reference = listView != null ? View.MeasureSpec.makeMeasureSpec(listView.getHeight(), View.MeasureSpec.EXACTLY) : 0;
		int pixels = height == ContainerView.FlexMath.UNSET || height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
				: Math.round(ContainerView.FlexMath.toPixels(height, ContainerView.FlexMath.DEFAULT, reference));
		// a horizontal collection's cell takes its template's width (against the list's width for a %), when it has one
		long width = row.getFlexLayoutParams().flexWidth;
		RecyclerView.LayoutManager layout = listView instanceof RecyclerView ? ((RecyclerView) listView).getLayoutManager() : null;
		int across = layout instanceof CollectionLayoutManager && ((CollectionLayoutManager) layout).getLayoutType() == 1
				&& width != ContainerView.FlexMath.UNSET && width != 0 ? Math.round(ContainerView.FlexMath.toPixels(width,
				ContainerView.FlexMath.DEFAULT, View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)))
				: ViewGroup.LayoutParams.MATCH_PARENT;
		// a gallery (the legacy segment's pager) takes only its own parameters
		view.setLayoutParams(listView instanceof Gallery ? new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels)
				: new ViewGroup.LayoutParams(across, pixels));
	}

	/** Whether the row's flex container still waits for a layout pass (also called needsLayout). */
	public static boolean requiresLayout(LuaWidget row) {
		View view = row.getWidget();
		return view instanceof ContainerView && ((ContainerView) view).layoutPending;
	}

	/** Lets go of the copies of row templates that a list made (also called releaseWidgets). */
	public static void releaseClones(LuaWidget list, List<LuaWidget> clones) {
		for (LuaWidget clone : clones) {
			if (clone.parentWidget == list) {
				clone.parentWidget = null;
			}
		}
	}

	/** A Java int as a JS number. */
	public static Double toLuaNumber(int value) {
		return (double) value;
	}

	/** Deletes a directory with all that it holds. */
	public static void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}
}
