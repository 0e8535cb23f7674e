/*
 * Draws a text badge onto a canvas, pinned to the top-right corner of an anchor view. The
 * constructor sets default paints: bold white centred text, a red fill and a 2-pixel white border.
 * applyStyle can override these from a Skin and can load a background drawable. drawBadge then
 * measures the text and computes the badge bounds from the anchor's position. setText must be
 * given non-null text before drawBadge runs, because drawBadge calls length() on it.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyMain;

public final class BadgeDrawer {

    /**
     * Read once, when the class loads, to get display density for scaling font sizes.
     */
    private static final Context appContext = KonyMain.getAppContext();

    private Drawable background;
    private String text;
    private Skin style = null;
    private View anchorView;

    private Paint textPaint;

    private Paint fillPaint;
    private Paint strokePaint;

    private int horizontalPadding = Skin.dpToPx(5);// pixels
    private int verticalPadding = Skin.dpToPx(2); //pixels
    private int cornerRadius = Skin.dpToPx(6);// pixels

    private int textAscent;
    private int textDescent;

    public BadgeDrawer(View anchorView){
        this.anchorView = anchorView;

        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextSize(12 * appContext.getResources().getDisplayMetrics().density);
        this.textPaint.setColor(Color.WHITE);

        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setColor(Color.RED);

        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setStrokeWidth(2);
    }

    public final void setText(String text){
        this.text = text;
    }

    /**
     * A null style keeps the current paints. An existing background drawable is only replaced when
     * the skin names an image.
     */
    public final void applyStyle(Skin style) {
        this.style = style;
        if (this.style != null) {
            String backgroundImage = this.style.getBackgroundImage();
            if(backgroundImage != null){
                this.background = Skin.loadDrawable(backgroundImage);
            }

            // The skin font size is multiplied by density, so a size of 12 at density 2 gives 24
            // pixels.
            this.textPaint.setTextSize(this.style.getFontSize() * appContext.getResources().getDisplayMetrics().density);
            this.textPaint.setColor(this.style.getFontColor());
            this.fillPaint.setColor(this.style.getBackgroundColor());
            this.strokePaint.setColor(this.style.getBorderColor());
            this.strokePaint.setStrokeWidth(this.style.getBorderWidth());
        }
    }

    public final void drawBadge(Canvas canvas){
        this.textAscent = (int)this.textPaint.ascent();
        this.textDescent = (int)this.textPaint.descent();

        float textWidth = this.textPaint.measureText(this.text);
        int textLength = this.text.length();

        //text is centered with respect to the point at which we draw
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        int right = this.anchorView.getRight() - verticalPadding;

        int top = this.anchorView.getTop() + verticalPadding;

        // Texts shorter than two characters are measured as "ab", so a one-digit badge is as wide
        // as a two-character one.
        String measureText = this.text.length() > 1 ? this.text : "ab";
        Rect rect = new Rect();
        this.textPaint.getTextBounds(measureText, 0, measureText.length(), rect);

        // The width is the text bounds plus horizontalPadding. For example, 14 pixels of text
        // gives a 19-pixel-wide badge ending at right.
        int left = right - (rect.width() + horizontalPadding);

        rect = new Rect();
        this.textPaint.getTextBounds(this.text, 0, this.text.length(), rect);
        int bottom = top + rect.height() + horizontalPadding;

        int middleX = ((right + left) / 2);
        // This is the baseline y used by drawText, which centres the glyphs vertically. With top
        // 10, bottom 30, ascent -11 and descent 3 it gives 20 - (-8/2) = 24.
        int textLeft = (int) (((top + bottom) / 2) - ((this.textPaint.descent() + this.textPaint.ascent()) / 2));

        // If the badge is drawn outside the screen, readjust it within screen
        if (left < 0) {
            // Only left moves, so the badge widens. The text is then left-aligned from left +
            // horizontalPadding. Alignment goes back to CENTER at the start of the next call.
            left = verticalPadding;
            middleX = horizontalPadding + left;
            // The text is then changed to drawn from left
            this.textPaint.setTextAlign(Paint.Align.LEFT);
        }

        // A skin image replaces both rounded rectangles and is stretched to the badge bounds.
        if (this.background != null) {
            this.background.setBounds(new Rect(left, top, right, bottom));
            this.background.draw(canvas);
        } else {
            RectF rectF = new RectF();

            rectF.set(left, top, right, bottom);
            // The fill is drawn first so the border stroke stays on top.
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, strokePaint);
        }

        //draw text
        canvas.drawText(this.text, middleX, textLeft, this.textPaint);

    }
}
