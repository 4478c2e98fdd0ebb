/*
 * Decides, for a RecyclerView, whether each touch event belongs to this listener instead of the
 * list, using the Y position saved on press.
 */
package app.match;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class SwipeInterceptListener implements RecyclerView.OnItemTouchListener {

    /** 记录按下Y轴的坐标*/
    private float downY = 0;

    // Claims the touch stream only while the finger moves downward from the press point
    @Override
    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // intercept holds the opposite of the result: down and other actions return false, and a
        // move returns true only when y has grown since the press, e.g. pressed at 100 and moved
        // to 130.
        boolean intercept;
        if(e.getAction() == MotionEvent.ACTION_DOWN){
            downY = e.getY();
            intercept = true;
        } else if(e.getAction() ==  MotionEvent.ACTION_MOVE) {
            try {
                intercept = !((e.getY() - downY) > 0);
            }catch (Exception error){
                error.printStackTrace();
                intercept = true;
            }
        } else {
            intercept = true;
        }
        return !intercept;
    }

    @Override
    public final void onTouchEvent(RecyclerView rv, MotionEvent e) {}

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
