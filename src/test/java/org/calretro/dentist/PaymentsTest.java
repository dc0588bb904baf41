/*
 * Covers the billing screen of one patient. Each test starts with a new patient and opens its
 * payments list; write() fills the payment editor the list has just started and leaves it with
 * back. The list and total text are read after resuming the list, and the patient screen's billing
 * title is checked for the running sum. Only whole-number amounts are stored.
 */
package org.calretro.dentist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.calretro.dentist.model.Payment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

	private ActivityController<PatientActivity> patient;

	private ActivityController<PaymentsActivity> billing;

	@Before
	public void start() {
		// Each test gets its own patient, so the payments list starts empty.
		patient = Robo.patientScreen("Ann Lee");
		patient.get().findViewById(R.id.billingTitle).performClick();
		billing = Robo.next(patient.get(), PaymentsActivity.class);
	}

	private String text(int id) {
		return ((TextView) billing.get().findViewById(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) billing.get().findViewById(R.id.payments);
	}

	/** Fills the payment screen that billing has just opened, then leaves it with back. */
	private void write(String content, String amount) {
		PaymentActivity payment = Robo.next(billing.get(), PaymentActivity.class).get();
		((EditText) payment.findViewById(R.id.content)).setText(content);
		((EditText) payment.findViewById(R.id.amount)).setText(amount);
		payment.onBackPressed();
		assertTrue(payment.isFinishing());
		// Resuming the list makes it show what the editor stored.
		billing.pause().resume();
	}

	private void addCleaningAndXRay() {
		// Opens the payment editor for a new payment; write() then picks up the intent it started.
		billing.get().onClickAdd(null);
		write("cleaning", "120");
		billing.get().onClickAdd(null);
		write("x-ray", "80");
	}

	@Test
	public void listsPaymentsWithTheirTotal() {
		addCleaningAndXRay();

		assertEquals(2, list().getCount());
		TextView row = (TextView) list().getAdapter().getView(1, null, list()).findViewById(android.R.id.text1);
		assertEquals("x-ray", row.getText().toString());
		// 120 + 80 = 200 goes into the total text.
		assertEquals(billing.get().getString(R.string.payments_total, 200), text(R.id.total));
		patient.pause().resume();
		// The patient screen shows the same sum in brackets after its billing title.
		assertEquals(patient.get().getString(R.string.basic_patient_billing) + " (200)",
				((TextView) patient.get().findViewById(R.id.billingTitle)).getText().toString());
	}

	@Test
	public void editsAndRemovesAPayment() {
		addCleaningAndXRay();

		// Row 1 is the x-ray payment; write() changes its amount to 90.
		list().performItemClick(null, 1, 0);
		write("x-ray", "90");
		// The edit replaces 80 rather than adding a payment: 120 + 90 = 210.
		assertEquals(billing.get().getString(R.string.payments_total, 210), text(R.id.total));

		list().performItemClick(null, 0, 0);
		PaymentActivity payment = Robo.next(billing.get(), PaymentActivity.class).get();
		// Row 0 opens with its stored amount, 120.
		assertEquals("120", ((TextView) payment.findViewById(R.id.amount)).getText().toString());
		shadowOf(payment).clickMenuItem(Menu.FIRST);
		// Confirming the remove question deletes the payment and closes the editor.
		Robo.answer(true);
		assertTrue(payment.isFinishing());
		billing.pause().resume();

		assertEquals(1, list().getCount());
		// Only the x-ray payment of 90 is left, so the total drops to 90.
		assertEquals(90, ((Payment) list().getAdapter().getItem(0)).getAmount());
		assertEquals(billing.get().getString(R.string.payments_total, 90), text(R.id.total));
	}

	@Test
	public void aBadAmountStoresNothing() {
		billing.get().onClickAdd(null);
		// "12.5" isn't a whole number, so nothing is stored.
		write("cleaning", "12.5");
		billing.get().onClickAdd(null);
		// An empty amount is refused as well, which leaves no rows and a total of 0.
		write("cleaning", "");

		assertEquals(0, list().getCount());
		assertEquals(billing.get().getString(R.string.payments_total, 0), text(R.id.total));
	}
}
