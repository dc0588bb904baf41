/*
 * Creates or edits one payment, with the mode chosen by the intent. A PatientId extra starts a new
 * payment for that patient. A Payment extra loads an existing one for editing. With neither, it
 * creates with patientId 0. Changes are saved only when Back is pressed, through onSave, which
 * also closes the screen; the remove action exists only in edit mode.
 */
package org.calretro.dentist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import org.calretro.common.AlertDialog;
import org.calretro.dentist.model.Payment;
import org.calretro.dentist.view.BaseActivity;

public class PaymentActivity extends BaseActivity {

	public final static String PatientId = "PatientId";
	public final static String PaymentParam = "Payment";

	private final static int MENU_REMOVE = Menu.FIRST;
	
	private int patientId;
	
	private Payment payment;

	private boolean creation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent intent = getIntent();
		// PatientId is checked first, so an intent with both extras opens in creation mode.
		if (intent.hasExtra(PatientId))
		{
			patientId = intent.getIntExtra(PatientId, 0);
			
			log("view", "payment1");
			
			creation = true;
		}
		else if (intent.hasExtra(PaymentParam))
		{
			payment = (Payment) intent.getSerializableExtra(PaymentParam);
			loadPayment();
			
			log("view", "payment2");
		}
		else
		{
			// creation stays false only on the edit branch, which controls the remove menu.
			creation = true;
			
			log("view", "payment3");
		}
	}
	
	@Override
    public void onBackPressed() {
		// onSave already calls finish, and super.onBackPressed then runs as well.
		onSave();
		
        super.onBackPressed();
    }
	
	private void loadPayment() {
		setCtrlText(R.id.content, payment.getContent());
		// The amount is shown as plain digits; 250 becomes "250".
		setCtrlText(R.id.amount, payment.getAmount() + "");
	}
	
	private void onSave()
	{
		try {
			String content = getCtrlText(R.id.content).trim();
			// An empty or non-integer amount such as "12.5" throws here, so nothing is stored.
			int amount = Integer.parseInt(getCtrlText(R.id.amount));
			
			// No loaded payment means creation, using patientId from the intent.
			if (payment == null) {
				getPaymentsDB().createPayment(new Payment(patientId, amount, content));
			} else {
				payment.setContent(content);
				payment.setAmount(amount);
				getPaymentsDB().updatePayment(payment);
			}
		} catch (NumberFormatException e)
		{
		}
		
		// The screen closes whether or not the save succeeded.
		finish();
	}
	
	private void onRemove()
	{
		log("click", "del-bill");
		
		AlertDialog.show(this
				, getString(R.string.payments_delete_confirm)
				, getString(R.string.payments_delete_confirm_title)
				, getString(R.string.payments_delete_ok)
				, getString(R.string.payments_delete_cancel)
				, new AlertDialog.Handler() {
					@Override
					public void onOK()
					{
						log("click", "del-bill-ok");
						
						// payment is set here because the remove item exists only in edit mode.
						getPaymentsDB().deletePayment(payment);
						
						finish();
					}
				});	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Only an existing payment can be removed, so creation mode gets no menu item.
		if (!creation) {
			MenuItem item = menu.add(Menu.NONE, MENU_REMOVE, Menu.NONE, R.string.note_remove);
			item.setIcon(R.drawable.icon_remove);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REMOVE:
			onRemove();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

}
