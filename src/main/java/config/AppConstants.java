package config;

/**
 * Build-time constants that screens read when they start.
 */
public final class AppConstants {
    public static final int value = 0;
    public static final int variant = 0;

    private AppConstants() {}
}
