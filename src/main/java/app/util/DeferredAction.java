/*
 * Holds an action code, a target and an argument for later execution as a Runnable; run() either
 * removes an image view from a view group or shows a text through an activity.
 */
package app.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class DeferredAction implements Runnable
{
    public final int kind;

    public final KeyEvent.Callback target;

    public final Object argument;

    public DeferredAction(int kind, KeyEvent.Callback target, Object argument)
    {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
            {
                try
                {
                    ((ViewGroup) target).removeView((ImageView) argument);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                break;
            }
            // Any code other than 0 lands here, so target must be an Activity and argument a
            // String, or the unguarded casts throw.
            default:
                AppUtils.showLongToastQuietly((Activity) target, (String) argument);
                break;
        }
    }
}
