/*
 * Stand-in for the bottom-bar library's OnTabSelectListener, which no package registry serves:
 * only what MainActivity uses.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
