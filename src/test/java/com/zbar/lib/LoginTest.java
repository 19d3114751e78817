/*
 * Exercises login, sign-up, forgotten password and password change, asserting on toasts, field
 * contents, started screens and what ShopServer recorded. The helpers fill fields, click, and wait
 * for the progress dialog to close, so each request is taken as finished before a test reads the
 * latest toast. Several flows end by logging in with the new password, where a finishing
 * LoginActivity marks success. One test stops ShopServer and restarts it in finally so later tests
 * still reach it.
 */
package com.zbar.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zbar.lib.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** 登录、立即办理、忘记密码、修改密码 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** Types the texts into the views (id, text, id, text...). */
	private static <T extends Activity> T type(T a, Object... idText) {
		// idText alternates view id and text, e.g. (R.id.jg, "yy20151", R.id.login_name, "shop1")
		// sets two fields; an odd length throws ArrayIndexOutOfBoundsException and wrong element
		// types throw ClassCastException.
		for (int i = 0; i < idText.length; i += 2) {
			((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view and waits until the progress dialog is gone; returns the latest toast. */
	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The wait ends when no dialog exists or the latest one is hidden; the toast returned may
		// be an older one if the click raised none.
		TestSupport.waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view on from, checks it starts cls and opens that screen. */
	private static Activity open(Activity from, int id, Class<? extends Activity> cls) {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Built with the started intent so the extras set by the source screen reach the new one.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static LoginActivity login(String jg, String name, String password) {
		LoginActivity a = type(Robolectric.setupActivity(LoginActivity.class),
				R.id.jg, jg, R.id.login_name, name, R.id.login_password, password);
		click(a, R.id.user_login);
		return a;
	}

	private static Activity signUp() {
		Activity a = open(Robolectric.setupActivity(LoginActivity.class), R.id.user_register,
				Immediate_Handling_Activity.class);
		type(a, R.id.et_name, "张三", R.id.et_danwei, "张记", R.id.et_dizhi, "人民路1号", R.id.et_tel, "13800000000");
		a.findViewById(R.id.tijiao).performClick();
		// String.valueOf turns a missing toast into "null" so startsWith cannot throw; the success
		// and failure toasts both begin with 提交, so this returns in either case.
		TestSupport.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提交"));
		return a;
	}

	private static void assertStarted(Activity a, Class<?> cls) {
		// A click that started nothing gives null here and fails with NullPointerException.
		assertEquals(cls.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginOpensHomeAndRemembersOrgCodeAndAccount() {
		LoginActivity a = login("yy20151", "shop1", "123456");
		assertStarted(a, MainActivity.class);
		assertTrue(a.isFinishing());
		assertEquals("1", ((AppContext) a.getApplication()).getShop_id());
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		// A reopened login screen must refill org code and account but not the password: "yy20151"
		// + " " + "shop1" + " " + "" gives "yy20151 shop1 ".
		assertEquals("yy20151 shop1 ", text(again, R.id.jg) + " " + text(again, R.id.login_name) + " "
				+ text(again, R.id.login_password));
	}

	@Test
	public void signUpFormReachesServerAndCloses() {
		Activity a = signUp();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// Reads the first recorded appointment's xingming and dianhua fields as the server stored
		// them.
		assertEquals("张三 13800000000", ShopServer.appointments().get(0).get("xingming") + " "
				+ ShopServer.appointments().get(0).get("dianhua"));
	}

	@Test
	public void forgottenPasswordIsSetWithMailedCode() {
		Activity a = open(Robolectric.setupActivity(LoginActivity.class), R.id.wjmm, Forget_Password_Activity.class);
		// The code and new-password area stays hidden until a code has been sent.
		assertEquals(View.GONE, a.findViewById(R.id.ll).getVisibility());
		type(a, R.id.register_name, "shop1", R.id.register_email, "shop1@example.com");
		assertEquals("验证码已发送到邮箱", click(a, R.id.fs));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll).getVisibility());
		// lastCode returns the code the server issued for shop1, so the reset can finish without
		// reading mail.
		type(a, R.id.register_yzm, ShopServer.lastCode("shop1"), R.id.xdmm, "654321");
		assertEquals("密码修改成功", click(a, R.id.yz));
		assertStarted(a, LoginActivity.class);
		assertTrue(login("yy20151", "shop1", "654321").isFinishing());
	}

	@Test
	public void changePasswordWithMatchingPasswords() {
		TestSupport.loggedIn();
		Activity a = open(Robolectric.setupActivity(PersonalSet_Activity.class), R.id.xgmm,
				Change_Password_Activity.class);
		type(a, R.id.ysmm, "123456", R.id.xmm, "abcdef", R.id.qrmm, "abcdef");
		assertEquals("密码修改成功", click(a, R.id.ggmm));
		assertTrue(a.isFinishing());
		assertTrue(login("yy20151", "shop1", "abcdef").isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsWrongOrgCodeAndWrongPassword() {
		login("", "shop1", "123456");
		assertEquals("机构代码不能为空", ShadowToast.getTextOfLatestToast());
		login("yy20151", "", "123456");
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		LoginActivity a = login("yy20152", "shop1", "123456");
		assertEquals("请输入正确机构代码", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// A rejected org code must leave no shop id on the application.
		assertNull(((AppContext) a.getApplication()).getShop_id());
		a = login("yy20151", "shop1", "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void forgottenPasswordNeedsEmailAndRightCode() {
		Activity a = type(Robolectric.setupActivity(Forget_Password_Activity.class),
				R.id.register_name, "shop1", R.id.register_email, "shop1@example");
		assertEquals("请输入正确邮箱", click(a, R.id.fs));
		type(a, R.id.register_email, "shop1@example.com", R.id.register_yzm, "123456", R.id.xdmm, "654321");
		assertEquals("验证码错误", click(a, R.id.yz));
		// A wrong code clears the new-password field.
		assertEquals("", text(a, R.id.xdmm));
	}

	@Test
	public void changePasswordNeedsMatchingNewPasswordsAndTheOldOne() {
		TestSupport.loggedIn();
		Activity a = type(Robolectric.setupActivity(Change_Password_Activity.class),
				R.id.ysmm, "123456", R.id.xmm, "abc", R.id.qrmm, "abd");
		assertEquals("两次密码输入不一致", click(a, R.id.ggmm));
		// A mismatch clears all three fields, so the concatenation is empty.
		assertEquals("", text(a, R.id.ysmm) + text(a, R.id.xmm) + text(a, R.id.qrmm));
		type(a, R.id.ysmm, "wrong", R.id.xmm, "abc", R.id.qrmm, "abc");
		assertEquals("原密码错误", click(a, R.id.ggmm));
		assertFalse(a.isFinishing());
	}

	@Test
	public void failedNetworkShowsToast() {
		TestSupport.loggedIn();
		// With the server stopped every request below fails; finally restarts it even if an assert
		// throws.
		ShopServer.stop();
		try {
			login("yy20151", "shop1", "123456");
			assertEquals("登录失败,请检查网络环境", ShadowToast.getTextOfLatestToast());
			Activity a = type(Robolectric.setupActivity(Change_Password_Activity.class),
					R.id.ysmm, "123456", R.id.xmm, "abc", R.id.qrmm, "abc");
			assertEquals("网络失败", click(a, R.id.ggmm));
			// signUp still returns on the failure toast, and the form stays open.
			assertFalse(signUp().isFinishing());
			assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		} finally {
			ShopServer.start();
		}
	}
}
