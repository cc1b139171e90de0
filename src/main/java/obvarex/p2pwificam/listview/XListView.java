/*
 * Shows a header row above the list whose height follows a downward drag while the list is at its
 * top. onTouchEvent measures each move and setHeaderHeight resizes and relabels the header.
 * Releasing the header past mThreshold sets mRefreshing and calls the listener's onRefresh(). The
 * header then stays open at mThreshold until stopRefresh() clears the flag and collapses it to 0,
 * so a caller must call stopRefresh() when its refresh ends.
 */
package obvarex.p2pwificam.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import fisotech.p2pwificam.client.R;

/**
 * ListView with a pull-to-refresh header at row 0: its height follows the pull, and releasing it
 * past the threshold calls IXListViewListener.onRefresh() until stopRefresh().
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mHeader;
	/**
	 * -1 means no gesture is in progress. onTouchEvent seeds the value from the first event it
	 * sees, so a gesture whose DOWN was missed starts with a move of 0.
	 */
	private float mLastY = -1;
	private boolean mRefreshing = false;
	private int mThreshold;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// This is 60 dp in pixels, for example 120 px at density 2.0. The header must be taller
		// than this when released to start a refresh.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// The header takes adapter position 0, so real items start at position 1. Its height of 0
		// keeps it out of sight until a pull opens it.
		addHeaderView(mHeader, null, false);
		setHeaderDividersEnabled(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
	}

	private void setHeaderHeight(int height) {
		mHeader.setText(mRefreshing ? R.string.list_refreshing
				: height > mThreshold ? R.string.list_release_refresh : R.string.list_pull_refresh);
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeader.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1)
			mLastY = ev.getY();
		int height = mHeader.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			// Once the header is open, upward moves shrink it, with Math.max stopping it at 0.
			// While it is closed, only a downward move at the top opens it.
			if (getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				setHeaderHeight(height + (int) dy);
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (height > 0) {
				// 下拉超过阈值松开即刷新
				if (!mRefreshing && height > mThreshold) {
					mRefreshing = true;
					if (mListener != null)
						mListener.onRefresh();
				}
				// While a refresh runs, the header rests at the threshold height. Otherwise a
				// short pull snaps back to 0.
				setHeaderHeight(mRefreshing ? mThreshold : 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
