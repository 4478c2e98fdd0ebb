package offsetscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages up and down: touches are turned by 90 degrees before the pager sees them
 * and the pages are moved vertically. A FlipInterceptor is asked once per drag whether the flip may
 * go ahead; when it answers true the whole gesture is swallowed.
 */
public class VerticalViewPager extends ViewPager {

    /** Asked when the user starts to flip; true blocks the flip. */
    public interface FlipInterceptor {
        boolean onInterceptFlip();
    }

    private FlipInterceptor flipInterceptor;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean decided;
    private boolean blocked;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setPagerCallback(FlipInterceptor interceptor) {
        this.flipInterceptor = interceptor;
    }

    /** Moves each page back over the pager and slides it vertically instead. */
    private static final class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
            } else {
                page.setAlpha(1f);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }

    /** Swaps the x and y of a touch, scaled to the view's proportions. */
    private MotionEvent swapXY(MotionEvent ev) {
        final float width = getWidth();
        final float height = getHeight();
        if (width == 0 || height == 0) {
            return ev;
        }
        final float newX = (ev.getY() / height) * width;
        final float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    /** Tracks the gesture; on its first real movement the interceptor decides whether it is blocked. */
    private boolean isBlocked(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                decided = false;
                blocked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!decided && (Math.abs(ev.getY() - downY) > touchSlop || Math.abs(ev.getX() - downX) > touchSlop)) {
                    decided = true;
                    blocked = flipInterceptor != null && flipInterceptor.onInterceptFlip();
                }
                break;
            default:
                break;
        }
        return blocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            return true;
        }
        final boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            return true;
        }
        return super.onTouchEvent(swapXY(ev));
    }
}
