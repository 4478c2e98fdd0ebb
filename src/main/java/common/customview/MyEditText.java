/*
 * Advertises four image MIME types to the keyboard when an input connection is made, and wraps
 * that connection so content the keyboard commits reaches the listener. The listener is checked
 * twice: once when the connection is made, and again on every commit. A listener cleared after the
 * connection exists therefore makes later commits be refused rather than delivered.
 */
package common.customview;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * Chat input that accepts pictures and GIFs committed by the keyboard and hands them to the
 * listener set with setKeyBoardInputCallbackListener. Without a listener, keyboards offer text
 * only.
 */
public class MyEditText extends AppCompatEditText {

    public interface KeyBoardInputCallbackListener {
        void onCommitContent(InputContentInfoCompat info, int flags, Bundle opts);
    }

    private static final String[] MIME_TYPES = {"image/gif", "image/png", "image/jpeg", "image/webp"};

    private KeyBoardInputCallbackListener keyboardListener;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setKeyBoardInputCallbackListener(KeyBoardInputCallbackListener listener) {
        keyboardListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        // With no connection from the superclass there is nothing to wrap. With no listener the
        // types are not advertised, so the keyboard offers text only.
        if (ic == null || keyboardListener == null) {
            return ic;
        }
        // Only these four types are offered to the keyboard; other content types are not
        // advertised on this connection.
        EditorInfoCompat.setContentMimeTypes(outAttrs, MIME_TYPES);
        return InputConnectionCompat.createWrapper(ic, outAttrs, (info, flags, opts) -> {
            // Read once into a local so that a listener cleared on another call cannot turn null
            // between the check and the call. Returning false tells the keyboard the content was
            // not taken.
            final KeyBoardInputCallbackListener l = keyboardListener;
            if (l == null) {
                return false;
            }
            // The content URI may be read only after the keyboard's grant is taken.
            if (Build.VERSION.SDK_INT >= 25
                    && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                // If taking the read grant fails, the commit is refused with false and the
                // listener never sees a URI it could not open.
                try {
                    info.requestPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            l.onCommitContent(info, flags, opts);
            // True tells the keyboard the content was consumed.
            return true;
        });
    }
}
