/*
 * Bill result holding the total money and its rows; like the other result beans, its fields are
 * set only by reflection.
 */
package com.zbar.lib.bean;

import java.util.List;

/**
 * 账单（当月合计与列表）
 */
public class zhangdan {
	private String money;// 合计金额
	private List<zhangdanlist> list;

	public String getMoney() {
		return money;
	}

	public List<zhangdanlist> getList() {
		return list;
	}
}
