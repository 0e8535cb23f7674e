package app.recycler;

import android.view.View;

import com.solvavo.api.ui.Skin;

/**
 * Class having state variables for rows
 */
final class RowState {
    public String title = null;
    public String subtitle = null;
    public Skin skin;
    public View view;
    public boolean isSelected;
}
