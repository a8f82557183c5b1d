package com.dranezo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): brings Home up under Robolectric against the mall API stand-in,
 * prints each tab's visible texts and writes a PNG of each tab to target/home-tab-N.png.
 * Not part of the test run; start it with: mvn -B test -Dtest=StartHome
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHome extends AppTest {
	private final static String[] TABS = { "首页", "商品", "我的" };

	@Test
	public void start() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		int[] tabs = { R.id.tab_rb_1, R.id.tab_rb_2, R.id.tab_rb_3 };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			settle();
			if (i == 1) {
				waitFor(() -> HomeTest.shownPage(home).findViewById(R.id.VerticalPager).isShown());
				settle();
			}
			View root = home.getWindow().getDecorView();
			System.out.println("== tab " + (i + 1) + " " + TABS[i] + " ==");
			printTexts(root);
			File png = new File("target/home-tab-" + (i + 1) + ".png");
			write(root, png);
			System.out.println("-> " + png.getAbsolutePath());
		}
	}

	/** Lets the pictures arrive from the stand-in and the layout settle. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static void write(View root, File file) throws Exception {
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
