/*
 * An UpdateCallback whose onUpdate ignores every call.
 */
package app.effect;

import call.UpdateCallback;

final class QueryInterceptorProgram implements UpdateCallback {
    @Override
    public final void onUpdate(int i, Object a) {
    }

    public QueryInterceptorProgram() {
    }
}
