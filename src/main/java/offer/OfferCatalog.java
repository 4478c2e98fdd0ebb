package offer;

import android.content.Context;

import java.util.ArrayList;

/**
 * The offer wall's list of partner-app offers, shared by every OfferWallFragment for the life of
 * the process. It stays null until the first offer list arrives; OfferLoader fills and merges it.
 */
public final class OfferCatalog {

    public static ArrayList<OfferEntry> entries;

    private OfferCatalog() {
    }

    /**
     * One offer: install the app with package name {@code pkg} to earn {@code price} points.
     * Entries are equal when they name the same package, so a reloaded list merges without
     * duplicates.
     */
    public static final class OfferEntry {
        public final String title;
        public final String description;
        public final String imageKey;
        /** The store page of the offered app; tapping the row opens it. */
        public final String url;
        public final int price;

        public OfferEntry(Context context, String pkg, String description, String imageKey, int price) {
            this.title = pkg;
            this.description = description;
            this.imageKey = imageKey;
            this.url = "market://details?id=" + pkg;
            this.price = price;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof OfferEntry && ((OfferEntry) o).url.equals(url);
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }
    }
}
