/*
 * Single-method listener that is handed the finished GraphRequest object.
 */
package app.login;

import com.facebook.GraphRequest;

public interface GraphRequestCallback {
    void onRequestComplete(GraphRequest request);
}
