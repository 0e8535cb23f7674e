/*
 * Restyles a KonyRadioGroup button whenever its checked state flips, using the RadioItem in the
 * button's tag: checked buttons get the selected skin and unchecked ones the normal skin.
 */
package com.solvavo.api.ui;

import android.widget.CompoundButton;

final class RadioCheckListener implements CompoundButton.OnCheckedChangeListener {
    private KonyRadioGroup group;

    RadioCheckListener(KonyRadioGroup group) {
        this.group = group;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        KonyRadioGroup.RadioItem item = (KonyRadioGroup.RadioItem) buttonView.getTag();
        if(isChecked == true) {
            group.applySelectedStyle(item.radioButton);
        } else {
            group.applyNormalStyle(item.radioButton);
        }
    }

}
