/*
 * Shows one patient's payments in a two-line list with their sum below it. The list and the total
 * are read again from the payments store on every resume. The patient id comes from the launching
 * intent. Add opens PaymentActivity with that id, and a row tap opens PaymentActivity with the
 * Payment object itself.
 */
package org.calretro.dentist;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.calretro.dentist.model.Payment;
import org.calretro.dentist.view.BaseActivity;

/**
 * A patient's payments and their total. Payments are added and edited in PaymentActivity.
 */
public class PaymentsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra key under which this screen reads the patient id.
	 */
	public static final String PatientId = "PatientId";

	private int patientId;

	private ArrayAdapter<Payment> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payments);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Falls back to 0 when the launching intent carries no patient id.
		patientId = getIntent().getIntExtra(PatientId, 0);

		// With simple_list_item_2 and text1 as the bound field, super.getView inflates or recycles
		// the row and puts the item's toString in text1. The override then replaces text1 with the
		// content and fills text2.
		adapter = new ArrayAdapter<Payment>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Second line example: an amount of 120 gives "120" plus three spaces plus the
				// short date of the timestamp.
				Payment payment = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(payment.getContent());
				((TextView) row.findViewById(android.R.id.text2)).setText(payment.getAmount() + "   "
						+ DateFormat.getDateFormat(getContext()).format(payment.getTimestamp()));
				return row;
			}
		};
		ListView list = (ListView) findViewById(R.id.payments);
		list.setAdapter(adapter);
		// The ListView shows this view in place of the list whenever the adapter holds no rows.
		list.setEmptyView(findViewById(R.id.paymentsEmpty));
		list.setOnItemClickListener(this);

		log("view", "payments");
	}

	/**
	 * Reloaded on each resume, so payments saved or removed in PaymentActivity show up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Cleared before adding so that a second resume does not duplicate rows.
		adapter.clear();
		adapter.addAll(getPaymentsDB().getPayments(patientId));
		// The total comes from its own store query, not from summing the rows just loaded.
		setCtrlText(R.id.total, getString(R.string.payments_total, getPaymentsDB().getTotal(patientId)));
	}

	public void onClickAdd(View view) {
		log("click", "add-payment");
		Intent intent = new Intent(this, PaymentActivity.class);
		intent.putExtra(PaymentActivity.PatientId, patientId);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PaymentActivity.class);
		// Hands over the whole Payment as an extra, so the edit screen starts from this exact
		// object.
		intent.putExtra(PaymentActivity.PaymentParam, adapter.getItem(position));
		startActivity(intent);
	}
}
