package loader;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cursor loaders kept in a ViewModel instead of a LoaderManager.
 */
public final class Loaders {

    /** Queries run one at a time, in order, so the cursor of the latest change is the last one posted. */
    private static final ExecutorService QUERIES = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "loader");
        t.setDaemon(true);
        return t;
    });

    private Loaders() {
    }

    /**
     * Holds the cursor of one content URI. While observed, it queries on a background thread and
     * queries again whenever the content behind the cursor changes. A newer cursor closes the one
     * it replaces once the observers have it; the last one is closed by whoever owns the loader.
     */
    public abstract static class UriLoader extends LiveData<Cursor> {
        private final Application application;
        private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                load();
            }
        };
        private Cursor observed;

        protected UriLoader(Application application) {
            this.application = application;
        }

        public abstract Uri getUri();

        public abstract String[] getProjection();

        public final Cursor getCursor() {
            return getValue();
        }

        @Override
        protected void onActive() {
            load();
        }

        @Override
        protected void onInactive() {
            unwatch();
        }

        private void load() {
            final Uri uri = getUri();
            final String[] projection = getProjection();
            QUERIES.execute(() -> {
                try {
                    final Cursor c = application.getContentResolver().query(uri, projection, null, null, null);
                    if (c != null) {
                        // fills the window off the main thread
                        c.getCount();
                    }
                    new Handler(Looper.getMainLooper()).post(() -> setValue(c));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        private void unwatch() {
            if (observed != null) {
                try {
                    observed.unregisterContentObserver(observer);
                } catch (Exception ignored) {
                }
                observed = null;
            }
        }

        @Override
        protected void setValue(Cursor cursor) {
            final Cursor old = getValue();
            unwatch();
            if (cursor != null && hasActiveObservers()) {
                cursor.registerContentObserver(observer);
                observed = cursor;
            }
            super.setValue(cursor);
            if (old != null && old != cursor && !old.isClosed()) {
                old.close();
            }
        }
    }
}
