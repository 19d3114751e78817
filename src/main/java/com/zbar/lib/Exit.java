/*
 * Exit confirmation screen. The first button finishes the main and personal-settings screens
 * through their static instance fields, then itself. The second button closes only this screen.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 退出确认对话框
 */
public class Exit extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		findViewById(R.id.exitBtn0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null checks skip any screen whose instance field is unset.
				if (MainActivity.instance != null) {
					MainActivity.instance.finish();
				}
				if (PersonalSet_Activity.instance != null) {
					PersonalSet_Activity.instance.finish();
				}
				finish();
			}
		});
		findViewById(R.id.exitBtn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
