/*
 * Checks the personal settings screen and the screens it links to, the saved pay-item list and how
 * the pay screen offers it, the two exit buttons, and the order given by
 * SortUtils.getStrComparator(). Screens are opened from the intents that clicks start, so each
 * link is checked both for its target and for a working setup.
 */
package com.zbar.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zbar.lib.net.SortUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.loggedIn();
	}

	/** Clicks view id on from, checks it starts cls and opens that screen. */
	private Activity open(Activity from, int id, Class<? extends Activity> cls) {
		// Consumes the started intent; null means the click started nothing and fails below.
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void settingsShowAccountAndOpenScreens() {
		Activity set = Robolectric.setupActivity(PersonalSet_Activity.class);
		assertEquals("shop1", ((TextView) set.findViewById(R.id.zhanghao)).getText().toString());
		open(set, R.id.xgmm, Change_Password_Activity.class);
		open(set, R.id.wjmm, Forget_Password_Activity.class);
		open(set, R.id.zfx, PayItems_Activity.class);
		open(set, R.id.exit, Exit.class);
		set.findViewById(R.id.head_black).performClick();
		assertTrue(set.isFinishing());
	}

	@Test
	public void payItemsSavedAreOfferedWhenPaying() {
		Activity items = Robolectric.setupActivity(PayItems_Activity.class);
		EditText et = (EditText) items.findViewById(R.id.et);
		// A whitespace-only name is refused like an empty one.
		et.setText(" ");
		items.findViewById(R.id.but).performClick();
		assertEquals("项目名称不能为空", ShadowToast.getTextOfLatestToast());
		for (String name : new String[] { "洗车", "打蜡" }) {
			et.setText(name);
			items.findViewById(R.id.but).performClick();
		}
		// Each saved item is shown followed by a newline, in the order it was added.
		assertEquals("洗车\n打蜡\n", ((TextView) items.findViewById(R.id.tv)).getText().toString());
		items.findViewById(R.id.but_1).performClick();
		assertTrue(items.isFinishing());
		Activity pay = Robolectric.buildActivity(Receivables_Activity.class,
				new Intent().putExtra("PAY_STAR", "ALIPAY")).setup().get();
		pay.findViewById(R.id.diog).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The pay screen's chooser lists the saved items in that same order.
		assertArrayEquals(new CharSequence[] { "洗车", "打蜡" }, shadowOf(dialog).getItems());
	}

	private Activity[] exitFromHome() {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity set = open(home, R.id.user, PersonalSet_Activity.class);
		// Returned in the order home, settings, exit, so tests can check which ones finished.
		return new Activity[] { home, set, open(set, R.id.exit, Exit.class) };
	}

	@Test
	public void exitClosesHomeAndSettings() {
		Activity[] a = exitFromHome();
		a[2].findViewById(R.id.exitBtn0).performClick();
		// The confirm button finishes all three screens.
		assertTrue(a[0].isFinishing() && a[1].isFinishing() && a[2].isFinishing());
	}

	@Test
	public void exitCancelClosesOnlyTheDialog() {
		Activity[] a = exitFromHome();
		a[2].findViewById(R.id.exitBtn1).performClick();
		assertTrue(a[2].isFinishing());
		assertFalse(a[0].isFinishing() || a[1].isFinishing());
	}

	@Test
	public void namesSortDigitsThenOthersThenChinese() {
		List<String> names = Arrays.asList("张三", "b2", "10", "a", "2");
		Collections.sort(names, SortUtils.getStrComparator());
		// "10" comes before "2", so digit strings are not ordered by numeric value; Latin letters
		// follow, and the Chinese name comes last.
		assertEquals(Arrays.asList("10", "2", "a", "b2", "张三"), names);
	}

	@Test
	public void prefixOrderFlipsWithArgumentOrder() {
		java.util.Comparator<String> c = SortUtils.getStrComparator();
		// A string sorts before its own prefix, and swapping the arguments flips the sign.
		assertTrue(c.compare("ab1", "ab") < 0);
		assertTrue(c.compare("ab", "ab1") > 0);
		// A leading space makes " ab" sort after "ab1".
		assertTrue(c.compare(" ab", "ab1") > 0);
		assertTrue(c.compare("ab1", " ab") < 0);
	}
}
