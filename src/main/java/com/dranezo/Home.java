package com.dranezo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

/**
 * The start screen: three tabs (首页 WebHome, 商品 MainActivity, 我的 MyUserCenter) over one
 * fragment frame. The int extra "tab" picks the tab to open on.
 */
public class Home extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private final static int[] TABS = { R.id.tab_rb_1, R.id.tab_rb_2, R.id.tab_rb_3 };
	private final Fragment[] fragments = { new WebHome(), new MainActivity(), new MyUserCenter() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.tab_rg_menu);
		tabs.setOnCheckedChangeListener(this);
		tabs.check(TABS[getIntent().getIntExtra("tab", 0)]);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == checkedId) {
				if (!fragments[i].isAdded()) {
					ft.add(R.id.fragment, fragments[i]);
				}
				ft.show(fragments[i]);
			} else if (fragments[i].isAdded()) {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
	}
}
