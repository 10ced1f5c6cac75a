package com.velbevex.mobile.usercontrols;

/**
 * State of a group's check button: Indeterminate when only some of its children are checked.
 */
public enum CheckBoxButtonStatus {
    Checked,
    Unchecked,
    Indeterminate
}
