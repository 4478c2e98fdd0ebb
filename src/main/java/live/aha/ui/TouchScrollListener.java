/*
 * Lets a vertical drag that begins inside the child view scroll the parent view. On ACTION_DOWN it
 * checks whether the touch falls within the child's on-screen bounds; only then does it claim the
 * gesture and record lastY. Each ACTION_MOVE scrolls the parent by the finger's movement, clamped
 * to a range.
 */
package live.aha.ui;

import android.view.MotionEvent;
import android.view.View;

final class TouchScrollListener implements View.OnTouchListener {
	final View parentView, childView;
	final int[] childLocation;
	final int[] parentLocation;
	float lastY;
	
	TouchScrollListener(final View view, final View view2) {
		this.parentView = view;
		this.childView = view2;
		this.childLocation = new int[2];
		this.parentLocation = new int[2];
	}

	@Override
    public final boolean onTouch(View v, MotionEvent event) {
         
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        	final int x = (int)event.getX();
            final int y = (int) event.getY();
            if (childView != null) {
            	childView.getLocationOnScreen(childLocation);
            	parentView.getLocationOnScreen(parentLocation);
            	
            	// The touch position is relative to the touched view, taken here as the parent.
            	// Adding the parent's screen origin makes it comparable with childLocation.
            	final int x2 = parentLocation[0] + x;
            	final int y2 = parentLocation[1] + y;
            	if (x2 >= childLocation[0]
            			&& x2 < childLocation[0] + childView.getWidth()
            			&&
            			y2 >= childLocation[1] & y2 < childLocation[1] + childView.getHeight()) {
            		lastY = event.getY();
            		return true;
            	}
            }
            
            return false;
        case MotionEvent.ACTION_MOVE:
            final float nY = event.getY();
            final float dY  = lastY - nY;
            lastY = nY;
            final float nextScrollY = (parentView.getScrollY() + dY);
            
            // The scroll is clamped between childHeight minus parentHeight and 0. For example, a
            // 400 px child in a 1000 px parent gives a range of -600 to 0. Dragging down 50 px
            // gives dY -50, which moves the scroll from 0 to -50.
            if (nextScrollY < childView.getHeight() - parentView.getHeight()) {
            	
            	parentView.scrollTo(0, childView.getHeight() - parentView.getHeight());
            } else if (nextScrollY > 0) {
            	parentView.scrollTo(0, 0);
            } else {
            	parentView.scrollBy(0, (int)dY);
            }
            
            return true;
        }
        return true;
    }
}
