/*
 * Gives each tab menu entry a distinct int, 1 through 12, so a tab can travel as a plain number.
 */
package com.ixrovio.library.constant;

public interface TabMenuItem {

    int TAB_MENU_BROWSE = 1;
    int TAB_MENU_DATE = 2;
    int TAB_MENU_PROFILE = 3;
    int TAB_MENU_MESSAGE = 4;
    int TAB_MENU_SWIPE = 5;
    int TAB_MENU_MOMENTS = 6;
    int TAB_MENU_BOTTLE = 7;
    int TAB_MENU_EGG = 8;
    int TAB_MENU_CONNECTION = 9;
    int TAB_MENU_HUGS = 10;
    int TAB_MENU_PICKIT = 11;
    int TAB_MENU_VISITORS = 12;
}
