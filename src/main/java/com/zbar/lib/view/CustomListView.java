/*
 * Pull-to-refresh ListView built around a header row inflated and measured in the constructor.
 * Dragging down while the first row is visible reveals the header by half the finger distance.
 * Releasing past the header's full height enters the refreshing state and calls the listener. The
 * owner must call onRefreshComplete when its work ends; until then, pulls neither move nor close
 * the header.
 */
package com.zbar.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zbar.lib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的ListView：头部是列表的第一行，平时用负的上边距藏起来
 */
public class CustomListView extends ListView {
	private View head;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView tips, lastUpdated;
	private int headHeight;
	private float startY;
	/**
	 * True from a release past the threshold until onRefreshComplete; while true, touch moves and
	 * releases leave the header alone.
	 */
	private boolean refreshing;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		head = LayoutInflater.from(context).inflate(R.layout.head, this, false);
		arrow = (ImageView) head.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) head.findViewById(R.id.head_progressBar);
		tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with unspecified specs gives the header's natural height before layout. Both
		// the hiding padding and the release threshold use that height.
		head.measure(0, 0);
		headHeight = head.getMeasuredHeight();
		head.setPadding(0, -headHeight, 0, 0);
		// Added as a non-selectable header, so adapter positions shift by one and the first data
		// row is at position 1.
		addHeaderView(head, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Computed before the switch, so on ACTION_DOWN it uses the previous startY and is
		// discarded. For example, startY 10 with the finger at 600 gives dy = 295.
		int dy = (int) (ev.getY() - startY) / 2;// 拉动距离减半，手感更稳
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && dy > 0 && getFirstVisiblePosition() == 0) {
				// Padding dy - headHeight moves the header from hidden (-headHeight) to fully
				// shown at dy == headHeight, then adds space above it. For example, headHeight 60
				// and dy 295 give 235.
				head.setPadding(0, dy - headHeight, 0, 0);
				if (dy > headHeight) {
					tips.setText("松开刷新");
				} else {
					tips.setText(R.string.pull_to_refresh_pull_label);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release uses the same threshold as the move branch, so the label shown just before
			// release predicts the outcome.
			if (!refreshing && dy > headHeight && getFirstVisiblePosition() == 0) {
				refreshing = true;
				head.setPadding(0, 0, 0, 0);
				arrow.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				tips.setText("正在刷新...");
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (!refreshing) {
				// A pull that ends short of the threshold hides the header again.
				head.setPadding(0, -headHeight, 0, 0);
			}
			break;
		}
		// Every event also reaches ListView, so scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/** 刷新完成：收起头部，显示最近更新时间 */
	public void onRefreshComplete() {
		refreshing = false;
		head.setPadding(0, -headHeight, 0, 0);
		arrow.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tips.setText(R.string.pull_to_refresh_pull_label);
		// Set only on completion, so it records when the last refresh ended.
		lastUpdated.setText(getContext().getString(R.string.pull_to_refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/** 没有分页加载，无需处理 */
	public void onLoadComplete() {
	}
}
