package com.veldevo.hanafudaol.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.veldevo.googleplay.billing.manager.BillingManager;
import com.veldevo.hanafudaol.stub.ProgramStart;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: the title's SHOP footer opens the shop list, buys, scrolls, closes; a list error shuts the shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private final ProgramStart app = new ProgramStart();

	@After
	public void tearDown() {
		app.end();
	}

	/** SHOP on the footer (non-member), then the list's answer and the 20-frame fade. */
	private void openShop(int requestsBefore) {
		app.exec("tap 320 1080");
		assertTrue(app.device.waitUntil(() -> app.portal.getRequests("ps/item/shops").size() > requestsBefore
				&& app.device.dialog() == null, 600));
		app.exec("wait 30");
	}

	@Test
	public void shopBuysScrollsClosesAndAListErrorShutsIt() throws Exception {
		app.start();
		assertTrue(app.exec("waitscene TITLE"));
		assertTrue(app.exec("waitdialog 大会エントリー"));
		app.exec("back");
		app.exec("wait 60");

		// the first row's buy: the store stand-in is unpaid
		openShop(0);
		app.exec("tap 430 368");
		assertTrue(app.exec("waitdialog アイテムを購入に失敗しました 60"));
		app.exec("press OK");

		// paid from now on; a swipe up over a list that fits the window leaves its rows in place and buys nothing
		Field paid = BillingManager.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.setBoolean(null, true);
		app.device.touch(MotionEvent.ACTION_DOWN, 320, 700);
		for (int y = 600; y >= 400; y -= 100) {
			app.device.frame();
			app.device.touch(MotionEvent.ACTION_MOVE, 320, y);
		}
		app.device.frame();
		app.device.touch(MotionEvent.ACTION_UP, 320, 400);
		app.exec("wait 10");
		assertNull(app.device.dialog());
		app.exec("tap 430 368");
		assertTrue(app.exec("waitdialog アイテムを購入しました 300"));
		assertEquals("coin_5", app.portal.getRequests("ps/item/purchase").get(0).json.optString("product_code"));
		assertEquals(3 + 5, ItemManager.get().getCoinNum());
		app.exec("press OK");

		// a touch above the window closes it, and so does Back (SHOP opens again after each)
		app.exec("tap 320 60");
		app.exec("wait 30");
		openShop(1);
		app.exec("back");
		app.exec("wait 30");
		assertNull("no exit question while the shop shows", app.device.dialog());

		// a list error shuts the shop: a later list that loads does not open it, and the title takes the tap
		app.portal.fail("ps/item/shops", 0, true);
		openShop(2);
		openShop(3);
		app.exec("tap 430 368");
		assertTrue(app.exec("waitscene MENU 120"));
		assertEquals(1, app.portal.getRequests("ps/item/purchase").size());
	}
}
