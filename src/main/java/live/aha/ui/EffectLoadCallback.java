/*
 * Forwards the result of an effect list load to EffectAdapter.onItemsLoaded, together with the
 * adapter, page type and activity captured when the load was started.
 */
package live.aha.ui;

import android.app.Activity;

import call.UpdateCallback;

public final class EffectLoadCallback implements UpdateCallback {
    public final EffectFilterPanel.EffectAdapter adapter;
    public final Activity activity;
    public final int type;
    public EffectLoadCallback(EffectFilterPanel.EffectAdapter effectAdapter, int effectType, Activity ac) {
        adapter = effectAdapter;
        type = effectType;
        activity = ac;
    }

    @Override
    public void onUpdate(int resultType, Object result) {
        EffectFilterPanel.EffectAdapter.onItemsLoaded(adapter, type, activity, resultType, result);
    }
}
