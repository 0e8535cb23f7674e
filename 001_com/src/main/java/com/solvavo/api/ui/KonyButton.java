/*
 * Turns a themed Android button into a skinned widget that sits inside its own LinearLayout
 * container, which is what gets placed in the parent layout. Skins for the normal, focus, pressed
 * and disabled cases are first stored by the setter methods. applyBackground then merges them, any
 * image and the scaled padding into one background, a text ColorStateList and the padding.
 * drawableStateChanged reapplies the matching skin on every press or focus change. Images can come
 * from a URI, bytes, a bitmap or a stream decoded off the UI thread; they replace the normal and
 * enabled backgrounds and can lock the height to the image's aspect ratio. Context-menu entries,
 * an overlay badge, an outline overlay and accessibility text are extra features on the same view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import app.recycler.BackgroundProvider;
import app.recycler.BitmapBackground;
import app.recycler.BitmapLoader;
import app.recycler.RoundedDrawable;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Four skin slots feed applyBackground: materialSkin (setNormalSkin), onTapSkin (setFocusSkin),
 * colorPalette (setPressedSkin) and focusSkin (setDisabledSkin); use the setter names, not the
 * field names, to tell them apart.
 */
public final class KonyButton
        extends AppCompatButton implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, KonyWidget {
    /**
     * The negative attribute id matches any state in which the view is not enabled, following the
     * StateListDrawable and ColorStateList convention.
     */
    private static final int[] DISABLED_STATE_SET;

    static {
        DISABLED_STATE_SET = new int[]{-android.R.attr.state_enabled};
    }

    /**
     * Created only by post, when a runnable must run while the view is detached.
     */
    private Handler mHandler;
    /**
     * Set once a decoded image with a known width exists; onMeasure then derives the height from
     * imageWidth and imageHeight.
     */
    private boolean keepAspectRatio;
    private int imageWidth;
    private int imageHeight;
    /**
     * The theme background captured in init before any skin is set; the skin setters fall back to
     * it, and applyBackground compares against it by reference.
     */
    private Drawable defaultBackground;
    /**
     * Built fresh on each applyBackground pass that needs more than one background; kept so
     * cleanup can detach its callback.
     */
    private StateListDrawable stateBackground;
    private ColorStateList stateColors;
    private BackgroundProvider backgroundProvider;
    private boolean fixedHeight;
    /**
     * Last percentage given to applyScale, so refreshScale can apply it again.
     */
    private int scalePercent;
    private Drawable decodedImage;
    private Drawable imageOverride;
    private Skin materialSkin;
    private Skin onTapSkin;
    private Skin colorPalette;
    private Skin focusSkin;
    /**
     * Left, top, right and bottom margins for the container; setMargins overwrites it and
     * setMinimumHeightCompat reads it.
     */
    private int[] shadowParams;
    /**
     * Unscaled padding as given to setPaddingValues; applyScale derives paddingScaled from it, so
     * repeated scaling never compounds.
     */
    private Rect paddingBase;
    /**
     * Padding actually used by applyBackground; while it is null, padding comes from the default
     * background or from fixed dp values.
     */
    private Rect paddingScaled;
    private Bitmap sourceBitmap;
    private LinearLayout.LayoutParams arrangeLayoutParams;
    private LinearLayout.LayoutParams outerLayoutParams;
    private LinearLayout container;
    private Drawable normalDrawable;
    private Drawable enabledDrawable;
    private Drawable disabledDrawable;
    private Drawable pressedDrawable;
    private BlurOverlay layoutHelper;
    private boolean visibleState;
    /**
     * -1 means no override; any other value is reapplied by updateState after each skin has been
     * applied.
     */
    private int textColorOverride;
    private Vector<ContextMenuItem> contextMenuItems;
    private ContextMenuHandler menuListener;
    /**
     * True only while setOverlayText holds non-blank text; onDraw checks it before touching
     * textOverlay.
     */
    private boolean hasOverlayText;
    private BadgeDrawer textOverlay;
    /**
     * Stored and returned by the touch-enabled accessors only; nothing else in this class reads
     * it.
     */
    private boolean layoutFlag;
    private Context context;

    public KonyButton(Context context) {
        super(context);
        this.decodedImage = null;
        this.imageOverride = null;
        this.materialSkin = null;
        this.onTapSkin = null;
        this.colorPalette = null;
        this.focusSkin = null;
        this.shadowParams = new int[]{0, 0, 0, 0};
        this.paddingBase = null;
        this.paddingScaled = null;
        this.sourceBitmap = null;
        this.arrangeLayoutParams = null;
        this.outerLayoutParams = null;
        this.container = null;
        this.normalDrawable = null;
        this.enabledDrawable = null;
        this.disabledDrawable = null;
        this.pressedDrawable = null;
        this.layoutHelper = null;
        this.visibleState = false;
        this.textColorOverride = -1;
        this.contextMenuItems = null;
        this.menuListener = null;
        this.hasOverlayText = false;
        this.textOverlay = null;
        this.layoutFlag = false;
        this.context = context;
        this.init();
    }

    /**
     * Same field setup as the single-argument constructor; the int argument is not read.
     */
    public KonyButton(Context context, final int n) {
        super(context, null, 0);
        this.decodedImage = null;
        this.imageOverride = null;
        this.materialSkin = null;
        this.onTapSkin = null;
        this.colorPalette = null;
        this.focusSkin = null;
        this.shadowParams = new int[]{0, 0, 0, 0};
        this.paddingBase = null;
        this.paddingScaled = null;
        this.sourceBitmap = null;
        this.arrangeLayoutParams = null;
        this.outerLayoutParams = null;
        this.container = null;
        this.normalDrawable = null;
        this.enabledDrawable = null;
        this.disabledDrawable = null;
        this.pressedDrawable = null;
        this.layoutHelper = null;
        this.visibleState = false;
        this.textColorOverride = -1;
        this.contextMenuItems = null;
        this.menuListener = null;
        this.hasOverlayText = false;
        this.textOverlay = null;
        this.layoutFlag = false;
        this.context = context;
        this.init();
    }

    /**
     * Must run after the superclass constructor, because the theme background it captures becomes
     * the fallback for every skin setter.
     */
    private void init() {
        // enabledDrawable starts as the default background, so a button with no skins still shows
        // its theme look once applyBackground runs.
        this.enabledDrawable = this.defaultBackground = this.getBackground();
        this.container = new LinearLayout(this.context);
        this.arrangeLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.outerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOnCreateContextMenuListener(this);
        // Enables the drawing cache only when the SDK level that KonyMain records is above 14.
        if (KonyMain.mSDKVersion > 14) {
            this.setDrawingCacheEnabled(true);
        }
    }

    /**
     * A skin with no background drawable falls back to the default background only when the skin
     * allows it; otherwise normalDrawable stays null and applyBackground uses the enabled drawable
     * instead.
     */
    public final void setNormalSkin(Skin ref) {
        this.materialSkin = ref;
        if (ref != null) {
            this.normalDrawable = ref.getBackgroundDrawable();
            if (this.normalDrawable == null && ref.shouldFallback()) {
                this.normalDrawable = this.defaultBackground;
            }
        } else {
            this.normalDrawable = null;
        }
    }

    /**
     * Unlike the other skin setters, a null skin restores the default background here rather than
     * clearing the drawable, so the enabled state always has something to show unless the skin
     * itself gives null without fallback.
     */
    public final void setFocusSkin(Skin ref) {
        this.onTapSkin = ref;
        if (ref != null) {
            this.enabledDrawable = ref.getBackgroundDrawable();
            if (this.enabledDrawable == null && ref.shouldFallback()) {
                this.enabledDrawable = this.defaultBackground;
            }
        } else {
            this.enabledDrawable = this.defaultBackground;
        }
    }

    /**
     * The pressed drawable may end null; applyBackground then shows the normal drawable for
     * pressed states.
     */
    public final void setPressedSkin(Skin ref) {
        this.colorPalette = ref;
        if (ref != null) {
            this.pressedDrawable = ref.getBackgroundDrawable();
            if (this.pressedDrawable == null && ref.shouldFallback()) {
                this.pressedDrawable = this.defaultBackground;
            }
        } else {
            this.pressedDrawable = null;
        }
    }

    /**
     * There is no default-background fallback here; a null disabled drawable makes applyBackground
     * reuse the enabled drawable for the disabled state.
     */
    public final void setDisabledSkin(Skin ref) {
        this.focusSkin = ref;
        if (ref != null) {
            this.disabledDrawable = ref.getBackgroundDrawable();
        } else {
            this.disabledDrawable = null;
        }
    }

    /**
     * Sets the enabled drawable directly without touching any skin; a later setFocusSkin or
     * refreshSkins overwrites it.
     */
    public final void setEnabledBackground(Drawable drawable) {
        this.enabledDrawable = drawable;
    }

    /**
     * Copies exactly four values, so src needs at least four entries, and pushes them to the
     * container's layout params at once.
     */
    public final void setMargins(int[] src) {
        for (int i = 0; i < 4; ++i) {
            this.shadowParams[i] = src[i];
        }
        LayoutUtils.applyMargins(this.shadowParams, this.container, this.arrangeLayoutParams);
    }

    /**
     * Order is left, top, right, bottom. Both rects start equal; only paddingScaled changes when
     * applyScale runs.
     */
    public final void setPaddingValues(int[] array) {
        this.paddingBase = new Rect();
        this.paddingBase.left = array[0];
        this.paddingBase.top = array[1];
        this.paddingBase.right = array[2];
        this.paddingBase.bottom = array[3];
        this.paddingScaled = new Rect();
        this.paddingScaled.left = array[0];
        this.paddingScaled.top = array[1];
        this.paddingScaled.right = array[2];
        this.paddingScaled.bottom = array[3];
    }

    /**
     * Picks the skin by current focus: the focus skin while focused, otherwise the normal skin, so
     * an underline setting follows that skin.
     */
    public final void setText(String text) {
        if (this.hasFocus()) {
            this.applyTextSkin(text, this.onTapSkin);
        } else {
            this.applyTextSkin(text, this.materialSkin);
        }
    }

    private void applyTextSkin(String text, Skin skin) {
        if (skin != null && skin.isUnderlined()) {
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            super.setText(spannableString);
        } else {
            super.setText(text);
        }
    }

    /**
     * Runs on every press, focus or enabled change, so the skin matching the new state is applied
     * at once.
     */
    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        this.updateState();
    }

    /**
     * Rebuilds the background, padding and text colors from the current skins and images. It must
     * be called again after any skin, image or scale change, because the setters only store
     * values. It nulls normalDrawable and pressedDrawable when they repeat the default, which is
     * why refreshSkins reruns the setters first.
     */
    public final void applyBackground() {
        Rect rect = new Rect();
        // Padding source order: the scaled padding if setPaddingValues was called, else the
        // default background's own padding, else 12, 8, 12 and 12 dp.
        if (this.paddingScaled == null) {
            if (this.defaultBackground != null) {
                this.defaultBackground.getPadding(rect);
            } else {
                rect.left = Skin.dpToPx(12);
                rect.top = Skin.dpToPx(8);
                rect.right = Skin.dpToPx(12);
                rect.bottom = Skin.dpToPx(12);
            }
        } else {
            rect.left = this.paddingScaled.left;
            rect.right = this.paddingScaled.right;
            rect.top = this.paddingScaled.top;
            rect.bottom = this.paddingScaled.bottom;
        }

        // A provider's background wins over all skins and images, and the early return also skips
        // the text colors and updateState below.
        Drawable providedBg = null;
        if (this.backgroundProvider != null) {
            providedBg = this.backgroundProvider.createBackground();
        }
        if (providedBg != null) {
            this.setBackgroundDrawable(providedBg);
            this.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            return;
        } else {
            // An image from setImageOverride or a decoded image replaces the normal drawable; a
            // decoded image also replaces the enabled drawable.
            if (this.imageOverride != null) {
                this.normalDrawable = this.imageOverride;
            }
            if (this.decodedImage != null) {
                this.enabledDrawable = this.decodedImage;
            }
            if (this.enabledDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) this.enabledDrawable).applyPadding(rect);
            }
            // States that only repeat the default background need no state list
            if (this.enabledDrawable == this.defaultBackground
                    && this.normalDrawable == this.defaultBackground
                    && this.pressedDrawable == this.defaultBackground) {
                // When every state would show the default background, the normal and pressed slots
                // are cleared so the single-drawable path below can be taken.
                this.normalDrawable = null;
                this.pressedDrawable = null;
            } else if (this.normalDrawable == this.defaultBackground
                    && this.pressedDrawable == this.defaultBackground) {
                this.pressedDrawable = null;
            }

            // With nothing to vary by state, the enabled drawable becomes the plain background; a
            // RoundedDrawable then supplies the padding through getPadding.
            if (this.normalDrawable == null
                    && this.pressedDrawable == null
                    && this.disabledDrawable == null) {
                this.setBackgroundDrawable(null);
                this.setBackgroundDrawable(this.enabledDrawable);
                if (this.enabledDrawable instanceof RoundedDrawable) {
                    ((RoundedDrawable) this.enabledDrawable).getPadding(rect);
                }
                this.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            } else {
                if (this.normalDrawable instanceof RoundedDrawable) {
                    ((RoundedDrawable) this.normalDrawable).applyPadding(rect);
                }
                if (this.pressedDrawable instanceof RoundedDrawable) {
                    ((RoundedDrawable) this.pressedDrawable).applyPadding(rect);
                }
                if (this.disabledDrawable instanceof RoundedDrawable) {
                    ((RoundedDrawable) this.disabledDrawable).applyPadding(rect);
                }

                // StateListDrawable uses the first matching entry, so the pressed and focused sets
                // come before the plain enabled and disabled entries. For example, a pressed,
                // enabled button that is not focused skips the first two entries and gets the
                // pressed drawable, or the normal one when no pressed drawable exists.
                this.stateBackground = new StateListDrawable();
                this.stateBackground.addState(
                        PRESSED_ENABLED_FOCUSED_STATE_SET,
                        this.pressedDrawable == null ? this.normalDrawable : this.pressedDrawable);
                this.stateBackground.addState(FOCUSED_STATE_SET, this.normalDrawable);
                this.stateBackground.addState(
                        PRESSED_ENABLED_STATE_SET,
                        this.pressedDrawable == null ? this.normalDrawable : this.pressedDrawable);
                this.stateBackground.addState(ENABLED_STATE_SET, this.enabledDrawable);
                this.stateBackground.addState(
                        DISABLED_STATE_SET,
                        this.disabledDrawable == null ? this.enabledDrawable : this.disabledDrawable);
                // Constant size makes the list report one size for all its states, so the button
                // does not change size when pressed.
                this.setBackgroundDrawable(this.stateBackground);
                ((DrawableContainer.DrawableContainerState)
                        this.stateBackground.getConstantState()).setConstantSize(true);

                // When any state drawable is a RoundedDrawable, setPadding is skipped and the view
                // keeps the padding it took from the background.
                if (!(this.enabledDrawable instanceof RoundedDrawable)
                        && !(this.normalDrawable instanceof RoundedDrawable)
                        && !(this.pressedDrawable instanceof RoundedDrawable)
                        && !(this.disabledDrawable instanceof RoundedDrawable)) {
                    this.setPadding(rect.left, rect.top, rect.right, rect.bottom);
                }
            }
            // Same order as the backgrounds, but DISABLED comes before ENABLED so an enabled,
            // unfocused, unpressed button falls through to the last entry.
            int[][] states = new int[][]{
                    PRESSED_ENABLED_FOCUSED_STATE_SET,
                    FOCUSED_STATE_SET,
                    PRESSED_ENABLED_STATE_SET,
                    DISABLED_STATE_SET,
                    ENABLED_STATE_SET
            };

            // Fallback chain: the focus-setter skin gives the normal color, else opaque black
            // (-16777216 is 0xFF000000); the normal skin's color falls back to that; the pressed
            // color falls back to the focus color. A disabled button without its own skin uses
            // -7829368, which is 0xFF888888 gray.
            int normalColor = this.onTapSkin != null ? this.onTapSkin.getFontColor() : -16777216;
            int focusColor = this.materialSkin != null ? this.materialSkin.getFontColor() : normalColor;
            int pressedColor = this.colorPalette != null ? this.colorPalette.getFontColor() : focusColor;
            int disabledColor = this.focusSkin != null ? this.focusSkin.getFontColor() : -7829368;

            // Example: with only a focus-setter skin whose font color is C, every enabled state
            // resolves to C and a disabled button shows gray.
            this.stateColors = new ColorStateList(states, new int[]{
                    pressedColor, focusColor, pressedColor, disabledColor, normalColor
            });
            this.setTextColor(this.stateColors);
            int normalStroke = 0;
            int pressedStroke = 0;
            int normalStroke2 = 0;
            int pressedStroke2 = 0;

            // Checks the skins in order and stops at the first one that has a stroke with a
            // nonzero border width.
            boolean hasStroke = false;
            if (this.onTapSkin != null && this.onTapSkin.hasStroke() && this.onTapSkin.getBorderWidth() != 0) {
                hasStroke = true;
            } else if (this.materialSkin != null && this.materialSkin.hasStroke() && this.materialSkin.getBorderWidth() != 0) {
                hasStroke = true;
            } else if (this.colorPalette != null && this.colorPalette.hasStroke() && this.colorPalette.getBorderWidth() != 0) {
                hasStroke = true;
            } else if (this.focusSkin != null && this.focusSkin.hasStroke() && this.focusSkin.getBorderWidth() != 0) {
                hasStroke = true;
            }

            if (!hasStroke) {
                this.updateState();
            } else {
                if (this.onTapSkin != null) normalStroke = this.onTapSkin.getBorderWidth();
                if (this.materialSkin != null) normalStroke2 = this.materialSkin.getBorderWidth();
                if (this.colorPalette != null) pressedStroke2 = this.colorPalette.getBorderWidth();
                if (this.focusSkin != null) pressedStroke = this.focusSkin.getBorderWidth();

                // Reuses the state order above, with the skins' border widths as the list values,
                // and installs the list as the background tint, using the focus-setter skin's tint
                // mode or SRC_OVER.
                this.stateColors = new ColorStateList(states, new int[]{
                        pressedStroke2, normalStroke2, pressedStroke2, pressedStroke, normalStroke
                });
                ViewCompat.setBackgroundTintList(this, this.stateColors);
                ViewCompat.setBackgroundTintMode(this,
                        this.onTapSkin != null ? this.onTapSkin.getBackgroundTintMode() : PorterDuff.Mode.SRC_OVER);
                this.updateState();
            }

        }
    }

    /**
     * Applies one skin for the current state. Pressed prefers the pressed skin and then the normal
     * skin; focused uses the normal skin; any other state uses the focus-setter skin, or the
     * default look when that is null.
     */
    private void updateState() {
        if (this.isPressed()) {
            if (this.colorPalette != null) {
                this.colorPalette.applyTo(this);
            } else if (this.materialSkin != null) {
                this.materialSkin.applyTo(this);
            }
        } else if (this.isFocused()) {
            if (this.materialSkin != null) {
                this.materialSkin.applyTo(this);
            }
        } else if (this.onTapSkin != null) {
            this.onTapSkin.applyTo(this);
        } else {
            Skin.applyDefault(this, false, false);
        }
        // Runs last so an explicit color from setFocusSkinValue beats the font color each skin has
        // just applied.
        if (this.textColorOverride != -1) {
            this.setTextColor(this.textColorOverride);
        }
    }

    /**
     * The old bitmap is recycled only after the new one loads, so a failed load leaves the current
     * image in place.
     */
    public final void setImageUri(Uri uri) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap bitmap = BitmapLoader.load(uri, opts);
        if (bitmap == null) {
            return;
        }
        // The previous source bitmap is recycled before the new one is stored; recycleBitmap does
        // nothing when none is held.
        this.recycleBitmap();
        this.sourceBitmap = bitmap;
        this.decodedImage = new BitmapBackground(bitmap);
        this.imageOverride = this.decodedImage;
        // imageWidth always gets the larger side and imageHeight the smaller, whatever the
        // orientation of the image.
        if (opts.outWidth > opts.outHeight) {
            this.imageWidth = opts.outWidth;
            this.imageHeight = opts.outHeight;
        } else {
            this.imageWidth = opts.outHeight;
            this.imageHeight = opts.outWidth;
        }
        if (this.imageWidth > 0) {
            this.keepAspectRatio = true;
        }
    }

    /**
     * Keeps the measured width and replaces the height with the width scaled by imageHeight over
     * imageWidth.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.keepAspectRatio) {
            int w = this.getMeasuredWidth();
            // Example: a 200 by 100 image (stored as 200 and 100) at a measured width of 400 gives
            // a height of 400 * 100 / 200 = 200. keepAspectRatio is only set when imageWidth is
            // above zero, so the division never divides by zero.
            int h = w * this.imageHeight / this.imageWidth;
            this.setMeasuredDimension(this.getMeasuredWidth(), h);
        }
    }

    /**
     * Loads a named drawable as the enabled-state image and turns aspect-ratio sizing off, because
     * no pixel size is known for it.
     */
    public final void setDecodedImage(String imageName) {
        if (imageName != null) {
            this.decodedImage = Skin.loadDrawable(imageName);
        } else {
            this.decodedImage = null;
        }
        this.keepAspectRatio = false;
    }

    private void recycleBitmap() {
        if (this.sourceBitmap != null) {
            this.sourceBitmap.recycle();
            this.sourceBitmap = null;
        }
    }

    /**
     * Decoding runs off the UI thread; the task applies the bitmap and calls applyBackground
     * itself, unlike the other image setters.
     */
    public final void setImageStream(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        new KonyButton.ImageLoadTask().execute(new InputStream[]{inputStream});
    }

    public final void setImageBytes(byte[] data) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) {
            return;
        }
        this.recycleBitmap();
        this.applyBitmap(opts, bitmap);
        this.sourceBitmap = bitmap;
    }

    /**
     * The given bitmap is not kept: it is compressed to JPEG at quality 100 and decoded again, so
     * the stored copy is owned by this view and the decode fills opts with its size.
     */
    public final void setImageBitmap(Bitmap bitmap) {
        this.recycleBitmap();
        // The old bitmap is recycled before the re-encode starts.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();
        if (data != null && data.length > 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            if (decoded == null) {
                return;
            }
            this.applyBitmap(opts, decoded);
            this.sourceBitmap = decoded;
        }
    }

    /**
     * opts must already hold the decoded width and height; a zero width leaves keepAspectRatio as
     * it was. Like the other image setters it only stores values, so applyBackground has to run
     * before the image appears.
     */
    public final void applyBitmap(BitmapFactory.Options opts, Bitmap bitmap) {
        this.decodedImage = new BitmapBackground(bitmap);
        this.imageOverride = this.decodedImage;
        if (opts.outWidth > opts.outHeight) {
            this.imageWidth = opts.outWidth;
            this.imageHeight = opts.outHeight;
        } else {
            this.imageWidth = opts.outHeight;
            this.imageHeight = opts.outWidth;
        }
        if (this.imageWidth > 0) {
            this.keepAspectRatio = true;
        }
    }

    /**
     * Replaces only the normal-state image; applyBackground copies it into normalDrawable on the
     * next pass.
     */
    public final void setImageOverride(String name) {
        if (name != null) {
            this.imageOverride = Skin.loadDrawable(name);
        } else {
            this.imageOverride = null;
        }
    }

    /**
     * With state -1, visibility 0 (VISIBLE) stays visible and any other value becomes 8 (GONE), so
     * INVISIBLE collapses the button there; the container always gets the raw value.
     */
    public final void setVisibilityState(int state, int visibility) {
        if (state == -1) {
            this.setVisibility(visibility == 0 ? 0 : 8);
        } else {
            this.setVisibility(visibility);
        }
        this.container.setVisibility(visibility);
    }

    /**
     * A zero width with a weight lets the parent LinearLayout share spare width by weight.
     */
    public final void setWeight(float weight) {
        this.arrangeLayoutParams.width = 0;
        this.arrangeLayoutParams.weight = weight;
    }

    public final void setMatchParentWidth(boolean flag) {
        // outerLayoutParams size the button inside its container; arrangeLayoutParams size the
        // container inside its parent.
        this.outerLayoutParams.width = flag ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        this.arrangeLayoutParams.width = flag ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public final void setMatchParentHeight(boolean flag) {
        this.outerLayoutParams.height = flag ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        this.fixedHeight = flag;
    }

    /**
     * The container is tagged with this button so code holding only the container can find the
     * widget.
     */
    public final void setContainerGravity(int gravity) {
        this.arrangeLayoutParams.gravity = gravity;
        this.container.setGravity(gravity);
        this.container.setTag(this);
    }

    /**
     * Re-applies the container params and rebuilds the background without adding the button to the
     * container again.
     */
    public final void applyLayoutParams() {
        this.container.setLayoutParams(this.arrangeLayoutParams);
        this.applyBackground();
    }

    /**
     * Idempotent: visibleState guards against adding the button to its container twice, which the
     * LinearLayout would reject.
     */
    public final void attachContainer() {
        if (this.visibleState) {
            return;
        }
        this.container.addView(this, this.outerLayoutParams);
        this.container.setLayoutParams(this.arrangeLayoutParams);
        this.applyBackground();
        this.visibleState = true;
    }

    public final View getContainer() {
        return this.container;
    }

    /**
     * Stores the color as an override, so later state changes keep it instead of the skins' font
     * colors.
     */
    public final void setFocusSkinValue(Skin ref) {
        this.textColorOverride = ref.getFontColor();
        this.setTextColor(ref.getFontColor());
    }

    /**
     * Detaches callbacks and releases through Skin each stored drawable except pressedDrawable,
     * then clears the background and listeners. The button needs a fresh applyBackground and skins
     * to be shown again.
     */
    public final void cleanup() {
        if (this.stateBackground != null) {
            this.stateBackground.setCallback(null);
        }
        this.stateBackground = null;
        if (this.enabledDrawable != null) {
            this.enabledDrawable.setCallback(null);
        }
        Skin.release(this.enabledDrawable);
        if (this.decodedImage != null) {
            this.decodedImage.setCallback(null);
        }
        Skin.release(this.decodedImage);
        if (this.normalDrawable != null) {
            this.normalDrawable.setCallback(null);
        }
        Skin.release(this.normalDrawable);
        if (this.imageOverride != null) {
            this.imageOverride.setCallback(null);
        }
        Skin.release(this.imageOverride);
        if (this.disabledDrawable != null) {
            this.disabledDrawable.setCallback(null);
        }
        Skin.release(this.disabledDrawable);
        if (this.defaultBackground != null) {
            this.defaultBackground.setCallback(null);
        }
        Skin.release(this.defaultBackground);
        this.setBackgroundDrawable(null);
        this.setOnCreateContextMenuListener(null);
        this.setOnClickListener(null);
        this.releaseLayoutHelper();
    }

    @Override
    public final boolean post(Runnable action) {
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 24, a detached view holds posted runnables until it is attached; here they go
        // to a new Handler on the calling thread's looper instead, so they run without waiting for
        // attachment.
        if (sdkInt >= 24 && action != null && !this.isAttachedToWindow()) {
            this.mHandler = new Handler();
            return this.mHandler.post(action);
        }
        return super.post(action);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The badge is drawn after the button itself, so it appears above the text and background.
        super.onDraw(canvas);
        if (this.hasOverlayText) {
            this.textOverlay.drawBadge(canvas);
        }
    }

    public final void setInteractive(boolean flag) {
        this.setClickable(flag);
        this.setFocusable(flag);
        this.setEnabled(flag);
    }

    public final void setMinimumHeightCompat(int h) {
        if (!this.fixedHeight) {
            return;
        }
        // Only buttons that match the parent height adjust their container, and a request is
        // skipped when the measured height already equals the fitted value, avoiding a needless
        // layout pass.
        int d = LayoutUtils.fitHeight(h, this.shadowParams);
        if (this.getMeasuredHeight() == d) {
            return;
        }
        this.container.setMinimumHeight(d);
        this.container.requestLayout();
    }

    /**
     * The menu is rebuilt each time it opens, and hidden items are skipped.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
        if (this.contextMenuItems != null) {
            for (ContextMenuItem item : this.contextMenuItems) {
                if (!item.visible) continue;
                // The item id is the key's hashCode; onMenuItemClick maps ids back the same way,
                // so two keys with equal hash codes resolve to the first one in the vector.
                MenuItem mi = menu.add(0, item.key.hashCode(), 0, item.title);
                mi.setOnMenuItemClickListener(this);
            }
        }
    }

    public final void setContextMenuItems(Vector<ContextMenuItem> items) {
        this.contextMenuItems = items;
        this.setOnCreateContextMenuListener(this);
    }

    /**
     * Returns false, letting other handlers see the click, when no listener or items are set or no
     * entry matches.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (this.menuListener != null && this.contextMenuItems != null) {
            for (ContextMenuItem entry : this.contextMenuItems) {
                if (item.getItemId() != entry.key.hashCode()) continue;
                this.menuListener.onItemClick(entry);
                return true;
            }
        }
        return false;
    }

    public final void setMenuListener(ContextMenuHandler handler) {
        this.menuListener = handler;
    }

    /**
     * The setters run first to restore the state drawables that the previous applyBackground may
     * have nulled, then everything is rebuilt; the disabled skin is not re-read.
     */
    public final void refreshSkins() {
        this.setFocusSkin(this.onTapSkin);
        this.setNormalSkin(this.materialSkin);
        this.setPressedSkin(this.colorPalette);
        this.applyBackground();
    }

    /**
     * The BadgeDrawer is created once and reused; postInvalidate lets this be called off the UI
     * thread.
     */
    public final void setOverlayText(String text, Skin skin) {
        // Null, empty or whitespace-only text hides the badge and blanks its text without
        // discarding the drawer.
        if (text != null && text.trim().length() > 0) {
            if (this.textOverlay == null) {
                this.textOverlay = new BadgeDrawer(this);
            }
            this.textOverlay.setText(text);
            if (skin != null) {
                this.textOverlay.applyStyle(skin);
            }
            this.hasOverlayText = true;
        } else {
            if (this.textOverlay != null) {
                this.textOverlay.setText("");
            }
            this.hasOverlayText = false;
        }
        this.postInvalidate();
    }

    /**
     * From API 16, a null description only marks the view as not important for accessibility and
     * leaves any earlier description in place; below 16 it clears the description.
     */
    public final void setAccessibilityDescription(String description) {
        if (KonyMain.mSDKVersion > 3) {
            if (description != null) {
                this.setContentDescription(description);
                if (KonyMain.mSDKVersion >= 16) {
                    this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else if (KonyMain.mSDKVersion >= 16) {
                this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                this.setContentDescription("");
            }
        }
    }

    /**
     * Changes only the container's layout params; the button's own height is untouched.
     */
    @Override
    public final void setHeight(int height) {
        this.arrangeLayoutParams.height = height;
    }

    @Override
    public final void setWidth(int width) {
        this.arrangeLayoutParams.width = width;
        super.setWidth(width);
    }

    @Override
    public final void setTouchEnabled(boolean flag) {
        this.layoutFlag = flag;
    }

    @Override
    public final boolean isTouchEnabled() {
        return this.layoutFlag;
    }

    @Override
    public final void applyScale(int percent) {
        this.scalePercent = percent;
        if (this.paddingBase != null && this.paddingScaled != null) {
            int l = this.paddingBase.left;
            int t = this.paddingBase.top;
            int r = this.paddingBase.right;
            int b = this.paddingBase.bottom;
            this.paddingScaled.left = l * percent / 100;
            this.paddingScaled.top = t * percent / 100;
            this.paddingScaled.right = r * percent / 100;
            this.paddingScaled.bottom = b * percent / 100;
        }
        this.applyBackground();
    }

    @Override
    public final void refreshScale() {
        this.applyScale(this.scalePercent);
    }

    public final void setBackgroundProvider(BackgroundProvider provider) {
        this.backgroundProvider = provider;
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (this.layoutHelper != null) {
            this.layoutHelper.layoutOverlay(l, t, r, b);
        }
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.layoutHelper != null) {
            this.layoutHelper.resetDrawing();
        }
    }

    public final void setOutline(float radius, float dp) {
        if (this.layoutHelper == null) {
            this.layoutHelper = new BlurOverlay();
        }
        this.layoutHelper.attachBlur(this, radius, (int) dp);
    }

    public final void releaseLayoutHelper() {
        if (this.layoutHelper != null) {
            this.layoutHelper.detachBlur();
            this.layoutHelper = null;
        }
    }

    @Override
    public final String getWidgetType() {
        return "KonyButton";
    }

    /**
     * Decodes a stream on a background thread, then applies the bitmap to the owning button on the
     * UI thread.
     */
    final class ImageLoadTask extends AsyncTask<InputStream, Void, Bitmap> {
        private KonyButton owner = KonyButton.this;
        private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        @Override
        protected Bitmap doInBackground(InputStream[] params) {
            return this.decodeInStream(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed decode returns null and leaves the current image untouched.
            if (bitmap == null) {
                return;
            }
            this.owner.recycleBitmap();
            this.owner.applyBitmap(this.decodeOptions, bitmap);
            this.owner.applyBackground();
        }

        /**
         * Decodes with decodeOptions, so onPostExecute can read the image size from them; a close
         * failure is logged and the bitmap is still returned.
         */
        private Bitmap decodeInStream(InputStream... params) {
            Bitmap result = null;
            if (params[0] == null) {
                return null;
            }
            InputStream stream = params[0];
            if (stream != null) {
                result = BitmapFactory.decodeStream(stream, null, this.decodeOptions);
                try {
                    stream.close();
                } catch (IOException e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    sb.append(e.getMessage());
                    KonyApplication.getLogger().log(0, "KonyButton", sb.toString());
                }
            }
            return result;
        }
    }
}
