/*
 * Lists printers from the static deviceList, which is filled elsewhere. The user can start a scan
 * through MainActivity.pl, and tapping a device connects to it and closes the screen. showDevices
 * rebuilds the rows in deviceList order, so a tapped position matches a deviceList index only
 * while deviceList is unchanged between the last refresh and the tap.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zkc.helper.printer.Device;

import java.util.List;

/**
 * 打印机设置：列出找到的设备，搜索，点击设备连接
 */
public class PrintSettingActivity extends Activity {
	/** 找到的设备，由 MainActivity 的 handler 填入 */
	public static List<Device> deviceList;

	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_printsetting);

		TextView head_black = (TextView) findViewById(R.id.head_black);
		head_black.setVisibility(View.VISIBLE);
		head_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.head_title)).setText("连接打印机");

		adapter = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView paired_devices = (ListView) findViewById(R.id.paired_devices);
		paired_devices.setAdapter(adapter);
		paired_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes deviceList directly, because showDevices adds exactly one
				// row per device in list order.
				MainActivity.pl.connect(deviceList.get(position).deviceAddress);
				finish();
			}
		});
		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.pl.scan();
				// 找到的设备通过 handler 消息送达，之后再刷新列表
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						showDevices();
					}
				});
			}
		});
		showDevices();
	}

	private void showDevices() {
		// Clearing first stops repeated refreshes from duplicating rows. A null deviceList leaves
		// the list empty.
		adapter.clear();
		if (deviceList != null) {
			for (Device d : deviceList) {
				// Each row shows the device name and its address on two lines.
				adapter.add(d.deviceName + "\n" + d.deviceAddress);
			}
		}
	}
}
