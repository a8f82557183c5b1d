/*
 * Drives Home under Robolectric and checks each tab. On start it checks the shown tab's title, the
 * URL its WebView last loaded against a system property, and that the app allows cleartext
 * traffic. It then clicks the second and third tabs and waits for each page's content. shownPage
 * is called again after every click, because the visible page changes.
 */
package com.dranezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

	/** The page of the tab that is shown. */
	static View shownPage(Home home) {
		// Every tab page is a child of this frame, and only its visibility tells which one is
		// current.
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.fragment);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return frame.getChildAt(i);
			}
		}
		// Reached only when no child is VISIBLE, so the test fails instead of reading a hidden
		// page.
		throw new AssertionError("no tab shown");
	}

	static String title(View page) {
		return ((TextView) page.findViewById(R.id.tv_title_center)).getText().toString();
	}

	@Test
	public void homeOpensOnTheHomePageAndEachTabShowsItsScreen() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();

		View page = shownPage(home);
		assertEquals("首页", title(page));
		WebView web = (WebView) page.findViewById(R.id.web_webview);
		assertEquals(System.getProperty("dranezo.home.url"), shadowOf(web).getLastLoadedUrl());
		// the home page, like the app's other pages and pictures, is http
		assertTrue((home.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);

		home.findViewById(R.id.tab_rb_2).performClick();
		// The second tab fills its content later, and the radio group reaching three children
		// marks it as ready before the title is read.
		waitFor(() -> ((RadioGroup) shownPage(home).findViewById(R.id.radioGroup)).getChildCount() == 3);
		assertEquals("优品汇免费商城", title(shownPage(home)));

		home.findViewById(R.id.tab_rb_3).performClick();
		waitFor(() -> title(shownPage(home)).equals("我的优选"));
		assertTrue(shownPage(home).findViewById(R.id.tv_login).isShown());
	}
}
