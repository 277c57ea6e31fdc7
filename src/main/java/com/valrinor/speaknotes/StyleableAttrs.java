package com.valrinor.speaknotes;

/**
 * Styleable attribute arrays declared in res/values/attrs.xml.
 */
public final class StyleableAttrs {

    /** CircleButton's attributes: index 0 cb_color, index 1 cb_strokeWidth. */
    public static final int[] CircleButton = R.styleable.CircleButton;

    private StyleableAttrs() {
    }
}
