// Stand-in for the PullToRefresh library's PullToRefreshListView: inflated from a layout, it holds a
// plain ListView with the id @android:id/list (so a ListActivity finds it) filling the view, and calls
// onRefresh() on a pull down at the top of that list. The served versions of the library declare another
// listener form and come as apklibs, so this is our own code, not the library.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase {

	private ListView listView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		listView = new ListView(context);
		listView.setId(android.R.id.list);
		addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected boolean isReadyForPull() {
		if (listView.getChildCount() == 0)
			return true;
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}
}
