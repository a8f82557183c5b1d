/*
 * Drives Home's goods tab, GoodsDetails with its attribute popup, and the Free screen under
 * Robolectric against MallApiServer. Helpers walk the view tree: texts gathers shown TextView
 * text, card and withText find views by text, typePage picks the ViewPager child laid out at the
 * current item, and swipe feeds a ten-step drag. Loads are asynchronous, so each check goes
 * through waitFor, which idles the main looper until a view condition holds. Activities a screen
 * starts are checked through their shadowed intents. MallApiServer.failNext and emptyNext shape
 * one chosen call's reply, so error and empty panels can be reached.
 */
package com.dranezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranezo.model.User;
import com.dranezo.unit.ApiGoods;
import com.dranezo.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mallapi.MallApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The goods tab, goods details with the attribute choice, and the Free screen. */
public class GoodsTest extends AppTest {

	/** The texts of the TextViews the user sees under v. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// isShown also needs each ancestor to be visible, so text under a hidden panel or page is
		// left out.
		if (v instanceof TextView && v.isShown()) {
			out.add(((TextView) v).getText().toString());
		}
		// The loop condition tests the type on every pass, so a leaf view runs no iteration.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** The child of a pager or grid that shows the goods of that name, or null. */
	static View card(View container, String name) {
		ViewGroup g = (ViewGroup) container;
		for (int i = 0; i < g.getChildCount(); i++) {
			// Returns the first direct child whose shown text includes the name. Only children
			// that are laid out can match.
			if (texts(g.getChildAt(i)).contains(name)) {
				return g.getChildAt(i);
			}
		}
		return null;
	}

	/** The TextView under root showing text, or null. */
	static View withText(View root, String text) {
		// Unlike texts, this ignores visibility. It searches depth-first and returns the first
		// exact match.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	static boolean shown(View root, int id) {
		// Only the view's own visibility is checked, not its ancestors'. A VISIBLE view inside a
		// hidden page still counts as shown.
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A finger drag across v, in v's coordinates. */
	static void swipe(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten MOVE events at 10 ms steps, evenly spaced. For a drag from x 300 to 20, step 5 is at
		// x 160, and the UP comes at 110 ms.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Home opened on its 商品 tab, once the goods types are in. */
	static View goodsTab(Home home) {
		home.findViewById(R.id.tab_rb_2).performClick();
		// The page shown on the tab is polled until its fragment view with radioGroup is in place.
		// Then the wait continues until that page's ll_IsLoad is hidden.
		waitFor(() -> HomeTest.shownPage(home).findViewById(R.id.radioGroup) != null);
		View tab = HomeTest.shownPage(home);
		waitFor(() -> !shown(tab, R.id.ll_IsLoad));
		return tab;
	}

	/** The page of the goods type the tab strip points at. */
	static View typePage(View tab) {
		ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);
		// Child positions are only valid after layout, so this waits until the pager no longer
		// needs one.
		waitFor(() -> !pager.isLayoutRequested());
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the current item times the pager
			// width. For example, item 2 at width 320 sits at left 640.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		// Reached when no child sits at that offset, for example while the pager is still moving.
		throw new AssertionError("no page shown");
	}

	/** Waits for the shown type page to show that goods in its pager or grid and returns the page. */
	static View pageWith(View tab, String name) {
		// typePage is re-evaluated on every poll, because the current item can change while the
		// goods load.
		waitFor(() -> texts(typePage(tab)).contains(name));
		return typePage(tab);
	}

	static String checkedType(View tab) {
		RadioGroup group = (RadioGroup) tab.findViewById(R.id.radioGroup);
		// The text of the radio button that is checked in the type strip.
		return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
	}

	@Test
	public void goodsTabShowsTypesAndTheirGoodsAndTogglesPagerAndGrid() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		View tab = goodsTab(home);
		assertEquals(Arrays.asList("数码", "服饰", "家居"), texts(tab.findViewById(R.id.radioGroup)));
		// ll_top_sure2, the reload button, appears once the types have loaded.
		assertTrue(shown(tab, R.id.ll_top_sure2));

		View page = pageWith(tab, "蓝牙耳机");
		// A type page opens on the VerticalPager with the grid hidden; ll_top_sure switches
		// between the two.
		assertTrue(shown(page, R.id.VerticalPager));
		assertFalse(shown(page, R.id.gv_fpdGoods));
		assertTrue(texts(page.findViewById(R.id.VerticalPager)).containsAll(Arrays.asList("蓝牙耳机", "智能手环", "￥199.00")));

		tab.findViewById(R.id.ll_top_sure).performClick();
		waitFor(() -> card(page.findViewById(R.id.gv_fpdGoods), "智能手环") != null);
		assertFalse(shown(page, R.id.VerticalPager));
		card(page.findViewById(R.id.gv_fpdGoods), "蓝牙耳机").performClick();
		// The tab lives inside Home, so Home is the activity that starts GoodsDetails with the
		// goods' GoodsID.
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1001", details.getStringExtra("GoodsID"));
		tab.findViewById(R.id.ll_top_sure).performClick();
		assertTrue(shown(page, R.id.VerticalPager));

		// A swipe to the next page moves the tab strip, a tap on a tab moves the pages. 服饰's type id 2
		// is part of 数码's 12, and its goods load all the same.
		swipe(tab.findViewById(R.id.pager), 300, 100, 20, 100);
		assertEquals("服饰", checkedType(tab));
		assertTrue(texts(pageWith(tab, "纯棉T恤")).contains("跑步鞋"));
		((RadioGroup) tab.findViewById(R.id.radioGroup)).getChildAt(2).performClick();
		VerticalViewPager cards = (VerticalViewPager) pageWith(tab, "陶瓷马克杯").findViewById(R.id.VerticalPager);
		// Clicking the third type button moves the pager to item 2.
		assertEquals(2, ((ViewPager) tab.findViewById(R.id.pager)).getCurrentItem());
		// An upward swipe on the cards brings the next goods up.
		swipe(cards, 160, 250, 160, 50);
		assertEquals(1, cards.getCurrentItem());
	}

	@Test
	public void networkErrorPanelRetriesAndReloadRefetches() {
		// Only the first goods-type fetch fails.
		MallApiServer.failNext("GetGoodTypes");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		View tab = goodsTab(home);
		assertTrue(shown(tab, R.id.ll_networkerror));
		assertFalse(shown(tab, R.id.pager));
		// Without types, the reload button stays hidden as well as the pager.
		assertFalse(shown(tab, R.id.ll_top_sure2));
		tab.findViewById(R.id.ll_top_sure).performClick(); // no types yet: the toggle does nothing

		// The tab's error panel retries the type fetch.
		tab.findViewById(R.id.ll_networkerror).performClick();
		pageWith(tab, "蓝牙耳机");
		assertFalse(shown(tab, R.id.ll_networkerror));

		// The reload button fetches the shown type again: a failing fetch shows the page's error panel.
		MallApiServer.failNext("getGoodList");
		tab.findViewById(R.id.ll_top_sure2).performClick();
		waitFor(() -> shown(typePage(tab), R.id.ll_networkerror));
		assertFalse(shown(typePage(tab), R.id.ll_body));
		// The second reload fetches again and now succeeds.
		tab.findViewById(R.id.ll_top_sure2).performClick();
		pageWith(tab, "蓝牙耳机");

		// Goods that arrive after the user has moved two tabs on show when the user comes back.
		tab.findViewById(R.id.ll_top_sure2).performClick();
		RadioGroup types = (RadioGroup) tab.findViewById(R.id.radioGroup);
		// The reload is still in flight when the user moves two tabs over.
		types.getChildAt(1).performClick();
		types.getChildAt(2).performClick();
		pageWith(tab, "陶瓷马克杯");
		types.getChildAt(1).performClick();
		types.getChildAt(0).performClick();
		pageWith(tab, "蓝牙耳机");
	}

	@Test
	public void emptyListsShowTheNoDataPanel() {
		// The first type's goods list comes back empty, so its page shows ll_NotDate in place of
		// ll_body.
		MallApiServer.emptyNext("getGoodList");
		View tab = goodsTab(Robolectric.buildActivity(Home.class).setup().get());
		waitFor(() -> shown(typePage(tab), R.id.ll_NotDate));
		assertFalse(shown(typePage(tab), R.id.ll_body));

		// An empty type list leaves the whole tab on ll_NotDate, with no pager and no reload
		// button.
		MallApiServer.emptyNext("GetGoodTypes");
		View empty = goodsTab(Robolectric.buildActivity(Home.class).setup().get());
		assertTrue(shown(empty, R.id.ll_NotDate));
		assertFalse(shown(empty, R.id.pager));
		assertFalse(shown(empty, R.id.ll_top_sure2));
	}

	@Test
	public void soldOutGoodsShowsItsPromptAndGoodsNotYetOnTheShelfItsCountdown() {
		View tab = goodsTab(Robolectric.buildActivity(Home.class).setup().get());
		View cards = pageWith(tab, "智能手环").findViewById(R.id.VerticalPager);
		// The sold-out 智能手环 card shows PromptMsg; 蓝牙耳机 does not.
		assertTrue(shown(card(cards, "智能手环"), R.id.PromptMsg));
		assertFalse(shown(card(cards, "蓝牙耳机"), R.id.PromptMsg));

		((RadioGroup) tab.findViewById(R.id.radioGroup)).getChildAt(2).performClick();
		// The 家居 page is switched to its grid, where the countdown cell is shown.
		tab.findViewById(R.id.ll_top_sure).performClick();
		View grid = pageWith(tab, "乳胶枕").findViewById(R.id.gv_fpdGoods);
		TextView countdown = (TextView) card(grid, "乳胶枕").findViewById(R.id.tvPromptMsg);
		assertTrue(countdown.isShown());
		String text = countdown.getText().toString();
		// The text itself is the assertion message, so a failure shows what was displayed.
		assertTrue(text, text.contains("即将开抢") && text.contains("距开始还有 2天"));
		assertFalse(shown(card(grid, "乳胶枕"), R.id.PromptMsg));
		assertFalse(shown(card(grid, "陶瓷马克杯"), R.id.tvPromptMsg));
		// the countdown cell, recycled for goods on the shelf, drops the countdown
		View reused = ((GridView) grid).getAdapter().getView(0, card(grid, "乳胶枕"), (ViewGroup) grid);
		// When a cell is reused for goods on the shelf, the adapter has to set tvPromptMsg back to
		// GONE, or the countdown would carry over.
		assertEquals(View.GONE, reused.findViewById(R.id.tvPromptMsg).getVisibility());
	}

	@Test
	public void detailsShowTheGoodsAndTheChosenAttributesReachTheOrder() throws Exception {
		login();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		View tab = goodsTab(home);
		((RadioGroup) tab.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
		card(pageWith(tab, "纯棉T恤").findViewById(R.id.VerticalPager), "纯棉T恤").performClick();
		GoodsDetails details = next(home, GoodsDetails.class);
		// The details screen fetches asynchronously; the wait lasts until the name arrives.
		waitFor(() -> texts(details.findViewById(R.id.tv_goodsname)).contains("纯棉T恤"));
		List<String> shown = texts(details.getWindow().getDecorView());
		// Passing shown as the message lists every visible text on failure.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("商品详情", "￥39.00", "￥79.00", "库存：200件    已售：35件")));

		// One choice per group: 红 replaces 蓝 in 颜色, XL is kept in 尺码; 确定 keeps them.
		details.findViewById(R.id.rl_ttype).performClick();
		// The attribute popup that the rl_ttype click opened.
		View popup = latestPopup().getContentView();
		assertTrue(texts(popup).containsAll(Arrays.asList("颜色", "红", "蓝", "白", "尺码", "S", "M", "L", "XL", "商品编号：1003")));
		// 红 replaces 蓝 within the 颜色 group, while XL is chosen in 尺码.
		withText(popup, "蓝").performClick();
		withText(popup, "红").performClick();
		withText(popup, "XL").performClick();
		popup.findViewById(R.id.bt_right).performClick();
		assertFalse(latestPopup().isShowing());
		TextView chosen = (TextView) details.findViewById(R.id.tv_ttype);
		// The choices are joined with a comma, in group order.
		assertEquals("红,XL", chosen.getText().toString());

		// Reopened, it shows the choice; 取消 drops a new one.
		details.findViewById(R.id.rl_ttype).performClick();
		popup = latestPopup().getContentView();
		// Chosen cells draw 0xffffffff text and the others 0xff666666, so the colour shows what is
		// chosen.
		assertEquals(0xffffffff, ((TextView) withText(popup, "红")).getCurrentTextColor());
		assertEquals(0xff666666, ((TextView) withText(popup, "L")).getCurrentTextColor()); // only XL is chosen
		withText(popup, "白").performClick();
		// bt_left drops the 白 picked in this opening and keeps the confirmed 红,XL.
		popup.findViewById(R.id.bt_left).performClick();
		assertEquals("红,XL", chosen.getText().toString());

		// bt_go starts GoodsSubmit, which receives the goods name and the chosen attributes.
		details.findViewById(R.id.bt_go).performClick();
		GoodsSubmit submit = next(details, GoodsSubmit.class);
		assertEquals("纯棉T恤", ((TextView) submit.findViewById(R.id.tv_goodsname)).getText().toString());
		assertEquals("红,XL", ((TextView) submit.findViewById(R.id.tv_goodtype)).getText().toString());
	}

	static PopupWindow latestPopup() {
		// Read from the application's shadow, so it finds popups from any activity: whichever was
		// shown last.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void detailsWithoutAttributesHideTheRowAndUnknownGoodsCloseWithAMessage() {
		GoodsDetails plain = Robolectric.buildActivity(GoodsDetails.class,
				new Intent().putExtra("GoodsID", "1001")).setup().get();
		waitFor(() -> texts(plain.findViewById(R.id.tv_goodsname)).contains("蓝牙耳机"));
		// For goods without attributes, the rl_ttype row is not visible.
		assertFalse(shown(plain.getWindow().getDecorView(), R.id.rl_ttype));

		GoodsDetails unknown = Robolectric.buildActivity(GoodsDetails.class,
				new Intent().putExtra("GoodsID", "9999")).setup().get();
		// An unknown GoodsID closes the details screen on its own and shows a toast.
		waitFor(unknown::isFinishing);
		assertEquals("获取商品详情失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freeShowsGoodsTogglesRefreshesAndLinksOn() throws Exception {
		MallApiServer.failNext("GetVersion"); // no update offer in the way
		login();
		Free free = Robolectric.buildActivity(Free.class).setup().get();
		View screen = free.getWindow().getDecorView();
		waitFor(() -> shown(screen, R.id.ll_body));
		assertTrue(texts(screen.findViewById(R.id.VerticalPager)).containsAll(Arrays.asList("蓝牙耳机", "智能手环")));
		assertFalse(shown(screen, R.id.gv_fpdGoods));

		// On Free, ll_top_sure2 switches to the grid, unlike the goods tab, where it reloads.
		free.findViewById(R.id.ll_top_sure2).performClick();
		waitFor(() -> card(screen.findViewById(R.id.gv_fpdGoods), "乳胶枕") != null);
		assertFalse(shown(screen, R.id.VerticalPager));
		// The grid lays out six cells.
		assertEquals(6, ((ViewGroup) screen.findViewById(R.id.gv_fpdGoods)).getChildCount());

		// The last 跑步鞋 is bought elsewhere: a refresh shows it sold out.
		assertFalse(shown(card(screen.findViewById(R.id.gv_fpdGoods), "跑步鞋"), R.id.PromptMsg));
		User.Data user = app.getLoginInfo();
		// Buys goods 1004 through the API with the logged-in user's id and token, outside the
		// screen.
		ApiGoods.CreateOrder(user.userId, "1004", "199.00", "广东省广州市", "", "", user.AppToken);
		free.findViewById(R.id.ll_top_sure3).performClick();
		// The refresh shows the loading panel at once, before the body returns.
		assertTrue(shown(screen, R.id.ll_IsLoad));
		waitFor(() -> shown(screen, R.id.ll_body));
		waitFor(() -> shown(card(screen.findViewById(R.id.gv_fpdGoods), "跑步鞋"), R.id.PromptMsg));
		// The same control switches back to the pager.
		free.findViewById(R.id.ll_top_sure2).performClick();
		assertTrue(texts(screen.findViewById(R.id.VerticalPager)).contains("蓝牙耳机"));

		free.findViewById(R.id.rl_title).performClick();
		Intent promise = shadowOf(free).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), promise.getComponent().getClassName());
		// rl_title opens WebActivity with the name 承诺.
		assertEquals("承诺", promise.getStringExtra("name"));

		free.findViewById(R.id.ll_top_sure).performClick();
		Home home = next(free, Home.class);
		// ll_top_sure starts Home, and the wait lasts until its shown page's title reads 我的优选.
		waitFor(() -> HomeTest.title(HomeTest.shownPage(home)).equals("我的优选"));

		free.findViewById(R.id.ll_top_back).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出系统吗？", shadowOf(ask).getMessage().toString());
		// The positive button on the exit question finishes Free and clears the login.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(free::isFinishing);
		assertFalse(app.isLogin());
	}

	@Test
	public void freeRetriesAfterANetworkErrorAndOpensOnTheGridForAType() {
		MallApiServer.failNext("GetVersion");
		MallApiServer.failNext("getGoodList");
		Free free = Robolectric.buildActivity(Free.class).setup().get();
		View screen = free.getWindow().getDecorView();
		waitFor(() -> shown(screen, R.id.ll_networkerror));
		// failNext is armed again for GetVersion before the retry, as it was before the first
		// load.
		MallApiServer.failNext("GetVersion");
		free.findViewById(R.id.ll_networkerror).performClick();
		waitFor(() -> texts(screen.findViewById(R.id.VerticalPager)).contains("蓝牙耳机"));

		// A goodType extra of "2" opens Free on the grid with only that type's goods, 纯棉T恤 then
		// 跑步鞋.
		Free clothes = Robolectric.buildActivity(Free.class, new Intent().putExtra("goodType", "2")).setup().get();
		View grid = clothes.findViewById(R.id.gv_fpdGoods);
		waitFor(() -> card(grid, "跑步鞋") != null);
		assertFalse(clothes.findViewById(R.id.VerticalPager).isShown());
		assertEquals(Arrays.asList("纯棉T恤", "跑步鞋"), names(grid));
	}

	static List<String> names(View grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
			// Reads each grid cell's tv_fpditName in child order.
			out.add(((TextView) ((ViewGroup) grid).getChildAt(i).findViewById(R.id.tv_fpditName)).getText().toString());
		}
		return out;
	}
}
