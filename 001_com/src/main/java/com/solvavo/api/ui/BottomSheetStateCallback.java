/*
 * Translates BottomSheetBehavior state changes and slide offsets into calls on the owning
 * BottomSheet2's listener fields, skipping any that are unset.
 */
package com.solvavo.api.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

final class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {

    private BottomSheet2 owner;

    /**
     * Holds the dialog it reports to; setContentView creates one of these on each call.
     */
    BottomSheetStateCallback(BottomSheet2 sheetDialog) {
        this.owner = sheetDialog;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // States without a case here, such as half-expanded, are ignored.
        switch (newState) {
            case BottomSheetBehavior.STATE_COLLAPSED:
                if (owner.collapsedListener != null) {
                    owner.collapsedListener.onCollapsed();
                }
                break;
            case BottomSheetBehavior.STATE_DRAGGING:
                if (owner.dragListener != null) {
                    owner.dragListener.onDragStart();
                }
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                if (owner.expandedListener != null) {
                    owner.expandedListener.onExpanded();
                }
                break;
            case BottomSheetBehavior.STATE_HIDDEN:
                // A sheet that reaches hidden closes the dialog, which in turn fires the owner's
                // dismiss handler and its dismiss callback.
                owner.dismiss();
                break;
            case BottomSheetBehavior.STATE_SETTLING:
                if (owner.settlingListener != null) {
                    owner.settlingListener.onSettling();
                }
                break;
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // Forwards the behavior's offset as is, with no conversion.
        if (owner.slideListener != null) {
            owner.slideListener.onSlide(slideOffset);
        }
    }
}
