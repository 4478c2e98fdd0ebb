/*
 * Holds one public static array of thirteen fixed int values.
 */
package theme;

public final class ThemeAttributes {
    public static final int[] THEME_ATTRS = new int[] {
        16843037,
        2130969597,
        2130969598,
        2130969599,
        2130969600,
        2130969601,
        2130969602,
        2130969603,
        2130969604,
        2130969605,
        2130969606,
        2130969607,
        2130969608
    };
}
