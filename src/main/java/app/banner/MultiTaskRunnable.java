/*
 * Runnable that forwards five untyped arguments to one of two calls selected by kind. Kind 0
 * starts an animation download in the view model, passing live data for progress and for the
 * result. Any other kind starts a view animation with a set, a drawable, a view and a dialog.
 * Arguments are stored in order as target, context, extra, extra2 and dialog, and each branch
 * casts them to the types it needs, so a mismatch throws ClassCastException.
 */
package app.banner;

import androidx.lifecycle.MutableLiveData;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationSet;

import app.util.AnimationHelper;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class MultiTaskRunnable implements Runnable {
    public final Object target, context, extra, extra2, dialog;
    public final int kind;

    public MultiTaskRunnable(Object view, Object canvas, Object bmp, Object target, Object dialog, int kind) {
        this.kind = kind;
        this.target = view;
        this.context = canvas;
        this.extra = bmp;
        this.extra2 = target;

        this.dialog = dialog;
    }

    @Override
    public void run() {

        switch (kind) {
            default: {
                AnimationHelper helper = (AnimationHelper) target;
                AnimationSet anims = (AnimationSet) context;
                AnimationDrawable ad = (AnimationDrawable) extra;
                View v = (View) extra2;
                Dialog dia = (Dialog) dialog;
                AnimationHelper.startViewAnimation(helper, anims, ad, v, dia);
            }
            break;
            case 0: {
                AnimListActivity.AnimViewModel helper = (AnimListActivity.AnimViewModel) target;
                Context ctx = (Context) context;
                String key = (String) extra;
                MutableLiveData progressObserver = (MutableLiveData) extra2;
                MutableLiveData resultObserver = (MutableLiveData) dialog;
                AnimListActivity.AnimViewModel.downloadAnim(helper, ctx, key, progressObserver, resultObserver);
            }
            break;
        }


    }
}
