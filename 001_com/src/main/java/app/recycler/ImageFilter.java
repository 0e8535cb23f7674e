/*
 * Runs one image filter, chosen by a numeric id, on a bitmap taken from a JS parameter map, and
 * keeps the result for later retrieval. applyFilter resets the stored result, turns the filterName
 * entry into an integer, loads inputImage through loadImageParam, then branches on the id. Some
 * ids run a RenderScript kernel or intrinsic in a context created and destroyed within the call,
 * some hand off to BitmapFilters, and ids 1009 to 1020 draw the input over a background with a
 * Porter-Duff mode. Parameter problems raise LuaError with code 100 for a missing value, 101 for a
 * bad one and 102 for an unknown filter. getOutputImage wraps the stored bitmap as a new image
 * object, and clear drops it.
 */
package app.recycler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Float4;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.rs.ScriptC_Brightness;
import com.solvavo.rs.ScriptC_ColorClamp;
import com.solvavo.rs.ScriptC_Convolve;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Map;
import java.util.Vector;

/**
 * JS filter object that applies an image filter and keeps the resulting bitmap.
 */
public final class ImageFilter extends KonyJSObject {
    /**
     * Holds the result of the last successful applyFilter call. It is null before any call, after
     * clear, and after a call that threw, because applyFilter clears it first.
     */
    private Bitmap bitmap;

    /**
     * Stores the handle in the inherited jsObject field, which ties this Java object to its JS
     * counterpart.
     */
    public ImageFilter(long oid) {
        this.jsObject = oid;
    }

    /**
     * Apply filter on image
     * 
     * @param aFilterParams
     */
    public final void applyFilter(final Map aFilterParams) {
        // Clearing first means that a call which throws part way leaves no stale result from an
        // earlier filter, so getOutputImage then returns null.
        bitmap = null;
        final Object imageFilterIdObj =
                ValueConverter.convert(aFilterParams.get("filterName"), 1);
        // A null conversion result is reported as an unknown filter, the same error the default
        // branch gives for an unmatched id.
        if (imageFilterIdObj == null) {
            // Invalid filter id
            throw new LuaError(102, "Error", "Invalid filter name");
        }
        // intValue truncates, so 1002.0 and 1002.7 both select the blur branch.
        final int imageFilterId = ((Double) imageFilterIdObj).intValue();

        // The image is checked before the switch, so a missing or non-image inputImage is reported
        // even for an id that would otherwise fail as unknown.
        final Bitmap aInputImage = loadImageParam(aFilterParams, "inputImage");
        Bitmap aResultBitmap = null;

        switch (imageFilterId) {
        case 1000:

            final Object brightnessArg = aFilterParams.get("inputBrightness");
            // Both a Java null (key absent) and LuaNil (key present but nil) count as missing.
            if ((brightnessArg == null) || (brightnessArg == LuaNil.nil)) {
                // Missing parameter inputBrightness
                throw new LuaError(100, "Error",
                        "Parameter inputBrightness required");
            }
            final Double brightnessObj =
                    (Double) ValueConverter.convert(brightnessArg, 1);
            if (brightnessObj == null) {
                // Invalid parameter inputBrightness
                throw new LuaError(101, "Error",
                        "Invalid value for parameter inputBrightness");
            }
            // The value goes to the script unchanged as its fraction; no range check is made here.
            final float brValue = brightnessObj.floatValue();

            // Each RenderScript branch creates its own context and destroys it before breaking, so
            // when no step throws, no context outlives the call.
            final RenderScript rs =
                    RenderScript.create(KonyMain.getAppContext());

            final Allocation input = Allocation.createFromBitmap(rs, aInputImage);
            input.copyFrom(aInputImage);
            // The output shares the input's type, so it has the bitmap's dimensions and element
            // and can be copied straight into a bitmap made with the same width, height and
            // config.
            final Allocation output =
                    Allocation.createTyped(rs, input.getType());

            final ScriptC_Brightness brightnessScript =
                    new ScriptC_Brightness(rs);
            brightnessScript.set_fraction(brValue);

            brightnessScript.forEach_root(input, output);

            aResultBitmap = Bitmap.createBitmap(aInputImage.getWidth(),
                    aInputImage.getHeight(), aInputImage.getConfig());
            output.copyTo(aResultBitmap);

            // The script is destroyed before the context it was created in.
            brightnessScript.destroy();

            rs.destroy();

            break;

        case 1001:
            // Convolution with configurable radius
            final Object radiusArg = aFilterParams.get("inputRadius");
            if ((radiusArg == null) || (radiusArg == LuaNil.nil)) {
                // Missing parameter inputRadius
                throw new LuaError(100, "Error",
                        "Parameter inputRadius required");
            }
            final Double radiusObj2 = (Double) ValueConverter.convert(radiusArg, 1);
            if (radiusObj2 == null) {
                throw new LuaError(101, "Error",
                        "Invalid value for parameter inputRadius");
            }

            // intValue truncates the radius. Unlike the other radius branches, no range is
            // enforced here, so any integer, including zero or a negative one, reaches the script.
            final int radius2 = radiusObj2.intValue();
            final int width2 = aInputImage.getWidth();
            final int height2 = aInputImage.getHeight();

            final RenderScript rsContext2 =
                    RenderScript.create(KonyMain.getAppContext());

            // Allocate memory for Renderscript to work with
            final Allocation input2 = Allocation.createFromBitmap(rsContext2,
                    aInputImage, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SHARED);
            input2.copyFrom(aInputImage);
            final ScriptC_Convolve convolveScript =
                    new ScriptC_Convolve(rsContext2);

            convolveScript.set_width(width2);
            convolveScript.set_height(height2);
            convolveScript.set_radius(radius2);

            // The pass below iterates mCoords rather than the image, so input2 reaches the script
            // only through this binding, alongside the width, height and radius set above.
            convolveScript.set_pixelAlloc(input2);

            // Each cell holds its pixel coordinates packed as (x << 16) | y
            final Allocation mCoords = Allocation.createTyped(rsContext2,
                    new Type.Builder(rsContext2, Element.U32(rsContext2)).setX(
                            aInputImage.getWidth()).setY(aInputImage.getHeight()).create(),
                    Allocation.USAGE_SCRIPT);
            // The array is filled row by row, so index i equals y * width + x, the row-major order
            // copy2DRangeFrom reads. For x = 3, y = 5 the cell holds (3 << 16) | 5 = 196613. y
            // must stay below 65536 or it spills into the bits that hold x.
            final int coords[] = new int[aInputImage.getWidth() * aInputImage.getHeight()];
            int i = 0;
            for (int y = 0; y < height2; y++) {
                for (int x = 0; x < width2; x++) {
                    coords[i++] = (x << 16) | y;
                }
            }
            mCoords.copy2DRangeFrom(0, 0, aInputImage.getWidth(),
                    aInputImage.getHeight(), coords);

            // Allocate the result.
            aResultBitmap = Bitmap.createBitmap(aInputImage.getWidth(),
                    aInputImage.getHeight(), aInputImage.getConfig());

            // This has the same type as input2, so it has the image's size and pixel format, while
            // mCoords has the same size with 32-bit cells. The pass pairs each coordinate cell
            // with the output pixel at the same position.
            final Allocation output2 = Allocation.createTyped(rsContext2,
                    input2.getType(), Allocation.USAGE_SHARED);
            convolveScript.forEach_root(mCoords, output2);

            output2.copyTo(aResultBitmap);
            convolveScript.destroy();
            rsContext2.destroy();
            break;

        case 1002:
            // Apply Gaussian blur with configurable radius to the image.
            // Radius specified from 0 to 25
            final Object radiusArg2 = aFilterParams.get("inputRadius");
            if ((radiusArg2 == null) || (radiusArg2 == LuaNil.nil)) {
                // Missing parameter inputRadius
                throw new LuaError(100, "Error",
                        "Parameter inputRadius required");
            }
            final Double radiusObj3 = (Double) ValueConverter.convert(radiusArg2, 1);
            if (radiusObj3 == null) {
                // Wrong param value
                throw new LuaError(101, "Error",
                        "Invalid parameter inputRadius");
            }

            final int radius3 = radiusObj3.intValue();
            // The check runs after truncation: 25.9 becomes 25 and passes, while 0.5 becomes 0 and
            // is rejected. The bound matches the range setRadius accepts.
            if (radius3 <= 0 || radius3 > 25) {
                throw new LuaError(101, "Error",
                        "Parameter inputRadius out of range."
                                + " Supported range 0 < inputRadius <= 25");
            }

            final RenderScript rsContext =
                    RenderScript.create(KonyMain.getAppContext());

            final Allocation input31 =
                    Allocation.createFromBitmap(rsContext, aInputImage,
                            Allocation.MipmapControl.MIPMAP_NONE,
                            Allocation.USAGE_SCRIPT);

            final Allocation output3 =
                    Allocation.createTyped(rsContext, input31.getType());

            // The intrinsic is created for four 8-bit channels, the layout of ARGB_8888 bitmaps.
            // setInput and setRadius must both come before forEach, which writes the blurred
            // pixels into output3.
            final ScriptIntrinsicBlur blurIntrinsics =
                    ScriptIntrinsicBlur.create(rsContext, Element.U8_4(rsContext));

            blurIntrinsics.setInput(input31);

            blurIntrinsics.setRadius(radius3);

            blurIntrinsics.forEach(output3);

            aResultBitmap = Bitmap.createBitmap(aInputImage.getWidth(),
                    aInputImage.getHeight(), aInputImage.getConfig());
            output3.copyTo(aResultBitmap);

            blurIntrinsics.destroy();

            rsContext.destroy();
            break;

        case 1003:
            // Dilation filter with configurable radius.
            // Radius specified either as 1 or 2
            final Object radiusArg3 = aFilterParams.get("inputRadius");
            if ((radiusArg3 == null) || (radiusArg3 == LuaNil.nil)) {
                // Missing parameter inputRadius
                throw new LuaError(100, "Error",
                        "Parameter inputRadius required");
            }
            final Double radiusObj4 = (Double) ValueConverter.convert(radiusArg3, 1);
            if (radiusObj4 == null) {
                // Wrong param value
                throw new LuaError(101, "Error",
                        "Invalid parameter inputRadius");
            }
            final int radius4 = radiusObj4.intValue();
            // The check runs after truncation, so 1.9 counts as 1 and 2.5 as 2; anything else,
            // including 0, is rejected.
            if (radius4 != 1 && radius4 != 2) {
                throw new LuaError(101, "Error",
                        "Parameter inputRadius out of range."
                                + " Valid values are 1 or 2");

            }
            aResultBitmap = BitmapFilters.dilate(aInputImage, radius4);
            break;

        case 1004:
            // Erosion filter with configurable radius.
            // Radius specified either as 1 or 2
            final Object radiusArg4 = aFilterParams.get("inputRadius");
            if ((radiusArg4 == null) || (radiusArg4 == LuaNil.nil)) {
                // Missing parameter inputRadius
                throw new LuaError(100, "Error",
                        "Parameter inputRadius required");
            }
            final Double radiusObj5 = (Double) ValueConverter.convert(radiusArg4, 1);
            if (radiusObj5 == null) {
                // Wrong param value
                throw new LuaError(101, "Error",
                        "Invalid parameter inputRadius");
            }
            final int radius5 = radiusObj5.intValue();
            // Erosion accepts the same two radii as dilation, with the same truncation, so 2.9 is
            // taken as 2.
            if (radius5 != 1 && radius5 != 2) {
                throw new LuaError(101, "Error",
                        "Parameter inputRadius out of range."
                                + " Valid values are 1 or 2");
            }
            aResultBitmap = BitmapFilters.erode(aInputImage, radius5);
            break;

        case 1005:
            // Detects edges of an image.
            // Radius specified either as 1 or 2

            final Object radiusArg5 = aFilterParams.get("inputRadius");
            if ((radiusArg5 == null) || (radiusArg5 == LuaNil.nil)) {
                // Missing parameter inputRadius
                throw new LuaError(100, "Error",
                        "Parameter inputRadius required");
            }
            final Double radiusObj6 = (Double) ValueConverter.convert(radiusArg5, 1);
            if (radiusObj6 == null) {
                // Wrong param value
                throw new LuaError(101, "Error",
                        "Invalid value for parameter inputRadius");
            }
            final int radius6 = radiusObj6.intValue();
            // Edge detection takes the same two radii; the message differs from the other branches
            // only in naming an invalid value rather than an invalid parameter.
            if (radius6 != 1 && radius6 != 2) {
                throw new LuaError(101, "Error",
                        "Parameter inputRadius out of range."
                                + " Valid values are 1 or 2");
            }

            aResultBitmap = BitmapFilters.findEdges(aInputImage, radius6);
            break;

        case 1006:
            // Apply inputRVector, inputGVector, inputBVector, inputAVector,
            // inputBiasVector to every pixel inside the image.
            // Vectors are given as LuaTables with at least 4 values

            final float[] inputR = loadVectorParam(aFilterParams, "inputRVector");
            // The vectors are loaded in R, G, B, A, bias order, so when several are missing the
            // error names the earliest of them.
            final float[] inputG = loadVectorParam(aFilterParams, "inputGVector");
            final float[] inputB = loadVectorParam(aFilterParams, "inputBVector");
            final float[] inputA = loadVectorParam(aFilterParams, "inputAVector");
            final float[] inputBias = loadVectorParam(aFilterParams,
                    "inputBiasVector");

            // Each vector holds exactly four floats here, whatever the length of the table that
            // was passed in.
            aResultBitmap = BitmapFilters.applyColorMatrix(aInputImage, inputR, inputG, inputB, inputA,
                    inputBias);
            break;

        case 1007:

            // Clamps each color component between inputMinComponents
            // and inputMaxComponents

            final float[] minComp = loadVectorParam(aFilterParams,
                    "inputMinComponents");
            // Both bounds must be tables with at least four numbers, and only their first four
            // entries are used.
            final float[] maxComp = loadVectorParam(aFilterParams,
                    "inputMaxComponents");

            final RenderScript colorClampRs = RenderScript.create(KonyMain.getAppContext());

            aResultBitmap = Bitmap.createBitmap(aInputImage.getWidth(),
                    aInputImage.getHeight(), aInputImage.getConfig());
            // The input is copied into a shared allocation. oa takes the same type, so its
            // contents fit aResultBitmap, which was made with the input's width, height and
            // config.
            final Allocation bs = Allocation.createFromBitmap(colorClampRs, aInputImage,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SHARED);
            bs.copyFrom(aInputImage);
            final Allocation oa = Allocation.createTyped(colorClampRs, bs.getType(),
                    Allocation.USAGE_SHARED);

            // Components map to the Float4 in table order: index 0 to x, through index 3 to w.
            final Float4 min = new Float4(minComp[0], minComp[1], minComp[2], minComp[3]);

            final Float4 max = new Float4(maxComp[0], maxComp[1], maxComp[2], maxComp[3]);

            final ScriptC_ColorClamp colorClampScript = new ScriptC_ColorClamp(colorClampRs);
            colorClampScript.set_minVector(min);
            colorClampScript.set_maxVector(max);
            colorClampScript.forEach_root(bs, oa);
            oa.copyTo(aResultBitmap);

            colorClampScript.destroy();
            colorClampRs.destroy();
            break;

        case 1008:
            // Color inversion: c' = 255 - c for RGB, alpha unchanged
            final float[] minVec = new float[] { -1.0F, 0f, 0f, 0f };
            final float[] midVec = new float[] { 0.0f, -1.0f, 0.0f, 0.0f };
            final float[] maxVec = new float[] { 0.0f, 0.0f, -1.0f, 0.0f };
            final float[] stdVec = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
            final float[] maxMinVec = new float[] { 255.0f, 255.0f, 255.0f, 0 };
           
            aResultBitmap = BitmapFilters.applyColorMatrix(aInputImage, minVec, midVec, maxVec, stdVec,
                    maxMinVec);
            break;

        case 1009:
            // Ids 1009 to 1020 differ only in the transfer mode handed to applyPorterDuffBlend,
            // and each needs an inputBackgroundImage as well as inputImage.
            aResultBitmap = applyPorterDuffBlend(aInputImage, aFilterParams,
                    PorterDuff.Mode.ADD);
            break;

        case 1010:
            aResultBitmap = applyPorterDuffBlend(aInputImage, aFilterParams,
                    PorterDuff.Mode.CLEAR);
            break;

        case 1011:
            aResultBitmap = applyPorterDuffBlend(aInputImage, aFilterParams,
                    PorterDuff.Mode.DARKEN);
            break;

        case 1012:
            aResultBitmap = applyPorterDuffBlend(aInputImage, aFilterParams,
                    PorterDuff.Mode.LIGHTEN);
            break;

        case 1013:
            aResultBitmap = applyPorterDuffBlend(aInputImage, aFilterParams,
                    PorterDuff.Mode.MULTIPLY);
            break;

        case 1014:
            aResultBitmap = applyPorterDuffBlend(aInputImage, aFilterParams,
                    PorterDuff.Mode.OVERLAY);
            break;

        case 1015:
            aResultBitmap = applyPorterDuffBlend(aInputImage, aFilterParams,
                    PorterDuff.Mode.SCREEN);
            break;

        case 1016:
            aResultBitmap = applyPorterDuffBlend(aInputImage, aFilterParams,
                    PorterDuff.Mode.SRC_ATOP);
            break;

        case 1017:
            aResultBitmap = applyPorterDuffBlend(aInputImage, aFilterParams,
                    PorterDuff.Mode.SRC_IN);
            break;

        case 1018:
            aResultBitmap = applyPorterDuffBlend(aInputImage, aFilterParams,
                    PorterDuff.Mode.SRC_OUT);
            break;

        case 1019:
            aResultBitmap = applyPorterDuffBlend(aInputImage, aFilterParams,
                    PorterDuff.Mode.SRC_OVER);
            break;

        case 1020:
            aResultBitmap = applyPorterDuffBlend(aInputImage, aFilterParams,
                    PorterDuff.Mode.XOR);
            break;

        case 1021:

            // InputRVector: [0.5f, 0.5f, 0.5f, 0.0f]
            // InputGVector: [0.5f, 0.5f, 0.5f, 0.0f]
            // InputBVector: [0.5f, 0.5f, 0.5f, 0.0f]
            // InputAVector: [0.0f, 0.0f, 0.0f, 1.0f]
            // InputBiasVector: [0.0f, 0.0f, 0.0f, 0.0f]
            final float[] grayFillerR = new float[] { 0.5f, 0.5f, 0.5f, 0.0f };
            // The three colour rows are identical, so R, G and B all receive the same weighted sum
            // and the result is gray. A pixel of 40, 60, 20 gives 0.5 * 120 = 60 in each channel.
            // The alpha row keeps alpha, and the zero bias adds nothing.
            final float[] grayFillerG = new float[] { 0.5f, 0.5f, 0.5f, 0.0f };
            final float[] grayFillerB = new float[] { 0.5f, 0.5f, 0.5f, 0.0f };
            final float[] grayAlpha = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
            final float[] grayBias = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };

            aResultBitmap = BitmapFilters.applyColorMatrix(aInputImage, grayFillerR, grayFillerG,
                    grayFillerB, grayAlpha, grayBias);
            break;

        default:
            // Invalid filter id
            throw new LuaError(102, "Error", "Invalid filter name");
        }

        // Only a non-null result is stored; otherwise the field keeps the null set at the top of
        // the method.
        if (aResultBitmap != null) {
            this.bitmap = aResultBitmap;
        }
    }

    /**
     * Returns the bitmap inside a KonyImage parameter, checking in turn that the entry is present
     * and not LuaNil (code 100), that it is a KonyImage (101), and that the image holds a bitmap
     * (101). It is shared by the input and background lookups, so each error names its own
     * parameter.
     */
    private static Bitmap loadImageParam(final Map aFilterParams,
            final String aParamName) {
        final Object inputObj = aFilterParams.get(aParamName);
        if ((inputObj == null) || (inputObj == LuaNil.nil)) {
            // Missing parameter
            throw new LuaError(100, "Error", "Parameter " + aParamName
                    + " required");
        }
        if (!(inputObj instanceof KonyImage)) {
            // Incompliant type parameter
            throw new LuaError(101, "Error",
                    "Invalid type of value for parameter " + aParamName);
        }

        final KonyImage inputImage = (KonyImage) inputObj;
        final Bitmap inputBitmap = inputImage.getBitmap();

        if (inputBitmap == null) {
            // Invalid param
            throw new LuaError(101, "Error", "Invalid parameter " + aParamName);
        }

        return inputBitmap;
    }
    
    /**
     * Clears applied filter result
     */
    public final void clear() {
        // After this, getOutputImage returns null until the next successful applyFilter.
        bitmap = null;
    }
    
    /**
     * Get resulted image
     * 
     * @return the filtered image, or null if no filter result is stored
     */
    public final KonyImage getOutputImage() {
        // The field is read once into a local, so the null check and the wrapping use the same
        // bitmap.
        final Bitmap aBitmap = this.bitmap;
        if (aBitmap != null) {
            // Each call creates a new JS image object around the stored bitmap, so two calls give
            // two objects.
            return (KonyImage) KonyJSVM.createJSObject("kony.image.Image",
                    new Object[] { aBitmap });
        }
        return null;
    }

    /**
     * Reads exactly four floats from the list part of a LuaTable parameter. A missing entry and a
     * table with fewer than four list values both raise code 100, and a non-table raises 101.
     * Values past the fourth are ignored, so a six-entry table yields its first four.
     */
    private static float[] loadVectorParam(final Map aFilterParams,
            final String aParamName) {
        final Object inputRObj = aFilterParams.get(aParamName);
        if ((inputRObj == null) || (inputRObj == LuaNil.nil)) {
            // Missing parameter
            throw new LuaError(100, "Error", "Parameter " + aParamName
                    + " required");
        }
        if (!(inputRObj instanceof LuaTable)) {
            // Incompliant type parameter
            throw new LuaError(101, "Error", "Invalid value for paramter "
                    + aParamName);
        }
        final LuaTable inputRTable = (LuaTable) inputRObj;
        final Vector inputRArr = inputRTable.list;
        final int size = 4;
        if (inputRArr.size() < size) {
            // Not enough values
            throw new LuaError(100, "Error",
                    "Insufficient values for parameter " + aParamName);
        }
        final float[] inpRValues = new float[size];
        for (int i = 0; i < size; i++) {
            // Each entry goes through the same conversion as the scalar parameters and is then
            // narrowed from double to float.
            final Double vecComp = (Double) ValueConverter.convert(inputRArr.get(i),
                    1);
            inpRValues[i] = vecComp.floatValue();
        }

        return inpRValues;
    }

    private Bitmap applyPorterDuffBlend(final Bitmap aInputImage,
            final Map aFilterParams,
            final PorterDuff.Mode aMode) {
        // The background is required even for CLEAR, and it is checked before anything is drawn.
        final Bitmap backgroundImage = loadImageParam(aFilterParams,
                "inputBackgroundImage");
        // The output takes the background's size and is always ARGB_8888, so the input image's
        // size and config never decide the result's dimensions or format.
        final Bitmap output = Bitmap.createBitmap(backgroundImage.getWidth(),
                backgroundImage.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvasBg = new Canvas(output);
        // Drawing the background first makes it the destination; the input drawn next is the
        // source that the mode combines with it.
        canvasBg.drawBitmap(backgroundImage, 0.0f, 0.0f, null);

        final Paint blendPaint = new Paint();

        final PorterDuffXfermode aPorterDuffMode =
                new PorterDuffXfermode(aMode);
        blendPaint.setXfermode(aPorterDuffMode);

        // The input is placed at the top-left corner. Parts beyond the background's bounds are
        // clipped, and where the input is smaller, pixels outside it keep the background
        // unchanged.
        canvasBg.drawBitmap(aInputImage, 0.0f, 0.0f, blendPaint);
        return output;
    }
}
