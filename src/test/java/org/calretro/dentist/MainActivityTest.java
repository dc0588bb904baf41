/*
 * Checks under Robolectric that the launcher screen starts with the app's own Application class
 * and an action bar of two tabs. It also checks that the patient list shows its empty placeholder,
 * since a fresh run holds no patients.
 */
package org.calretro.dentist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnThePatientsTab() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		assertTrue(activity.getApplication() instanceof DentistApp);
		assertEquals(2, activity.getActionBar().getTabCount());
		ListView list = (ListView) activity.findViewById(R.id.listPatients);
		// assertSame demands that exact view be wired as the list's empty view, not just any view.
		assertSame(activity.findViewById(R.id.listPatientsEmpty), list.getEmptyView());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}
}
