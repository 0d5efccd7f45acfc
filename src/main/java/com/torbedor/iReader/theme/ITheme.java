package com.torbedor.iReader.theme;

/**
 * The skins' shared names.
 */
public interface ITheme {
    /** The built-in skin, the one in use until another is applied (the same text as R.string.theme_default_title). */
    String DEFAULT_SKIN_NAME = "默认";
}
