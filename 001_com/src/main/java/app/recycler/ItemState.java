/*
 * Mutable per-item record of a Skin owner, a label that starts null, and a dirty flag.
 */
package app.recycler;

import com.solvavo.api.ui.Skin;

public final class ItemState {
    public Skin owner;
    public String label = null;

    public boolean isDirty;
}
