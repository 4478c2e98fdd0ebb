package app.pagelist;

public final class GiftConfig
{
    /**
     * Must be set before URLs are built, since a null is appended as the text "null". It should
     * end with "/", because "0gift/" is appended directly.
     */
    public static String baseUrl; // gift static file base url
}
