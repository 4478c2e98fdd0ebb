package floatingwindow;

import android.content.Context;
import android.widget.ImageView;

import com.imuxuan.floatingview.FloatingMagnetView;

import io.agora.chatroom.R;

/*
 * A floating view which holds an icon.
 */
public final class FloatingIconView extends FloatingMagnetView {
	public FloatingIconView(Context applicationContext, int layoutId) {
		super(applicationContext, null);
		// Inflates into this view itself, so the layout must contain R.id.floating_icon or mIcon
		// is null.
		inflate(applicationContext, layoutId, this);
		mIcon = findViewById(R.id.floating_icon);
	}

	private final ImageView mIcon;

	public final void setIcon(int drawableId) {
		mIcon.setImageResource(drawableId);
	}
}
