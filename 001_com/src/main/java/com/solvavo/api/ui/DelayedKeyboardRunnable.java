/*
 * Runnable that decides whether to raise the soft keyboard for a ScrollableEditText's text box. It
 * clears the field's focus when the input method is not active, and skips the keyboard for
 * multi-line drags.
 */
package com.solvavo.api.ui;

import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

final class DelayedKeyboardRunnable implements Runnable
{
  private TextBoxView.ScrollableEditText owner;
  private int delta;

  DelayedKeyboardRunnable(TextBoxView.ScrollableEditText owner, int delta)
  {
    this.owner = owner;
    this.delta = delta;
  }

  @Override // java.lang.Runnable
  public final void run()
  {
    InputMethodManager inputManager = (InputMethodManager)KonyMain.getAppContext().getSystemService("input_method");
    if (!inputManager.isActive()) {
      this.owner.textBox.editText.clearFocus();
    }
    // A multi-line box moved past the touch slop does not bring up the keyboard
    int i = 1;
    // With a touchSlop of 8, a delta of -10 gives an absolute value of 10, which is at least 8, so
    // i becomes 0.
    if ((this.owner.textBox.multiLine) && (Math.abs(this.delta) >= this.owner.textBox.touchSlop)) {
      i = 0;
    }
    // The keyboard is toggled only when showSoftInput returns false and the field still holds
    // focus.
    if ((i != 0) && (!inputManager.showSoftInput(this.owner.textBox.editText, 2)) && (this.owner.textBox.editText != null) && (this.owner.textBox.editText.hasFocus())) {
      inputManager.toggleSoftInput(2, 0);
    }
  }
}
