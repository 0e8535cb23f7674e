/*
 * Item decoration that reserves a gap below each list row and paints a line into it, gray by
 * default. getItemOffsets adds dividerHeight to each item's bottom inset, and onDraw fills that
 * same band under each child. Both read the same field, so the line always matches the gap. The
 * setters change the color or height used on later layout and draw passes.
 */
package app.recycler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ListDivider extends RecyclerView.ItemDecoration {

  private Drawable dividerDrawable = new ColorDrawable(Color.GRAY);
  /**
   * Height in pixels, used both for the reserved gap and for the painted band.
   */
  private int dividerHeight = com.solvavo.api.ui.Skin.dpToPx(1);
  /**
   * Fixed to VERTICAL and never reassigned in this class, so the vertical branches are the ones
   * taken.
   */
  private int mOrientation = RecyclerView.VERTICAL;

  // the argument is ignored; the divider is always laid out vertically
  public ListDivider(int orientation) {
  }

  public final void setDividerColor(int color) {
    // Replaces the drawable instead of recoloring the old one; onDraw picks up the new one on its
    // next pass.
    dividerDrawable = new ColorDrawable(color);
  }

  public final void setDividerHeight(int height) {
    dividerHeight = height;
  }

  public final int getDividerHeight() {
    return dividerHeight;
  }

  @Override
  public final void onDraw(Canvas c, RecyclerView parent) {
    if (mOrientation == RecyclerView.VERTICAL) {
      final int childCount = parent.getChildCount();
      if (childCount == 0) return;
      final int left = parent.getPaddingLeft();
      final int right = parent.getWidth() - parent.getPaddingRight();
      for (int i = 0; i < childCount; i++) {
        final View child = parent.getChildAt(i);
        // Rows with zero height get no line, though getItemOffsets still reserves their gap.
        if (child.getHeight() == 0) continue;
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                .getLayoutParams();
        // The band starts just below the child's bottom margin: a bottom of 200, a margin of 4 and
        // a height of 3 give a band from 204 to 207.
        final int top = child.getBottom() + params.bottomMargin;
        final int bottom = top + dividerHeight;
        dividerDrawable.setBounds(left, top, right, bottom);
        dividerDrawable.draw(c);
      }
    } else {
      final int top = parent.getPaddingTop();
      final int bottom = parent.getHeight() - parent.getPaddingBottom();
      final int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; i++) {
        final View child = parent.getChildAt(i);
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                .getLayoutParams();
        final int left = child.getRight() + params.rightMargin;
        final int right = left + dividerDrawable.getIntrinsicHeight();
        dividerDrawable.setBounds(left, top, right, bottom);
        dividerDrawable.draw(c);
      }
    }
  }

  @Override
  public final void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
    if (mOrientation == RecyclerView.VERTICAL) {
      // Only the bottom inset is set, which is exactly the space onDraw paints into.
      outRect.set(0, 0, 0, dividerHeight);
    } else {
      outRect.set(0, 0, dividerHeight, 0);
    }
  }
}
