/*
 * Lists backup files and lets the user export all five databases into a new file, or remove, email
 * or import an existing one from a popup menu. File and database work runs as JobRunner jobs:
 * doWork stores its result in a job field, and doUIAfter reads it to update the list or show
 * feedback. Removing and importing each ask for confirmation first. The list is reloaded after a
 * removal, a successful import and a successful export.
 */
package org.calretro.dentist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import org.calretro.common.AlertDialog;
import org.calretro.common.JobRunner;
import org.calretro.dentist.util.Data;
import org.calretro.dentist.view.BaseFragment;

public class ImportExportFragment extends BaseFragment {

	private ImportExportAdapter	adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Enabling the options menu must happen here, before the fragment's view exists.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_import, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// The adapter is created before refreshList runs, because that job's doUIAfter writes into
		// it.
		adapter = new ImportExportAdapter(getActivity());

		ListView list = (ListView) view.findViewById(R.id.entries);
		list.setAdapter(adapter);
		list.setEmptyView(view.findViewById(R.id.noitems));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter items are file paths held as strings, and the final copy is what the
				// popup listener captures.
				final String file = (String) adapter.getItem(position);
				PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.restore_remove:
							log("click", "restore-remove");
							onRemove(file);
							break;
						case R.id.restore_email:
							log("click", "restore-email");
							onEmail(file);
							break;
						case R.id.restore_import:
							log("click", "restore-import");
							onImport(file);
							break;
						}
						return false;
					}
				};
				// The popup is anchored to the tapped row's title view, not to the list.
				PopupMenu popup = new PopupMenu(getActivity(), view.findViewById(R.id.title));
				popup.setOnMenuItemClickListener(listener);
				popup.inflate(R.menu.menu_import_export);
				popup.show();
			}
		});

		view.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMenuExport();
			}
		});

		refreshList();
	}

	private void refreshList() {
		execute(new JobRunner.Job() {

			List<String>	files;

			@Override
			public void doWork() {
				// The file list is fetched inside doWork, and setFiles only receives it afterwards
				// in doUIAfter.
				files = Data.getRestoreFiles();
			}

			@Override
			public void doUIAfter() {
				adapter.setFiles(files);
			}

		});
	}

	private void onRemove(final String file) {
		AlertDialog.show(getActivity(), getString(R.string.restore_remove_confirm), getString(R.string.restore_remove_confirm_title),
				getString(R.string.restore_remove_confirm_yes), getString(R.string.restore_remove_confirm_no), new AlertDialog.Handler() {
					@Override
					public void onOK() {
						// The list is reloaded whatever the delete returns.
						new File(file).delete();
						refreshList();
					}
				});

	}

	private void onEmail(final String file) {
		sendEmail(file);
	}

	private void onImport(final String file) {
		AlertDialog.show(getActivity(), getString(R.string.restore_restore_confirm), getString(R.string.restore_restore_confirm_title),
				getString(R.string.restore_restore_confirm_yes), getString(R.string.restore_restore_confirm_no), new AlertDialog.Handler() {
					@Override
					public void onOK() {
						doRestore(file, false);
					}
				});
	}

	private void doRestore(final String restorePath, final boolean removeAfter) {
		executeWithMessage(R.string.restore_importing, new JobRunner.Job() {

			private boolean	success;

			@Override
			public void doWork() {
				// importFromFile gets the activity and all five databases. Its boolean result is
				// kept in the job field, so doUIAfter can either reload the list or show an error
				// toast.
				success = Data.importFromFile(getActivity(), restorePath, getPatientsDB(), getNotesDB(), getPhotosDB(), getAppointmentsDB(),
						getPaymentsDB());
			}

			@Override
			public void doUIAfter() {
				if (success) {
					refreshList();
				} else {
					Toast.makeText(getActivity(), R.string.restore_error, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	private void onMenuExport() {
		log("click", "export");
		executeWithMessage(R.string.export_processing, new JobRunner.Job() {

			private String	exportedZip;

			@Override
			public void doWork() {
				// A null result means the export failed; otherwise the returned path is used both
				// in the success message and as the email attachment.
				exportedZip = Data.exportToFile(getPatientsDB(), getNotesDB(), getPhotosDB(), getAppointmentsDB(), getPaymentsDB());
			}

			@Override
			public void doUIAfter() {
				if (exportedZip == null) {
					Toast.makeText(getActivity(), R.string.export_message_error, Toast.LENGTH_LONG).show();
				} else {
					// Reloading first makes the new export appear in the list behind the dialog.
					refreshList();

					String format = getString(R.string.export_message_success_text);
					// The exported path is inserted into the success text through the resource's
					// format specifier.
					String message = String.format(format, exportedZip);
					AlertDialog.show(getActivity(), message, getString(R.string.export_message_title), getString(R.string.export_message_yes),
							getString(R.string.export_message_cancel), new AlertDialog.Handler() {
								@Override
								public void onOK() {
									log("click", "send-now");
									sendEmail(exportedZip);
								}
							});
				}
			}
		});
	}

	private void sendEmail(String fileName) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle mail.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.export_mail_subject));
		emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.export_mail_body));
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));

		startActivity(Intent.createChooser(emailIntent, getString(R.string.export_picker_title)));
	}

}
