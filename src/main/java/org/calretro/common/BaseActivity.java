/*
 * Base screen that creates its Settings store in onCreate and sends the action bar's Up item
 * through onBackPressed. It also offers cast-and-call helpers for text and check views found by
 * id. Background jobs go to JobRunner with no follow-up runnable.
 */
package org.calretro.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The app's base screen: its settings, helpers for reading and filling views, and background jobs.
 */
public class BaseActivity extends Activity {

	/**
	 * Null until onCreate runs, so subclasses must call super.onCreate before using it.
	 */
	protected Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new Settings(this);
	}

	/**
	 * The action bar's Up arrow acts as back, so screens that save on back save on Up too.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void setCtrlText(int id, String text) {
		// The decor view is the window's root, so this lookup covers the whole activity layout.
		setCtrlText(getWindow().getDecorView(), id, text);
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView. Throws
	 * NullPointerException if the id is not found under view.
	 */
	protected void setCtrlText(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	protected String getCtrlText(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}

	protected void setCheck(View view, int id, boolean checked) {
		((CheckBox) view.findViewById(id)).setChecked(checked);
	}

	/**
	 * Same casting rule as the text helpers: the id must name a CheckBox in the activity's layout.
	 */
	protected boolean getCheck(int id) {
		return ((CheckBox) findViewById(id)).isChecked();
	}

	protected void execute(JobRunner.Job job) {
		JobRunner.execute(job, null);
	}
}
