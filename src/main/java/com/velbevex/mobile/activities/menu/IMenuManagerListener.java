/*
 * Callbacks through which the menu hands logout and help clicks to its owner.
 */
package com.velbevex.mobile.activities.menu;

public interface IMenuManagerListener
{
    void onLogout();
    void onHelpClicked();
}
