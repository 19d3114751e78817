/*
 * Adapts a list of zhangdanlist bill rows for a ListView, showing each row's name, money and time
 * in the listview_item layout. The adapter keeps the caller's list object rather than a copy, so
 * changes to that list appear after notifyDataSetChanged.
 */
package com.zbar.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zbar.lib.R;
import com.zbar.lib.bean.zhangdanlist;

import java.util.List;

/**
 * 账单列表
 */
public class CustomAdapter extends BaseAdapter {
	private Context context;
	private List<zhangdanlist> list;

	public CustomAdapter(Context context, List<zhangdanlist> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they do not follow an entry if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused, and all three texts are rewritten, so no value from another
		// row is left behind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
		}
		zhangdanlist item = list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.content)).setText(item.getMoney());
		((TextView) convertView.findViewById(R.id.info)).setText(item.getTime());
		return convertView;
	}
}
