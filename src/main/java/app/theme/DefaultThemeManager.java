/*
 * A ThemeManager subclass that adds only a public constant, defaultValue, equal to 0.
 */
package app.theme;

public final class DefaultThemeManager extends ThemeManager {
    public final static int defaultValue = 0;
}
