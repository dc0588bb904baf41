/*
 * Serialises jobs on one shared worker thread. Each job's doWork runs there, and then a message
 * posted to the main looper runs doUIAfter followed by the optional after runnable. This lets
 * doUIAfter touch views and read what doWork produced.
 */
package org.calretro.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a job's work on a background thread, one job at a time, then its UI part on the main thread.
 */
public class JobRunner {

	public interface Job {

		public void doWork();

		public void doUIAfter();

	}

	/**
	 * One thread, so jobs run in submission order and never overlap. A later job's doWork waits
	 * for the earlier doWork, but not for the earlier UI part.
	 */
	private static ExecutorService worker = Executors.newSingleThreadExecutor();

	/**
	 * after runs on the main thread once the job's UI part is done; it may be null.
	 */
	public static void execute(final Job job, final Runnable after) {
		final Handler ui = new Handler(Looper.getMainLooper());
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// If doWork throws, nothing is posted, so neither doUIAfter nor after runs for
				// that job.
				job.doWork();
				ui.post(new Runnable() {
					@Override
					public void run() {
						job.doUIAfter();
						if (after != null) after.run();
					}
				});
			}
		});
	}
}
