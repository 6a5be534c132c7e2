package com.wm.taxidriver.interfaces;

/**
 * Click callback from a list adapter to its screen, with the row's position.
 */
public interface GetMyItem {
    void GetClickedItem(int position);
}
