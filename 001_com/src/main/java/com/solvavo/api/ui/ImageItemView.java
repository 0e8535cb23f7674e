package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.recycler.ValueConverter;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An image tile of a gallery, an image strip, a cover flow or a segment row: the image of an app image name or of a
 * URL (downloaded in the background, the default image shown until it comes), optionally in a container of its own
 * with texts below it (see {@link ImageItemViewV2}).
 */
public class ImageItemView extends ImageView {

	private String source;
	private Drawable defaultDrawable;
	private boolean antiAlias;
	private boolean filter;
	private boolean galleryChild;
	private int gravity = -1;
	private int[] margins;
	private String fontName;
	private int textStyle = Typeface.NORMAL;
	private LinearLayout container;
	/** The texts shown below the image in the container. */
	final String[] texts = new String[2];

	public ImageItemView(Context context) {
		super(context);
	}

	/** Shows the image of an app image name or of an http(s) URL (also called bk, setImageUrl, setImage, loadImage). */
	public void setImageSource(String src) {
		source = src;
		if (src != null && (src.startsWith("http://") || src.startsWith("https://"))) {
			show(defaultDrawable);
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Download(src));
		} else {
			Drawable drawable = Skin.loadDrawable(src);
			show(drawable != null ? drawable : defaultDrawable);
		}
	}

	private void show(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			((BitmapDrawable) drawable).setAntiAlias(antiAlias);
			((BitmapDrawable) drawable).setFilterBitmap(filter);
		}
		setImageDrawable(drawable);
	}

	/** The image shown while there is none of the source's. */
	void setDefaultDrawable(Drawable drawable) {
		defaultDrawable = drawable;
		if (getDrawable() == null) {
			show(drawable);
		}
	}

	void setDefaultImage(String name) {
		setDefaultDrawable(Skin.loadDrawable(name));
	}

	/** The text that stands for the image (also called setLabel). */
	void setImageAlt(String alt) {
		setContentDescription(alt);
	}

	/** Whether the image is drawn anti-aliased and filtered when scaled. */
	void setState(boolean antiAlias, boolean filter) {
		this.antiAlias = antiAlias;
		this.filter = filter;
		show(getDrawable());
	}

	/** "bold", "italic", "bolditalic" or "normal": the style of the texts below the image. */
	void setTextStyle(String style) {
		String s = style.toLowerCase();
		textStyle = s.contains("bold") ? (s.contains("italic") ? Typeface.BOLD_ITALIC : Typeface.BOLD)
				: s.contains("italic") ? Typeface.ITALIC : Typeface.NORMAL;
	}

	void setFontName(String name) {
		fontName = name;
	}

	/** The margins of the container in its strip. */
	void setItemMargins(int[] margins) {
		this.margins = margins;
	}

	/** The gravity of the image and texts in the container. */
	void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/** Puts the image, and the texts that are set, in a container of its own (see {@link #getContainer}). */
	void build() {
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		if (gravity != -1) {
			container.setGravity(gravity);
		}
		container.addView(this);
		for (String text : texts) {
			if (text != null) {
				TextView view = new TextView(getContext());
				view.setText(text);
				view.setTypeface(Typeface.create(fontName, textStyle));
				container.addView(view);
			}
		}
		if (margins != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(margins[0], margins[1], margins[2], margins[3]);
			container.setLayoutParams(params);
		}
	}

	/** The view to add to the strip: the container once built, else the image itself (also called getItemView). */
	View getContainer() {
		return container != null ? container : this;
	}

	/** The tile goes straight into a gallery (a cover flow): the size it is given is a gallery child's. */
	void attachContainer() {
		galleryChild = true;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(galleryChild && !(params instanceof Gallery.LayoutParams) ? new Gallery.LayoutParams(params) : params);
	}

	/** Lets go of the image; a download still running is dropped. */
	public void cleanup() {
		source = null;
		setImageDrawable(null);
	}

	private final class Download implements Runnable {
		private final String url;

		Download(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			InputStream in = null;
			Bitmap bitmap = null;
			try {
				in = new URL(url).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				KonyApplication.getLogger().log(0, "ImageItemView", "image not loaded from " + url + ": " + e);
			} finally {
				ValueConverter.closeQuietly(in);
			}
			final Bitmap image = bitmap;
			KonyMain.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (image != null && url.equals(source)) {
						show(new BitmapDrawable(getResources(), image));
					}
				}
			});
		}
	}
}
