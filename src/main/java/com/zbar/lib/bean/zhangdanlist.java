/*
 * One bill row. CustomAdapter shows its name, money and time; the id is not shown.
 */
package com.zbar.lib.bean;

/**
 * 账单中的一笔
 */
public class zhangdanlist {
	private String id;// 订单号
	private String name;// 项目名称
	private String money;
	private String time;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}
}
