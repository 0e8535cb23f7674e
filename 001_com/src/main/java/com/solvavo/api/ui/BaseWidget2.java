package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The gallery base of a cover flow: the adapter's items side by side, the selected one centred; a selection and a tap
 * on an item reach the {@link SelectionListener}.
 */
public class BaseWidget2 extends Gallery {

	/** Told the index of the item that is selected (centred) or tapped. */
	public interface SelectionListener {
		void onItemSelected(int index);

		void onItemClicked(int index);
	}

	SelectionListener selectionListener;

	public BaseWidget2(Context context) {
		super(context);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				notifySelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectionListener != null) {
					selectionListener.onItemClicked(position);
				}
			}
		});
	}

	void notifySelected(int position) {
		if (selectionListener != null) {
			selectionListener.onItemSelected(position);
		}
	}

	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}

	/** The space between items in pixels. */
	public void setSpacingPx(int pixels) {
		super.setSpacing(pixels);
	}
}
