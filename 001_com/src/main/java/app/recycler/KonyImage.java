/*
 * Wraps one image for the scripting runtime and lets scripts inspect it, crop, scale, rotate,
 * re-encode, save it to the device gallery or look it up there. Each constructor fills rawImage
 * from a bitmap, raw data, another image, a widget snapshot or a skin asset; most then check it
 * through validateImage, which decodes it and turns it into a decoded bitmap or fails with a
 * LuaError. The editing methods decode the current source, build a new bitmap or byte array and
 * replace rawImage, updating or resetting the cached size. decodeBitmap is the shared decoding
 * step and overwrites the cached width, height and MIME type on every call. Gallery saving checks
 * options, permissions and storage on the calling thread, writes on a worker thread and reports
 * results to script callbacks as handler messages.
 */
package app.recycler;

import android.app.RecoverableSecurityException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SignalRunnable;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public class KonyImage extends KonyJSObject {
    /**
     * Current image source, read as a bitmap, an encoded byte array or a stream depending on its
     * content type; every editing method replaces it rather than changing it in place.
     */
    private StreamSource rawImage;
    /**
     * Cached width, with -1 meaning unknown; getWidth then decodes only the bounds to fill it.
     */
    private int mWidth;
    private int mHeight;
    /**
     * MIME type found by the last decodeBitmap call, null for in-memory bitmaps or when decoding
     * failed; toRawBytes uses it to skip needless re-encoding.
     */
    private String mimeType;

    public KonyImage(Bitmap img, long konyId) {
        mWidth = -1;
        mHeight = -1;

        // validateImage decodes this source, so a bitmap that cannot be read ends in a LuaError
        // here.
        rawImage = new StreamSource(img, 0);
        jsObject = konyId;
        validateImage();
    }

    public KonyImage(KonyImage otherImage, long konyId) {
        mWidth = -1;
        mHeight = -1;

        // The other image's source object is shared at first, but validateImage assigns a new
        // source to this image only, so the other image's field is left as it was.
        rawImage = otherImage.rawImage;
        jsObject = konyId;
        validateImage();
    }

    public KonyImage(StreamSource raw, long konyId) {
        mWidth = -1;
        mHeight = -1;
        rawImage = raw;
        jsObject = konyId;
        validateImage();
    }

    /**
     * Creates a KonyImage Object from widget
     */
    public KonyImage(LuaWidget widget, long konyId) {
        mWidth = -1;
        mHeight = -1;

        // Only a widget that has been rendered can be drawn; a widget in backup state fails with
        // code 1001.
        if (widget.getWidgetState() != LuaWidget.KONY_WIDGET_BACKUP) {
            View wv = widget.getWidget();
            Bitmap img = null;

            try {
                Bitmap snapshot;
                // Container views are copied from their drawing cache, which is turned off again
                // right after; other views are drawn into a new ARGB_8888 bitmap the size of the
                // view.
                if (wv instanceof ContainerView) {
                    wv.setDrawingCacheEnabled(true);
                    snapshot = Bitmap.createBitmap(wv.getDrawingCache());
                    wv.setDrawingCacheEnabled(false);
                } else {
                    snapshot = Bitmap.createBitmap(wv.getWidth(), wv.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(snapshot);
                    wv.draw(canvas);
                }
                img = snapshot;
            } catch (OutOfMemoryError e) {
                KonyApplication.getLogger().log(2, "Image", "OutOfMemoryError");
            } catch (Exception ex) {
                KonyApplication.getLogger().log(2, "Image", ex.getMessage());
            }

            // Unlike the other constructors this one skips validateImage, so the size stays -1
            // until getWidth or getHeight decodes the bounds.
            if (img != null) {
                rawImage = new StreamSource(img, 0);
                jsObject = konyId;
            } else {
                throw new LuaError(1000, "Error", "Unable to create image from given widget");
            }
        } else {
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }
    }

    public KonyImage(LuaWidget widget, long konyId, byte b) {
        mWidth = -1;
        mHeight = -1;

        if (widget.getWidgetState() != LuaWidget.KONY_WIDGET_BACKUP) {
            View wv = widget.getWidget();
            Bitmap[] img = new Bitmap[1];
            Rect rect = new Rect();
            // The capture covers the widget's visible area on screen; a widget with no visible
            // part fails at once.
            if (wv.getGlobalVisibleRect(rect)) {
                SignalRunnable delayedRunnable;
                // The capture runs on the main thread and stores its bitmap in the one-slot array;
                // this thread waits on the signal and reads the slot only after await returns.
                delayedRunnable = new SignalRunnable(new WidgetCaptureTask(this, rect, img));
                KonyMain.runOnMainThread((Runnable) delayedRunnable);
                delayedRunnable.await();
            } else {
                throw new LuaError(1000, "Error", "Cannot create image from widget that is out of bounds");
            }
            if (img[0] != null) {
                rawImage = new StreamSource(img[0], 0);
                jsObject = konyId;
            } else {
                throw new LuaError(1000, "Error", "Unable to create image from given widget");
            }
        } else {
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }

    }

    /**
     * Creates KonyImage from asset
     */
    public KonyImage(String asset, long konyId) {
        mWidth = -1;
        mHeight = -1;

        // Only a bitmap-backed drawable gives a source; any other drawable, or a missing bitmap,
        // leaves rawImage null, so validateImage throws.
        Drawable d = com.solvavo.api.ui.Skin.loadDrawable(asset);

        if (d instanceof BitmapDrawable) {
            Bitmap img = ((BitmapDrawable) d).getBitmap();
            if (img != null)
                rawImage = new StreamSource(img, 0);
        }
        jsObject = konyId;
        validateImage();
    }

    /**
     * Fully decodes the source and replaces it with the decoded bitmap, so later calls need no
     * further decoding; a null source or a failed decode ends in code 1000.
     */
    private void validateImage() {
        boolean isValid = false;
        if (rawImage != null) {
            Bitmap bitmap = decodeBitmap(false);

            if (bitmap != null) {
                isValid = true;

                int contenttype = rawImage.getContentType();
                // For content types 1003 and 1005 the bitmap is passed through
                // BitmapLoader.adjustBitmap with the original data, and the cached size is taken
                // from the adjusted result instead of the decoded bounds.
                if (contenttype == 1003 || contenttype == 1005) {
                    bitmap = BitmapLoader.adjustBitmap(rawImage.getData(), bitmap);
                    mWidth = bitmap.getWidth();
                    mHeight = bitmap.getHeight();
                }
                rawImage = new StreamSource(bitmap, 0);
            }
        }

        if (!isValid) {
            throw new LuaError(1000, "Error", "Unable to create image from given raw bytes");
        }
    }

    /**
     * Format -1 keeps the current encoding, 0 asks for PNG and 1 for JPEG; the data is re-encoded
     * at full quality only when the wanted format differs from the MIME type found by a
     * bounds-only decode. For example, PNG bytes asked for as format 1 give "image/png", which is
     * not a JPEG type, so compress turns them into JPEG at quality 100.
     */
    public final StreamSource toRawBytes(int format) {
        // A bounds-only decode refreshes mimeType without building pixels; for an in-memory bitmap
        // it leaves mimeType null, so any format other than -1 causes a compress.
        decodeBitmap(true);
        if (format != -1 && this.mimeType == null) {
            compress(format, 1.0f);
        } else if (format == 1 && (!this.mimeType.equalsIgnoreCase("image/jpeg") && !this.mimeType.equalsIgnoreCase("image/jpg"))) {
            compress(format, 1.0f);
        } else if (format == 0 && !this.mimeType.equalsIgnoreCase("image/png")) {
            compress(format, 1.0f);
        }

        // Whatever compress produced, or the existing source data, is wrapped in a new RawBytes
        // script object.
        return (StreamSource) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{rawImage.getData()});
    }

    public final Bitmap getBitmap() {
        // Performs a full decode each time; for a bitmap-backed source the stored bitmap itself is
        // returned.
        Bitmap bitmap = decodeBitmap(false);

        if (bitmap != null)
            return bitmap;
        return null;
    }

    public final int getWidth() {
        // Bounds-only decoding is enough to fill the size; if decoding fails the value stays -1.
        if (mWidth == -1)
            decodeBitmap(true);
        return mWidth;
    }

    public final int getHeight() {
        if (mHeight == -1)
            decodeBitmap(true);
        return mHeight;
    }

    /**
     * Returns null when onlyBounds is true for byte or stream sources, since BitmapFactory then
     * only fills the options; a stored bitmap is returned in both modes. The size and MIME type
     * fields are overwritten on every call, ending as -1, -1 and null when the source is null or
     * unreadable.
     */
    private Bitmap decodeBitmap(boolean onlyBounds) {
        Bitmap bitmap = null;
        int width = -1;
        int height = -1;
        String mimeType = null;

        if (rawImage != null) {
            InputStream istream = null;

            // content type 1004 holds a Bitmap, 1005 holds encoded bytes
            int contentType = rawImage.getContentType();
            if (contentType == 1004) {
                bitmap = (Bitmap) rawImage.getData();
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            } else if (contentType == 1005) {
                byte[] byteArray = (byte[]) rawImage.getData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = onlyBounds;
                bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                width = options.outWidth;
                height = options.outHeight;
                mimeType = options.outMimeType;

            } else {
                try {
                    // Stream sources open a new stream for each decode and close it in the finally
                    // block, even after an IOException.
                    istream = rawImage.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = onlyBounds;
                    bitmap = BitmapFactory.decodeStream(istream, null, options);
                    width = options.outWidth;
                    height = options.outHeight;
                    mimeType = options.outMimeType;
                } catch (IOException ex) {
                    KonyApplication.getLogger().log(0, "Image", "Unable to decode bitmap bounds: " + ex);
                } finally {
                    ValueConverter.closeQuietly(istream);
                }
            }
        }

        mWidth = width;
        mHeight = height;
        this.mimeType = mimeType;
        return bitmap;
    }

    /**
     * Splits the image into a grid of equal cells using integer division, so leftover pixels at
     * the right and bottom edges are dropped. For a 100x50 image split 3 by 2, each cell is 33x25
     * and the last pixel column is lost; counts of zero or less become 1.
     */
    public static KonyImage[] splitGrid(KonyImage image, int numOfCellsX, int numOfCellsY) {
        if (numOfCellsX <= 0)
            numOfCellsX = 1;
        if (numOfCellsY <= 0)
            numOfCellsY = 1;

        int srcImgWidth = image.getWidth();
        int srcImgHeight = image.getHeight();

        int clipWidth = srcImgWidth / numOfCellsX;
        int clipHeight = srcImgHeight / numOfCellsY;
        Rect[] regions = new Rect[numOfCellsX * numOfCellsY];

        int regionIndex = 0;
        // Cells are filled column by column, so cell (x, y) lands at index x * numOfCellsY + y; in
        // the 3 by 2 example index 1 is the cell at left 0, top 25.
        for (int x = 0; x < numOfCellsX; x++) {
            for (int y = 0; y < numOfCellsY; y++) {
                Rect rect = new Rect();
                rect.left = clipWidth * x;
                rect.top = clipHeight * y;
                // right and bottom receive the cell size, not edge positions, as decodeRegions
                // expects.
                rect.right = clipWidth;
                rect.bottom = clipHeight;
                regions[regionIndex] = rect;
                regionIndex++;
            }
        }

        return cropRegions(image, regions);
    }

    /**
     * Returns null for a null image or an empty region list; otherwise each crop becomes a new
     * RawBytes object and then a new script-side Image built from it, so the source image is not
     * changed.
     */
    public static KonyImage[] cropRegions(KonyImage image, Rect[] regions) {
        if (image == null || regions.length == 0) {
            return null;
        }

        Bitmap[] crops = decodeRegions(image.rawImage, regions);
        KonyImage[] images = new KonyImage[crops.length];
        for (int i = 0; i < crops.length; i++) {
            StreamSource bytes = (StreamSource) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{crops[i]});
            images[i] = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", new Object[]{bytes});
        }

        return images;
    }

    /**
     * Each region is read as left, top, width, height. Bitmap-backed sources are cut from the
     * bitmap in memory; byte and stream sources go through a BitmapRegionDecoder, so only the
     * requested parts are decoded. Any region that fails ends the whole call with a LuaError
     * instead of giving a partial result.
     */
    private static Bitmap[] decodeRegions(StreamSource rawImage, Rect[] regions) {
        Bitmap fullRect = null;
        BitmapRegionDecoder decoder = null;

        int contentType = rawImage.getContentType();
        if (contentType == 1004) {
            fullRect = (Bitmap) rawImage.getData();
        } else if (contentType == 1005) {
            byte[] data = (byte[]) rawImage.getData();
            try {
                // The decoder is created with isShareable set to true, so it may keep a reference
                // to the byte array instead of copying it.
                decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
            } catch (IOException e) {
                KonyApplication.getLogger().log(0, "Image", "Failed to crop Image: " + e);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }

        } else {
            InputStream istream = null;
            try {
                istream = rawImage.getInputStream();
                decoder = BitmapRegionDecoder.newInstance(istream, true);
            } catch (IOException e) {
                KonyApplication.getLogger().log(0, "Image", "Failed to crop Image: " + e);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            } finally {
                // The stream is closed right after the decoder is created, so the decoder has to
                // be built before this point.
                ValueConverter.closeQuietly(istream);
            }
        }

        // Both stay null only when the source type is a bitmap but its data is null; this then
        // falls through to the final LuaError.
        if (fullRect != null || decoder != null) {

            int regionCount = regions.length;
            Bitmap[] crops = new Bitmap[regionCount];

            for (int i = 0; i < regionCount; i++) {
                Rect crop = regions[i];
                Bitmap cropBitmap = null;

                // right and bottom carry the width and height of the region
                if (fullRect != null)
                    cropBitmap = Bitmap.createBitmap(fullRect, crop.left, crop.top, crop.right, crop.bottom);
                else if (decoder != null)
                    cropBitmap = decoder.decodeRegion(new Rect(crop.left, crop.top, crop.left + crop.right, crop.top + crop.bottom), null);

                if (cropBitmap == null)
                    throw new LuaError(1000, "Error", "Failed to crop iamge");

                crops[i] = cropBitmap;
            }

            return crops;
        }

        throw new LuaError(1000, "Error", "Failed to crop iamge");
    }

    public final void cropTo(int left, int top, int right, int bottom) {
        // decodeRegions reads the third and fourth values as width and height, so cropTo(10, 20,
        // 50, 40) keeps a 50x40 area starting at (10, 20).
        Bitmap[] crops = decodeRegions(this.rawImage, new Rect[]{new Rect(left, top, right, bottom)});
        Bitmap cropBitmap = crops[0];
        if (cropBitmap == null)
            throw new LuaError(1000, "Error", "Failed to crop image");
        rawImage = new StreamSource(cropBitmap, 0);
        // The size comes straight from the cropped bitmap, so no later decode is needed.
        mWidth = cropBitmap.getWidth();
        mHeight = cropBitmap.getHeight();
    }

    public final void scale(float factor) {
        Bitmap bitmap = decodeBitmap(false);
        if (bitmap == null) {
            throw new LuaError(1000, "Error", "Failed to scale image. Unable to decode source bitmap");
        }
        Matrix matrix = new Matrix();
        matrix.setScale(factor, factor);
        // One factor scales both axes with filtering; 0.5 turns a 200x100 image into 100x50, and
        // sizes are rounded by Bitmap.createBitmap.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (bitmap == null) {
            throw new LuaError(1000, "Error", "Failed to scale image.");
        }
        rawImage = new StreamSource(bitmap, 0);
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
    }

    /**
     * Quality is clamped to the range 0 to 1 and truncated to a percentage, so 0.755 becomes 75;
     * format 0 gives PNG and any other value gives JPEG, for which the quality matters.
     */
    public final void compress(int format, float quality) {
        Bitmap bitmap = decodeBitmap(false);
        if (bitmap == null) {
            throw new LuaError(1000, "Error", "Failed to compress image. Unable to decode source bitmap");
        }

        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

        if (quality > 1)
            quality = 1;
        else if (quality < 0)
            quality = 0;

        if (format == 0)
            compressFormat = Bitmap.CompressFormat.PNG;

        if (bitmap.compress(compressFormat, (int) (quality * 100), ostream)) {
            // After encoding the source holds bytes, so the size is reset to -1 and the next
            // getWidth or getHeight decodes the bounds again.
            rawImage = new StreamSource(ostream.toByteArray(), 0);
            mWidth = -1;
            mHeight = -1;
        } else {
            throw new LuaError(1000, "Error", "Failed to compress image.");
        }
    }

    /**
     * The angle is read from params[1] and must convert to a Double; fewer than two parameters
     * fail with code 100 and a missing or unconvertible angle with code 101.
     */
    public final void rotate2(Object[] params) {
        if (params.length <= 1) {
            throw new LuaError(100, "Error", "Invalid no of parameters passed to rotate()");
        }
        Object angleValue = null;
        if (params[1] != null && params[1] != LuaNil.nil) {
            angleValue = ValueConverter.convert(params[1], 1);
        }
        if (angleValue == null) {
            throw new LuaError(101, "Error", "Invalid angle type  passed to rotate,Expected:Type-Double");
        }
        float angle = ((Double) angleValue).floatValue();
        KonyApplication.getLogger().log(0, "Image", "Rotation Angle" + angle);
        // Only 0, 360 and -360 are skipped as no-ops; angles such as 720 still go through a
        // rotation.
        if (Math.abs(angle) == 0 || Math.abs(angle) == 360) {
            return;
        }
        try {
            Bitmap cropBitmap = null;
            Bitmap bitmap = decodeBitmap(false);
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(angle);
                // Rotation without filtering grows the bounds to fit the turned image, so a 100x50
                // image rotated by 90 becomes 50x100.
                cropBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                // Bitmap.createBitmap may return the same bitmap when the matrix changes nothing,
                // and then the source and size are kept.
                if (cropBitmap != null && cropBitmap != bitmap) {
                    rawImage = new StreamSource(cropBitmap, 0);
                    mWidth = cropBitmap.getWidth();
                    mHeight = cropBitmap.getHeight();
                }
            } else {
                KonyApplication.getLogger().log(0, "Image", "Unable to decode bitmap");
            }

        } catch (OutOfMemoryError e) {
            KonyApplication.getLogger().log(0, "Image", e.getMessage());
        } catch (Exception ex) {
            KonyApplication.getLogger().log(0, "Image", ex.getMessage());
        }
    }


    /**
     * Writes the bitmap to the gallery off the calling thread and reports the outcome through the
     * callbacks given to writeToMediaGallery2.
     */
    final class SaveToGalleryThread extends Thread {
        private Bitmap bitmap;
        private Object failureCallback;
        private Object successCallback;
        private String albumName;
        private String imageName;
        private Boolean overwrite;
        private String extension;
        private Boolean handleRecoverableException;

        public SaveToGalleryThread(Bitmap bmp, String aName, String iName, boolean owrite, String ext, boolean handleRE, Object success, Object failure) {
            bitmap = bmp;
            failureCallback = failure;
            successCallback = success;
            albumName = aName;
            imageName = iName;
            overwrite = (owrite) ? true : false;
            extension = ext;
            handleRecoverableException = (handleRE) ? true : false;
        }

        @Override
        public final void run() {
            try {
                String result;
                // Android 10 and above use the MediaStore save path, which also receives the
                // callbacks and the recoverable-exception flag; older versions use the legacy
                // path.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    result = BitmapLoader.saveImage(bitmap, albumName, imageName, overwrite.booleanValue(), extension, handleRecoverableException.booleanValue(), successCallback, failureCallback);
                } else {
                    result = BitmapLoader.saveImageLegacy(bitmap, albumName, imageName, overwrite.booleanValue(), extension);
                }
                // A null result means nothing was inserted or updated and is reported with code 3;
                // any other result string is passed to the success callback.
                if (result == null) {
                    postStatus(this.failureCallback, 3, "Failed to insert/update the image");
                    return;
                }
                postSuccess(successCallback, result);
            } catch (SecurityException e) {
                // A RecoverableSecurityException on Android 10 and above posts no callback here;
                // other security errors are reported with code 4 and all other errors with code 3.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
                    return;
                } else {
                    postStatus(this.failureCallback, 4, e.getMessage());
                }
            } catch (Exception e) {
                postStatus(this.failureCallback, 3, e.getMessage());
            }
        }
    }


    /**
     * Posts an error result as a message carrying the callback, with the code under key0 and the
     * text under key1; a callback equal to LuaNil.nil is skipped.
     */
    public static void postStatus(Object pErrCallback, int code, String msg) {
        if (pErrCallback != LuaNil.nil) {
            Message msg2 = Message.obtain();
            msg2.what = 1;
            msg2.obj = pErrCallback;
            Bundle data = new Bundle(2);
            data.putSerializable("key0", code);
            data.putSerializable("key1", msg);
            msg2.setData(data);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(msg2);
        }
    }


    /**
     * Posts a success result the same way as postStatus, with only the result string under key0.
     */
    public static void postSuccess(Object postSuccess, String msg) {
        if (postSuccess != LuaNil.nil) {
            Message msg2 = Message.obtain();
            msg2.what = 1;
            msg2.obj = postSuccess;
            Bundle data = new Bundle(1);
            data.putSerializable("key0", msg);
            msg2.setData(data);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(msg2);
        }
    }

    /**
     * MediaStore.getExternalVolumeNames exists only from Android 10, and the callers here check
     * for Android 10 or above before calling it.
     */
    public static boolean isExternalPrimaryAvailable() {
        Set<String> availableVolumeNames = MediaStore.getExternalVolumeNames(KonyMain.getAppContext());
        return availableVolumeNames.contains("external_primary");
    }

    /**
     * Reads an optional options table, checks the image, permissions and storage, then starts
     * SaveToGalleryThread; the checks run on the calling thread and the write runs on the new
     * thread.
     */
    public final void writeToMediaGallery2(Object obj) {
        String albumName = null;
        String imageName = null;
        boolean overwrite = false;
        boolean handleRecoverableException = false;
        String extensionType = null;
        Object successcallback = null;
        Object failurecallback = null;
        // Every option is optional; a missing key leaves its default, while a present key of the
        // wrong type throws code 100 at once.
        if (obj != null && obj instanceof LuaTable) {
            LuaTable table = (LuaTable) obj;
            Object result = table.getTable("albumName");
            if (result != LuaNil.nil) {
                if (!(result instanceof String)) {
                    throw new LuaError(100, "Error", "Invalid albumName passed to writeToMediaGallery()");
                }
                albumName = (String) result;
            }
            result = table.getTable("imageName");
            if (result != LuaNil.nil) {
                if (!(result instanceof String)) {

                    throw new LuaError(100, "Error", "Invalid imageName  passed to writeToMediaGallery()");
                }
                imageName = (String) result;
            }
            result = table.getTable("overwrite");
            if (result != LuaNil.nil) {
                result = ValueConverter.toBoolean(result);
                if (result == null) {
                    throw new LuaError(100, "Error", "Invalid overwrite type passed to writeToMediaGallery()");
                }
                overwrite = (Boolean) result;
            }
            result = table.getTable("extensionType");
            if (result != LuaNil.nil) {
                Double exType = (Double) ValueConverter.convert(result, 1);
                if (exType == null)
                    throw new LuaError(100, "Error", "Invalid extension  passed to writeToMediaGallery()");
                else {
                    // The number is truncated before the switch, so 1.7 selects "jpg"; any value
                    // other than 0 or 1 is rejected.
                    int extension = exType.intValue();
                    switch (extension) {
                        case 0:
                            extensionType = "png";
                            break;
                        case 1:
                            extensionType = "jpg";
                            break;
                        default:
                            throw new LuaError(100, "Error", "Invalid extensionType  passed to writeToMediaGallery()");

                    }
                }

            }
            // handleRecoverableException is read only when overwrite is true, and a value that
            // does not convert to a boolean is only logged.
            if (overwrite) {
                result = table.getTable("handleRecoverableException");
                if (result != LuaNil.nil) {
                    result = ValueConverter.toBoolean(result);
                    if (result != null) {
                        handleRecoverableException = (Boolean) result;
                    } else {
                        KonyApplication.getLogger().log(2, "Image", "Invalid handleRecoverableException type passed to writeToMediaGallery()");
                    }
                }
            }
            result = table.getTable("onSuccess");
            if (result != LuaNil.nil && !(result instanceof Function)) {
                throw new LuaError(100, "Error", "Invalid onSuccess callback  passed to writeToMediaGallery()");
            }
            // Callbacks are stored as found, so a LuaNil.nil callback makes postStatus and
            // postSuccess skip the message.
            successcallback = result;
            result = table.getTable("onFailure");
            if (result != LuaNil.nil && !(result instanceof Function)) {
                throw new LuaError(100, "Error", "Invalid onFailure callback  passed to writeToMediaGallery()");
            }
            failurecallback = result;
        }

        Bitmap bitmap = decodeBitmap(false);

        if (bitmap == null) {
            postStatus(failurecallback, 3, "INVALID IMAGE OBJECT");
            return;
        }
        // The permission request value depends on the Android version: 512 from Android 10,
        // otherwise 1536.
        int permissionReq = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 512 : 1536;
        int permissionCode;

        try {
            permissionCode = PermissionManager.handlePermissionsSync(permissionReq, "denied");
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "Image", "handlePermissionsSync Permission Denied");
            postStatus(failurecallback, 50001, "Insufficient permissions");
            return;
        }
        // Only code 50002 goes on to save; any other returned code ends the call without a
        // callback.
        if (permissionCode == 50002) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isExternalPrimaryAvailable()) {
                postStatus(failurecallback, 3, "External primary volume not available");
                return;
            }
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            long availableBlocks = root.getUsableSpace();
            // Usable space must be more than twice the bitmap's byte count, and zero usable space
            // always fails; a 1000x1000 ARGB_8888 bitmap uses 4,000,000 bytes, so more than
            // 8,000,000 bytes must be free.
            boolean available = availableBlocks == 0L || availableBlocks <= bitmap.getByteCount() * 2 ? false : true;
            if (!available) {
                postStatus(failurecallback, 2, "Insufficient external storage memory");
                return;
            }

            boolean sdcardwritable;
            String state = Environment.getExternalStorageState();
            sdcardwritable = Environment.MEDIA_MOUNTED.equals(state);

            if (!sdcardwritable) {
                postStatus(failurecallback, 3, "EXTERNAL STORAGE IS NOT WRITABLE");
                return;
            }
            SaveToGalleryThread savethread = new SaveToGalleryThread(bitmap, albumName, imageName, overwrite, extensionType, handleRecoverableException, successcallback, failurecallback);
            savethread.start();
        }
    }


    /**
     * Takes a LuaTable with a required string imageName and an optional string albumName, and
     * returns a RawBytes object wrapping the found image's Uri, or null when permission is not
     * granted or no image matches.
     */
    public static Object findImageInGallery(Object obj) {
        String albumnName = null;
        String imageName = null;
        LuaTable table = (LuaTable) obj;
        Object result = table.getTable("imageName");
        if (result != LuaNil.nil
                && (result instanceof String)) {
            imageName = (String) result;
        } else {
            throw new LuaError(100, "Error", "ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
        }
        result = table.getTable("albumName");
        if (result != LuaNil.nil) {
            if (!(result instanceof String)) {
                throw new LuaError(100, "Error", "Inavalid albumname passed to kony.image.findImageInGallery()");
            }
            albumnName = (String) result;
        }
        int permissionCode = PermissionManager.handlePermissionsSync(512, "permissionsDenied");
        Uri uri = null;
        if (permissionCode == 50002) {
            // On Android 10 and above the lookup runs only when the primary external volume is
            // present; otherwise uri stays null and null is returned.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                if (isExternalPrimaryAvailable()) {
                    uri = BitmapLoader.findImageUri(albumnName, imageName);
                }
            } else {
                uri = BitmapLoader.findImageUriLegacy(albumnName, imageName);
            }

            if (uri != null) {
                return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{uri});
            }
        }
        return null;
    }

}
