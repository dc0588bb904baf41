/*
 * Base tab that, on attach, creates its Settings and a Logger named "dentist" and starts it, so
 * log calls work from then on. Jobs run through JobRunner, optionally behind an indeterminate
 * progress dialog that the job's completion runnable dismisses.
 */
package org.calretro.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;

/**
 * The app's base tab: its settings, its log and background jobs.
 */
public class BaseFragment extends Fragment {

	protected Settings settings;

	private Logger logger;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		settings = new Settings(activity);
		logger = new Logger("dentist", settings);
		logger.start();
	}

	/**
	 * Usable only after onAttach. Before that, logger is still null.
	 */
	protected void log(String event, String data) {
		logger.log(event, data);
	}

	protected void execute(JobRunner.Job job) {
		JobRunner.execute(job, null);
	}

	/**
	 * Shows the message in a progress dialog while the job works.
	 */
	protected void executeWithMessage(int messageId, JobRunner.Job job) {
		// The dialog is up before the job is queued. It is dismissed on the main thread only after
		// the job's doUIAfter has run.
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getString(messageId), true);
		JobRunner.execute(job, new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}
}
