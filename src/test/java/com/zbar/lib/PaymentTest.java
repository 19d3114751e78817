/*
 * Runs the receive-payment flow: Receivables_Activity takes amount, payment code and project and
 * starts Pay_Activity, which shows the status the server reports. submit fills and sends the form;
 * pay opens the result screen from the started intent and waits for the first message; paid has
 * ShopServer mark the order paid and clicks pay until the success text appears. Print tests then
 * read TestSupport.printed() for both slips.
 */
package com.zbar.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.loggedIn();
		// Saves the project list under key "key" in prefs "data"; index 1, picked in submit, is
		// 打蜡, which the result screens are expected to show.
		app.getSharedPreferences("data", 0).edit().putString("key", "洗车#打蜡#").commit();
	}

	/** 从收款界面提交(选第2个项目)，返回收款界面 */
	private Receivables_Activity submit(String star, String money, String code) {
		Receivables_Activity r = Robolectric.buildActivity(Receivables_Activity.class,
				new Intent().putExtra("PAY_STAR", star)).setup().get();
		((EditText) r.findViewById(R.id.amount)).setText(money);
		((EditText) r.findViewById(R.id.pay_text)).setText(code);
		r.findViewById(R.id.diog).performClick();
		// Picks the second entry of the project chooser that the diog click opened.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		r.findViewById(R.id.next).performClick();
		return r;
	}

	/** 付款后打开结果界面，等到显示msg */
	private Pay_Activity pay(String star, String msg) {
		Receivables_Activity r = submit(star, "12.50", "280000111");
		// peek leaves the intent queued, so the next line can take it and hand it, with its
		// extras, to Pay_Activity.
		TestSupport.waitUntil(() -> shadowOf(r).peekNextStartedActivity() != null);
		Pay_Activity p = Robolectric.buildActivity(Pay_Activity.class, shadowOf(r).getNextStartedActivity()).setup().get();
		TestSupport.waitUntil(() -> text(p, R.id.pay_mes_results).equals(msg));
		return p;
	}

	private Pay_Activity paid(String star, String msg) {
		Pay_Activity p = pay(star, msg);
		// customerPays must accept the id carried in the result screen's intent before the pay
		// click can reach 交易成功.
		assertTrue(ShopServer.customerPays(p.getIntent().getStringExtra(Pay_Activity.PAY_ID)));
		p.findViewById(R.id.pay).performClick();
		TestSupport.waitUntil(() -> text(p, R.id.pay_mes_results).equals("交易成功"));
		return p;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void alipayPaymentShowsResultOncePaid() {
		Pay_Activity p = paid("ALIPAY", "下单成功支付处理中");
		assertEquals("12.50", text(p, R.id.pay_money_results));
		assertEquals("打蜡", text(p, R.id.pay_project_results));
		assertFalse(text(p, R.id.pay_date_results).isEmpty());
		// Once the payment has gone through, another click on the same button closes the screen.
		p.findViewById(R.id.pay).performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void wechatPaymentWaitsForPasswordThenShowsResult() {
		Pay_Activity p = paid("WEINXINPAY", "请客户输入密码");
		assertEquals("12.50", text(p, R.id.pay_money_results));
		assertEquals("打蜡", text(p, R.id.pay_project_results));
		assertFalse(text(p, R.id.pay_date_results).isEmpty());
	}

	@Test
	public void printsSlipsWhenConnectedElseOpensPrintSettings() {
		TestSupport.connectPrinter();
		// Collects each PAY_ID followed by a space; trim and split turn "a b " into ["a", "b"] for
		// the checks below.
		String ids = "";
		for (String star : new String[] { "ALIPAY", "WEINXINPAY" }) {
			Pay_Activity p = paid(star, star.equals("ALIPAY") ? "下单成功支付处理中" : "请客户输入密码");
			p.findViewById(R.id.cardholder_d).performClick();
			p.findViewById(R.id.merchant_p).performClick();
			ids += p.getIntent().getStringExtra(Pay_Activity.PAY_ID) + " ";
		}
		String out = TestSupport.printed();
		for (String id : ids.trim().split(" ")) {
			assertTrue(id, out.contains(id));
		}
		assertTrue(out, out.contains("消费者存根") && out.contains("商户存根") && out.contains("shop1"));
		assertTrue(out, out.contains("支付宝支付") && out.contains("微信支付") && out.contains("打蜡"));
		assertTrue(out, out.contains("RMB:12.50") && out.contains("\n2\r"));
		// With the printer disconnected, a slip click opens print settings instead of printing.
		MainActivity.pl.disconnect();
		Pay_Activity p = paid("ALIPAY", "下单成功支付处理中");
		p.findViewById(R.id.cardholder_d).performClick();
		assertEquals(PrintSettingActivity.class.getName(),
				shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyAmountOrCodeSendsNothing() {
		// Each row holds amount, code and the expected toast, with one field empty per row.
		for (String[] in : new String[][] { { "", "280000111", "金额不能为空" }, { "12.50", "", "付款码不能为空" } }) {
			Receivables_Activity r = submit("ALIPAY", in[0], in[1]);
			assertEquals(in[2], ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());// 只有项目选择框，没有加载框
			assertNull(shadowOf(r).getNextStartedActivity());
		}
	}

	@Test
	public void failedNetworkReachesResponseFail() {
		ShopServer.stop();
		try {
			Receivables_Activity r = submit("WEINXINPAY", "12.50", "280000111");
			TestSupport.waitUntil(() -> "收款失败,请检查网络环境".equals(ShadowToast.getTextOfLatestToast()));
			// After a network failure the loading dialog must be closed and no result screen
			// started.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(shadowOf(r).getNextStartedActivity());
		} finally {
			ShopServer.start();
		}
	}
}
