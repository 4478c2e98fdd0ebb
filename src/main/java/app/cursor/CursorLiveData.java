package app.cursor;

import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.velbetro.sayhi.SessionManager;

/**
 * A cursor over a content URI as LiveData: queried off the main thread while observed, and again
 * whenever the provider notifies a change under the URI. Each new cursor replaces the last one,
 * which is closed once the observers have it.
 */
public abstract class CursorLiveData extends LiveData<Cursor> {
    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ContentObserver observer = new ContentObserver(mainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            reload();
        }
    };
    private boolean observing;

    protected CursorLiveData(@NonNull Application application) {
        this.application = application;
    }

    /** Runs on a worker thread; null when the query fails. */
    protected abstract Cursor query(@NonNull ContentResolver resolver);

    /** The URI whose changes trigger a new query. */
    protected abstract Uri observedUri();

    @Override
    protected void onActive() {
        if (!observing) {
            observing = true;
            application.getContentResolver().registerContentObserver(observedUri(), true, observer);
        }
        reload();
    }

    @Override
    protected void onInactive() {
        if (observing) {
            observing = false;
            application.getContentResolver().unregisterContentObserver(observer);
        }
    }

    private void reload() {
        SessionManager.executor.execute(() -> {
            Cursor cursor;
            try {
                cursor = query(application.getContentResolver());
                if (cursor != null) {
                    // Fills the window here, off the main thread.
                    cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
                cursor = null;
            }
            final Cursor loaded = cursor;
            mainHandler.post(() -> deliver(loaded));
        });
    }

    private void deliver(Cursor cursor) {
        final Cursor old = getValue();
        setValue(cursor);
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    /**
     * The whole table behind a content URI, in the provider's order, with the given columns.
     */
    public abstract static class ContentQuery extends CursorLiveData {
        protected ContentQuery(@NonNull Application application) {
            super(application);
        }

        @NonNull
        public abstract String[] getProjection();

        @NonNull
        public abstract Uri getContentUri();

        @Override
        protected final Cursor query(@NonNull ContentResolver resolver) {
            return resolver.query(getContentUri(), getProjection(), null, null, null);
        }

        @Override
        protected final Uri observedUri() {
            return getContentUri();
        }
    }
}
