/*
 * Reports segment rows to accessibility services as checkable items of the SegSkins class. Each
 * row's checked state is read from the adapter's selection state for that row's section and row.
 * Both callbacks expect the view's tag to hold a SegAdapter.ViewHolder.
 */
package app.recycler;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.solvavo.android.KonyMain;

final class SegAccessibilityDelegate extends AccessibilityDelegateCompat {
	
private SegAdapter adapter;
	
	SegAccessibilityDelegate(SegAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onInitializeAccessibilityEvent(View view,
			AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(view, event);

		event.setClassName(SegSkins.class.getName());
		// The package name comes from the application context rather than from the view.
		event.setPackageName(KonyMain.getAppContext().getPackageName());
		SegAdapter.ViewHolder viewHolder = (SegAdapter.ViewHolder) view.getTag();
		event.setChecked(adapter.state.isSelected(viewHolder.section,
				viewHolder.row));
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(View host,
			AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);

		info.setClassName(SegSkins.class.getName());
		// Every row is marked checkable, so services can announce the checked state set below.
		info.setCheckable(true);

		SegAdapter.ViewHolder viewHolder = (SegAdapter.ViewHolder) host.getTag();
		info.setChecked(adapter.state.isSelected(viewHolder.section,
				viewHolder.row));
	}
}
