/*
 * Exercises the JS image object: building it from raw bytes, a bitmap or a laid-out widget;
 * cropping, scaling, rotating and splitting; PNG encoding; filters; and writing to the media
 * gallery. Every test starts the activity through ServiceCallTest.launch before creating JS
 * objects through KonyJSVM. picture supplies a 4 by 2 bitmap whose halves differ in color, so each
 * pixel assertion shows which half a result came from. filtered applies one filter through the
 * Filter constructor's functions 0 and 1 and returns the output image.
 */
package app.recycler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

	/** 4x2: the left half (100, 50, 30), the right half white. */
	private static Bitmap picture() {
		// The pixels of a fresh bitmap are filled column by column, brown when x < 2.
		Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 2; y++) {
				bitmap.setPixel(x, y, x < 2 ? Color.rgb(100, 50, 30) : Color.WHITE);
			}
		}
		return bitmap;
	}

	/** Applies the filter to the input with the other params given as name, value, ...; its output image. */
	private static KonyImage filtered(ImageFilter filter, double filterId, KonyImage input, Object... more) {
		// filterName and inputImage are set before the extra pairs, so an extra pair with the same
		// key would replace them.
		LuaTable params = new LuaTable();
		params.setTable("filterName", filterId);
		params.setTable("inputImage", input);
		for (int i = 0; i < more.length; i += 2) {
			params.setTable(more[i], more[i + 1]);
		}
		// Function 0 takes the filter with its params, and function 1 returns the output image as
		// element 0 of its result.
		KonyJSVM.getConstructor("kony.filter.Filter").execute(0, new Object[]{filter, params});
		return (KonyImage) KonyJSVM.getConstructor("kony.filter.Filter").execute(1, new Object[]{filter})[0];
	}

	@Test
	public void imageIsCroppedScaledRotatedAndEncoded() {
		ServiceCallTest.launch();
		Object raw = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{picture()});
		KonyImage image = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", new Object[]{raw});
		// A 2 by 2 crop starting at x 1 keeps one brown column and one white column, so (0, 1) is
		// brown and (1, 1) is white.
		image.cropTo(1, 0, 2, 2);
		assertEquals(2, image.getWidth());
		assertEquals(Color.rgb(100, 50, 30), image.getBitmap().getPixel(0, 1));
		assertEquals(Color.WHITE, image.getBitmap().getPixel(1, 1));

		// Scaling the 2 by 2 crop by 2 gives 4 by 4.
		image.scale(2f);
		assertEquals(4, image.getWidth());
		assertEquals(4, image.getHeight());

		KonyImage wide = new KonyImage(picture(), 0);
		// A 90 degree turn swaps the 4 by 2 size to 2 by 4.
		wide.rotate2(new Object[]{wide, 90.0});
		assertEquals(2, wide.getWidth());
		assertEquals(4, wide.getHeight());

		// The expected halves are 2 by 2 each: cell 0 is all brown and cell 1 all white.
		KonyImage[] cells = KonyImage.splitGrid(new KonyImage(picture(), 0), 2, 1);
		assertEquals(Color.rgb(100, 50, 30), cells[0].getBitmap().getPixel(1, 1));
		assertEquals(Color.WHITE, cells[1].getBitmap().getPixel(0, 0));

		View view = new View(RuntimeEnvironment.getApplication());
		view.setBackgroundColor(Color.BLUE);
		// The view is laid out at 6 by 3 px, so the snapshot has a size. (5, 2) is its bottom
		// right pixel, which must be the background blue.
		view.layout(0, 0, 6, 3);
		LuaWidget widget = DeviceApisTest.widget(null, view);
		widget.widgetState = LuaWidget.KONY_WIDGET_RESTORE;
		KonyImage snapshot = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", new Object[]{widget});
		assertEquals(6, snapshot.getWidth());
		assertEquals(Color.BLUE, snapshot.getBitmap().getPixel(5, 2));

		// Encoding with argument 0 yields byte content. Decoding it back keeps the white right
		// half at (3, 0).
		StreamSource png = new KonyImage(picture(), 0).toRawBytes(0);
		assertEquals(StreamSource.CONTENT_BYTES, png.getContentType());
		KonyImage decoded = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", new Object[]{png});
		assertEquals(Color.WHITE, decoded.getBitmap().getPixel(3, 0));
	}

	@Test
	public void anImageOfAWidgetNotOnScreenIsRefused() {
		ServiceCallTest.launch();
		// Unlike the snapshot in the test above, this view is never laid out, and building the
		// image fails with error code 1000.
		LuaWidget widget = DeviceApisTest.widget(null, new View(RuntimeEnvironment.getApplication()));
		widget.widgetState = LuaWidget.KONY_WIDGET_RESTORE;
		try {
			new KonyImage(widget, 0, (byte) 0);
			fail();
		} catch (LuaError e) {
			assertEquals(1000, e.getErrorCode());
		}
	}

	@Test
	public void grayAndInvertFiltersChangeThePixelsAndAnUnknownFilterIsRefused() {
		ServiceCallTest.launch();
		KonyImage input = new KonyImage(picture(), 0);
		// One filter object is reused for every run below, so each run replaces the previous
		// output.
		ImageFilter filter = (ImageFilter) KonyJSVM.createJSObject("kony.filter.Filter", new Object[0]);

		Bitmap gray = filtered(filter, 1021, input).getBitmap();
		assertEquals(Color.rgb(90, 90, 90), gray.getPixel(0, 0));
		assertEquals(Color.WHITE, gray.getPixel(3, 1));

		Bitmap inverted = filtered(filter, 1008, input).getBitmap();
		// Each channel of the brown pixel becomes 255 minus itself: 155, 205, 225. White becomes
		// black.
		assertEquals(Color.rgb(155, 205, 225), inverted.getPixel(1, 0));
		assertEquals(Color.BLACK, inverted.getPixel(2, 0));

		// With radius 1, the pixel at x 1 takes the white of its neighbor at x 2, while x 0, whose
		// neighbors are both brown, stays brown.
		Bitmap dilated = filtered(filter, 1003, input, "inputRadius", 1.0).getBitmap();
		assertEquals(Color.WHITE, dilated.getPixel(1, 0));
		assertEquals(Color.rgb(100, 50, 30), dilated.getPixel(0, 0));

		// Function 2 leaves the filter with no output image.
		KonyJSVM.getConstructor("kony.filter.Filter").execute(2, new Object[]{filter});
		assertEquals(null, filter.getOutputImage());
		try {
			// An unsupported filter id fails with error code 102.
			filtered(filter, 999, input);
			fail();
		} catch (LuaError e) {
			assertEquals(102, e.getErrorCode());
		}
	}

	@Test
	public void imageIsWrittenToTheGalleryThroughMediaStore() throws Exception {
		KonyMain main = ServiceCallTest.launch();
		Application app = RuntimeEnvironment.getApplication();
		// A mounted primary storage volume is registered before any gallery write.
		shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
				Environment.getExternalStorageDirectory(), "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
				.setIsPrimary(true).build());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MapUtilsTest.Callback done = new MapUtilsTest.Callback();
		MapUtilsTest.Callback failed = new MapUtilsTest.Callback();
		LuaTable options = new LuaTable();
		options.setTable("albumName", "Trips");
		options.setTable("imageName", "beach");
		options.setTable("onSuccess", done);
		options.setTable("onFailure", failed);

		new KonyImage(picture(), 0).writeToMediaGallery2(options);
		// Without READ_EXTERNAL_STORAGE granted, the write fails with code 50001 and a message,
		// and the insert is not reported as done.
		assertArrayEquals(new Object[]{50001, "Insufficient permissions"}, failed.await());

		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		new KonyImage(picture(), 0).writeToMediaGallery2(options);
		// The same options are reused; after the grant, onSuccess receives the new content URI as
		// its first argument.
		String uri = (String) done.await()[0];
		assertTrue(uri, uri.startsWith("content://media/external_primary/images/media/"));
		ContentValues inserted = shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
		// The image name gains a .png extension, and the album becomes a folder under Pictures.
		assertEquals("beach.png", inserted.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertEquals("Pictures/Trips/", inserted.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
	}
}
