/*
 * Walks the shop reached from menu entry 1: buying with coins, recharging coins through SMS
 * billing, and the purchase offered on the chances screen when no tries are left. Billing answers
 * unpaid unless a test calls SmsFeeStandIn.setPaid(true). The After method sets it back, so a paid
 * answer never carries into the next test. The canvas is shared by the class, so each test sets
 * coins or tryTimes itself first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cv.sms.SmsFeeStandIn;

/**
 * The shop, recharge and the chances screen's purchase.
 */
public class ShopTest extends GameTestSupport {
	@BeforeClass
	public static void start() {
		startGame();
	}

	@After
	public void unpaid() {
		SmsFeeStandIn.setPaid(false);
	}

	@Test
	public void buyingWithCoinsAndTooFewCoins() {
		// 100 coins is too few for row 2. The second half shows that row costs 200, since 250
		// coins become 50.
		setIntField("coins", 100);
		openMenuEntry(1);
		waitFor("the shop", () -> canvas.state == 3);
		press(DOWN);
		press(DOWN);
		assertEquals(2, intField("menuCursor"));
		// On row 2 the soft key opens the purchase box. With too few coins purchasePending is set
		// but purchaseOk stays false.
		press(LEFT_SOFT);
		assertTrue(canvas.purchasePending);
		assertFalse(canvas.purchaseOk);
		// The soft key that closes the box buys nothing.
		press(LEFT_SOFT);
		assertFalse(canvas.purchasePending);
		assertEquals(100, intField("coins"));
		// Closing the box puts the cursor back on the first row.
		assertEquals(0, intField("menuCursor"));
		// With 250 coins the same row succeeds. The purchase is also saved to the record store,
		// whose first two ints hold coins and clock items.
		setIntField("coins", 250);
		press(DOWN);
		press(DOWN);
		press(LEFT_SOFT);
		assertTrue(canvas.purchaseOk);
		assertEquals(50, intField("coins"));
		assertEquals(1, intField("clockItems"));
		int[] saved = canvas.recordStore.loadItems();
		assertEquals(50, saved[0]);
		assertEquals(1, saved[1]);
		backToMenu();
	}

	@Test
	public void rechargeFailsUnpaidAndCreditsOnceWhenPaid() {
		setIntField("coins", 0);
		openMenuEntry(1);
		waitFor("the shop", () -> canvas.state == 3);
		// Left soft on the shop's first row opens recharge, which is state 16.
		press(LEFT_SOFT);
		assertEquals(16, canvas.state);
		press(DOWN);
		press(LEFT_SOFT);
		// State 19 shows a result. Unpaid billing gives result index 3 and then returns to the
		// shop with coins unchanged.
		waitFor("the result", () -> canvas.state == 19 && canvas.pendingResult);
		assertEquals(3, canvas.resultIndex);
		waitFor("the shop again", () -> canvas.state == 3);
		assertEquals(0, intField("coins"));
		SmsFeeStandIn.setPaid(true);
		// With billing now paid, two left soft presses recharge again, and this time result index
		// 1 follows.
		press(LEFT_SOFT);
		press(LEFT_SOFT);
		waitFor("the result", () -> canvas.state == 19 && canvas.pendingResult);
		waitFor("the shop again", () -> canvas.state == 3);
		assertEquals(1, canvas.resultIndex);
		// The pause lets the credit land after the result screen. 0 coins become exactly 2200, so
		// it is credited once.
		sleep(500);
		assertEquals(2200, intField("coins"));
		press(RIGHT_SOFT);
		waitFor("the menu", () -> canvas.state == 1);
	}

	@Test
	public void withNoChancesLeftTheUnpaidOfferReturnsToTheMenu() {
		// With tryTimes at 0, menu entry 0 opens the chances screen, state 2, with two pages. DOWN
		// turns to page 1, where left soft tries to buy.
		canvas.tryTimes = 0;
		openMenuEntry(0);
		waitFor("the chances screen", () -> canvas.state == 2);
		assertEquals(2, canvas.pageCount);
		press(DOWN);
		assertEquals(1, canvas.infoPage);
		press(LEFT_SOFT);
		waitFor("the result", () -> canvas.state == 19 && canvas.pendingResult);
		assertEquals("购买失败，按右键返回重新购买.", canvas.resultTexts[canvas.resultIndex]);
		waitFor("the menu", () -> canvas.state == 1);
		// The failed purchase adds no tries and starts no level.
		assertEquals(0, canvas.tryTimes);
		assertEquals(0, canvas.level);
	}
}
