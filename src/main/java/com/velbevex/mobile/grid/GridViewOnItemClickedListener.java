package com.velbevex.mobile.grid;

/**
 * Receives the row object of a clicked grid row.
 */
public interface GridViewOnItemClickedListener {
    void onItemClicked(Object row);
}
