package com.velbevex.mobile.grid;

/**
 * Told when the user saved the grid's edited columns, so the owner can store them.
 */
public interface GridViewDelegate {
    void onGridViewColumnsSaved();
}
