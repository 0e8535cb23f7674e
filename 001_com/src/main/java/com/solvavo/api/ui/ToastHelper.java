/*
 * Keeps one Toast built from a stored Context. createText and createViewToast each replace the
 * current toast, and setToastPosition and show act on whichever was built last, so a create method
 * must run before either.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public final class ToastHelper
{
  private Context mContext;
  private Toast toast;

  public ToastHelper(Context context)
  {
    this.mContext = context;
  }

  public final void createText(String text, int duration)
  {
    this.toast = Toast.makeText(this.mContext, text, duration);
  }

  public final void show()
  {
    this.toast.show();
  }

  public final void createViewToast(View view, int duration)
  {
    this.toast = new Toast(this.mContext);
    LinearLayout container = new LinearLayout(this.mContext);
    container.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    container.addView(view);
    this.toast.setView(container);
    this.toast.setDuration(duration);
  }

  public final void setToastPosition(int position, int xOffset, int yOffset)
  {
    // Positions 1 to 9, except 5, map to android.view.Gravity flag sums; 5 and any other value
    // fall to 17. For example, 8 becomes 81, which is 80 (BOTTOM) plus 1 (CENTER_HORIZONTAL).
    switch (position)
    {
    case 1: 
      position = 51;
      break;
    case 7: 
      position = 83;
      break;
    case 3: 
      position = 53;
      break;
    case 9: 
      position = 85;
      break;
    case 8: 
      position = 81;
      break;
    case 2: 
      position = 49;
      break;
    case 6: 
      position = 21;
      break;
    case 4: 
      position = 19;
      break;
    default: 
      position = 17;
    }
    this.toast.setGravity(position, xOffset, yOffset);
  }
}
