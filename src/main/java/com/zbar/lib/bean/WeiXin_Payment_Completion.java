/*
 * Getter-only holder for a WeiXin order query result. Like Payment_Completion, it is filled only
 * by reflection, matching JSON keys to field names.
 */
package com.zbar.lib.bean;

/**
 * 微信订单查询结果
 */
public class WeiXin_Payment_Completion {
	private String result_code;
	private String cash_fee;// 单位为分
	private String time_end;
	private String transaction_id;
	private String out_trade_no;

	public String getResult_code() {
		return result_code;
	}

	public String getCash_fee() {
		return cash_fee;
	}

	public String getTime_end() {
		return time_end;
	}

	public String getTransaction_id() {
		return transaction_id;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}
}
