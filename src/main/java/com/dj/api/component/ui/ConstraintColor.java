/*
 * Declares eight int colour getters in two families of four (base, strong, soft and weak), plus a
 * version number.
 */
package com.dj.api.component.ui;

/**
 * A versioned palette contract of the UI components: a colour, its shades, and the transposed (contrast) family.
 */
public interface ConstraintColor {
    int getColor();

    int getStrong();

    int getSoft();

    int getWeak();

    int getTranspose();

    int getTransposeStrong();

    int getTransposeSoft();

    int getTransposeWeak();

    int getVersion();
}
