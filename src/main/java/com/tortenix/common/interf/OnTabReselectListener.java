/*
 * Single-method callback, onTabReselect, taking no arguments and returning nothing.
 */
package com.tortenix.common.interf;

public interface OnTabReselectListener {
    void onTabReselect();
}
