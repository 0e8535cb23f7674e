/*
 * Runnable that asks the input method to show the keyboard for a TextInputView's edit field,
 * falling back to a toggle when that request returns false.
 */
package com.solvavo.api.ui;

import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

final class FocusKeyboardRunnable implements Runnable
{
  private TextInputView owner;

  FocusKeyboardRunnable(TextInputView owner)
  {
    this.owner = owner;
  }

  @Override // java.lang.Runnable
  public final void run()
  {
    InputMethodManager inputManager = (InputMethodManager)KonyMain.getAppContext().getSystemService("input_method");
    if (!inputManager.showSoftInput(this.owner.editText, 2)) {
      inputManager.toggleSoftInput(2, 0);
    }
  }
}
