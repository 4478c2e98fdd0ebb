package app.cursor;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import android.database.Cursor;

/**
 * Keeps a list screen's cursor across configuration changes; the subclass says which query.
 * The last cursor is closed when the model is cleared.
 */
public abstract class CursorViewModel extends AndroidViewModel {
    protected final CursorLiveData liveData;

    protected CursorViewModel(@NonNull Application application) {
        super(application);
        liveData = createLiveData(application);
    }

    protected abstract CursorLiveData createLiveData(@NonNull Application application);

    @Override
    protected void onCleared() {
        final Cursor cursor = liveData.getValue();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
