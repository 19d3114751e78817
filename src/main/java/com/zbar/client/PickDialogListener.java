/*
 * Callbacks for a list picker: item click and long click with position and text, two buttons, and
 * cancel.
 */
package com.zbar.client;

public interface PickDialogListener {

	public void onListItemClick(int position, String item);
	
	public void onListItemLongClick(int position, String item);

	public void onRightBtnClick();
	
	public void onLeftBtnClick();
	
	public void onCancel();
}
