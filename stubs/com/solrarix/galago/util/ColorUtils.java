/*
 * Replacement of the galago library's ColorUtils, written from the game's calls.
 */
package com.solrarix.galago.util;

import com.jme3.math.ColorRGBA;

public final class ColorUtils {

    private ColorUtils() {
    }

    /** Hue, saturation and value, each 0..1. */
    public static ColorRGBA hsv(float h, float s, float v) {
        java.awt.Color color = java.awt.Color.getHSBColor(h, s, v);
        return rgb(color.getRed(), color.getGreen(), color.getBlue());
    }

    /** Red, green and blue, each 0..255. */
    public static ColorRGBA rgb(int r, int g, int b) {
        return new ColorRGBA(r / 255f, g / 255f, b / 255f, 1);
    }
}
