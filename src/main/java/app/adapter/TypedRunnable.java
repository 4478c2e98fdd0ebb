/*
 * Runnable that passes one int argument to an action chosen by type: 0 scrolls a
 * ChatMessageAdapter, 1 runs FriendListAdapter.notifyUpdate with arg as the error code, 2 hides
 * ArcMenuBase items, and any other type sets a SurfaceTextureHelper's frame rotation.
 */
package app.adapter;

import com.renlevik.view.arcmenu.ArcMenuBase;

import org.webrtc.SurfaceTextureHelper;

public final class TypedRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final int arg;
    /**
     * Arguments come in the order arg, type, target; target must match the type or the cast throws
     * ClassCastException.
     */
    public TypedRunnable(int arg, int type, Object target) {
        this.type = type;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        final int t=this.type;
        final int a=this.arg ;
        final Object o=this.target;
        switch (t) {
            case 0:
                ChatMessageAdapter.scrollToPosition((ChatMessageAdapter) o, a);
                break;
            case 1:
                FriendListAdapter.notifyUpdate((FriendListAdapter)o, a);
                break;
            case 2:
                ArcMenuBase.hideItems((com.renlevik.view.arcmenu.ArcMenuBase) o, a);
                break;
            default:
                ((SurfaceTextureHelper) o).setFrameRotation(a);
                break;
        }
    }
}
