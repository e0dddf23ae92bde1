/*
 * Callback for a click that reports which of four positions, top, bottom, left or right, was its
 * target.
 */
package com.qualabex.utils;

public interface DrawableClickListener {

    public static enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

    ;

    public void onClick(DrawablePosition target);
}
