/*
 * Plain holder of a row's position and views. Nothing here fills the fields, so whoever builds the
 * row assigns them.
 */
package call;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class CallViewHolder {
	
	public int position;
	public View rootView;
	public ViewGroup container;
	public ImageView iconView;
	public TextView titleView;
	public TextView subtitleView;
	public TextView countView;
	public TextView statusView;
	public TextView timeView;
}
