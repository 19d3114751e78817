/*
 * Holds the logged-in User for the whole app. The name and shop id getters return null until
 * saveLoginInfo is called, and again after it is called with null.
 */
package com.zbar.lib.app;

import android.app.Application;

import com.zbar.lib.bean.User;

/**
 * 全局应用程序类：保存登录用户，供首页、设置、收款和账单界面读取
 */
public class AppContext extends Application {

	private User loginUser;

	/**
	 * 保存登录信息
	 * 
	 * @param user
	 */
	public void saveLoginInfo(User user) {
		loginUser = user;
	}

	public String getLoginName() {
		return loginUser == null ? null : loginUser.getName();
	}

	public String getShop_id() {
		return loginUser == null ? null : loginUser.getShop_id();
	}
}
