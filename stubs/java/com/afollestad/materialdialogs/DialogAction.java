// Stand-in for MaterialDialogs' DialogAction (com.afollestad.material-dialogs 0.9.x).
package com.afollestad.materialdialogs;

/**
 * The dialog button a SingleButtonCallback was called for.
 */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
