/*
 * Behaves exactly as XListView: both constructors only pass their arguments on, adding no state or
 * handling.
 */
package obvarex.p2pwificam.listview;

import android.content.Context;
import android.util.AttributeSet;

/** The pull-to-refresh list of the multi-window screens. */
public class XListViewMore extends XListView {

	public XListViewMore(Context context) {
		super(context);
	}

	public XListViewMore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
