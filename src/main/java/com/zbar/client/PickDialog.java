/*
 * Shows a titled list dialog and reports choices to a PickDialogListener. A tap dismisses the
 * dialog and then passes the row's position and text. A long press passes the same values but
 * leaves the dialog open. The cancel button, like any other cancel of the dialog, ends in
 * onCancel. Both row handlers read the items field, so initListViewData must run before a row can
 * be tapped.
 */
package com.zbar.client;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zbar.lib.R;

import java.util.List;

/**
 * 列表选择对话框
 */
public class PickDialog extends Dialog {
	private PickDialogListener listener;
	private ListView listView;
	private List<String> items;

	public PickDialog(Context context, String title, PickDialogListener pickDialogListener) {
		super(context, R.style.blend_theme_dialog);
		listener = pickDialogListener;
		setContentView(R.layout.blend_dialog_preview_layout);
		((TextView) findViewById(R.id.blend_dialog_title)).setText(title);
		listView = (ListView) findViewById(R.id.blend_dialog_preview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				listener.onListItemClick(position, items.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onListItemLongClick(position, items.get(position));
				// Returning true consumes the long press, so the row's normal click does not also
				// fire.
				return true;
			}
		});
		findViewById(R.id.blend_dialog_cancle_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// Back also ends here, because a cancelable dialog calls cancel on back.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}

	public void initListViewData(List<String> list) {
		items = list;
		// The adapter is built on the same list object stored in items, so callback positions
		// index the rows shown.
		listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.blend_dialog_list_item,
				R.id.blend_dialog_list_item_textview, list));
	}
}
