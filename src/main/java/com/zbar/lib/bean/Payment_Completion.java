/*
 * Getter-only holder for an order query result. The class has no setters or constructor arguments,
 * so its values can only arrive by reflection, such as Gson filling fields whose names match the
 * JSON keys. Renaming a field therefore changes which key it reads.
 */
package com.zbar.lib.bean;

/**
 * 支付宝订单查询结果
 */
public class Payment_Completion {
	private String order_total;
	private String subject;
	private String gmt_payment;
	private String status;
	private String result_code;
	private String merchant_name;
	private String order_zfb_code;
	private String create_time;
	private String order_merchant_code;
	private String xiangmubiaohao;

	public String getOrder_total() {
		return order_total;
	}

	public String getSubject() {
		return subject;
	}

	public String getGmt_payment() {
		return gmt_payment;
	}

	public String getStatus() {
		return status;
	}

	public String getResult_code() {
		return result_code;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getOrder_zfb_code() {
		return order_zfb_code;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getOrder_merchant_code() {
		return order_merchant_code;
	}

	public String getXiangmubiaohao() {
		return xiangmubiaohao;
	}
}
