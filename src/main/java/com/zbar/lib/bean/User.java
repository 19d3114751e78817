/*
 * Mutable bean with one getter and setter per field. AppContext keeps one instance and supplies
 * its name and shop id to the payment request in Receivables_Activity.
 */
package com.zbar.lib.bean;

/**
 * 登录用户
 */
public class User {
	private String jgdm;// 机构代码
	private String name;
	private String password;
	private String shop_id;
	private boolean rememberMe;

	public String getJgdm() {
		return jgdm;
	}

	public void setJgdm(String jgdm) {
		this.jgdm = jgdm;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public boolean isRememberMe() {
		return rememberMe;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}
}
