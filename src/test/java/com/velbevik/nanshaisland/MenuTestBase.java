/*
 * Builds a new MainActivity, clicks each side-menu entry whose text equals the given name, drains
 * the main looper once and returns the activity.
 */
package com.velbevik.nanshaisland;

import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.activity.MainActivity;

/** 打开主页, 在侧滑菜单中点击一项 */
public abstract class MenuTestBase extends AppTestBase {

	protected MainActivity openMenu(String name) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup menu = (ViewGroup) main.menuDrawerLayout.findViewById(R.id.layout_menu_list);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Every child of the menu list is cast to TextView. If no entry matches, nothing is
			// clicked and no error is raised, so a misspelled name only shows up in later
			// assertions.
			if (((TextView) menu.getChildAt(i)).getText().toString().equals(name)) {
				menu.getChildAt(i).performClick();
			}
		}
		// One drain lets the screen switch posted by the click take effect before the caller looks
		// at it.
		waitUntil(() -> true);
		return main;
	}
}
