/*
 * Launcher that puts two tabs on the action bar, each backed by a TabListener. On a tab's first
 * selection the listener adds the fragment under a fixed tag. Later selections find that same
 * instance through the FragmentManager and attach or detach it, so each tab keeps one fragment
 * across switches. Menu visibility is switched with the fragment.
 */
package org.calretro.dentist;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import org.calretro.dentist.view.BaseActivity;

/**
 * The launcher: two action-bar tabs, Patients and Backups. Leaving a tab hides its fragment's menu,
 * which also clears the patients' search.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar bar = getActionBar();
		// Tabs mode must be set before tabs are added. Adding the first tab selects it, which runs
		// its listener and shows the Patients fragment.
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.addTab(bar.newTab().setText(R.string.tab_patients).setTabListener(new TabListener(PatientsFragment.class, "patients")));
		bar.addTab(bar.newTab().setText(R.string.tab_backups).setTabListener(new TabListener(ImportExportFragment.class, "backups")));

		log("view", "main");
	}

	private class TabListener implements ActionBar.TabListener {

		/**
		 * Fragment class that is created by name on first selection.
		 */
		private Class<? extends Fragment> type;

		/**
		 * Tag used both to add the fragment and to find it later, so "patients" and "backups" must
		 * stay distinct.
		 */
		private String tag;

		TabListener(Class<? extends Fragment> type, String tag) {
			this.type = type;
			this.tag = tag;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			Fragment fragment = getFragmentManager().findFragmentByTag(tag);
			if (fragment == null) {
				// Placed in the activity's content frame. The action bar commits the transaction
				// after this callback returns.
				ft.add(android.R.id.content, Fragment.instantiate(MainActivity.this, type.getName()), tag);
			} else {
				// Menu visibility is turned back on so the fragment's options reappear with the
				// tab.
				fragment.setMenuVisibility(true);
				ft.attach(fragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			Fragment fragment = getFragmentManager().findFragmentByTag(tag);
			if (fragment != null) {
				fragment.setMenuVisibility(false);
				// Detach keeps the instance and its state in the FragmentManager but tears down
				// its view. Reselecting the tab rebuilds the view from the same fragment.
				ft.detach(fragment);
			}
		}

		/**
		 * Tapping the tab that is already selected does nothing.
		 */
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
