/*
 * Drives FActivity's jobs that reach the dispatch server, the geocoder and the update host through
 * StandIns. openForm drags the start marker, presses the order button and builds the Job form from
 * the intent FActivity started. press clicks a form button and hands the form's result back. shown
 * waits for the TxtView screen and returns its text. Each test uses its own phone number and
 * checks what comes back on screen, in preferences or in files.
 */
package com.rallaria.nettaxix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.android.gms.maps.model.LatLng;
import com.rallaria.nettaxix000.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/** Jobs that talk to the dispatch server, the geocoder and the update host (their stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends AppTestBase {
	/** Order button: marker dragged to the given place, then the form that opens. */
	static ActivityController<Job> openForm(FActivity a, double lat, double lon) throws Exception {
		// A latitude of 0 means the marker is left where it is.
		if (lat != 0) a.mMap.dragMarker(a.marker_start, new LatLng(lat, lon));
		a.findViewById(R.id.ButtonNoweDuzy).performClick();
		Intent form = null;
		// Other activities started for a result are taken off the queue and skipped until the Job
		// form appears.
		while (form == null) {
			waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
			form = shadowOf(a).getNextStartedActivityForResult().intent;
			if (!form.getComponent().getClassName().equals(Job.class.getName())) form = null;
		}
		return Robolectric.buildActivity(Job.class, form).setup();
	}

	/** The form's button pressed, its result handed back to FActivity. */
	static void press(FActivity a, Job job, int button) {
		job.findViewById(button).performClick();
		// Robolectric does not carry results between activities, so the form's result code and
		// intent are passed to FActivity by hand.
		shadowOf(a).receiveResult(job.getIntent(), shadowOf(job).getResultCode(), shadowOf(job).getResultIntent());
	}

	static String shown(FActivity a) throws Exception {
		// Server answers are shown by starting TxtView with the text in its "display" extra.
		return awaitStarted(a, TxtView.class).getStringExtra("display");
	}

	@Test
	public void orderGeocodesSendsAndSavesTheAddress() throws Exception {
		FActivity a = ready("600300001");
		Job job = openForm(a, 50.0987, 18.5468).get();
		// The form opens already filled from the geocoder's reply for the dragged position, plus
		// the stored phone number.
		assertEquals("Rybnik", text(job, R.id.edit_pick_city));
		assertEquals("Sobieskiego", text(job, R.id.edit_pick_address));
		assertEquals("5", text(job, R.id.edit_pick_address_no));
		assertEquals("+50.098700", text(job, R.id.TextViewLattitude));
		assertEquals("600300001", text(job, R.id.edit_phone));
		((EditText) job.findViewById(R.id.edit_pseudo_name)).setText("Jan");
		press(a, job, R.id.buttonWysylaj);
		assertTrue(shown(a).startsWith("Zlecenie przyjęte: Sobieskiego 5, Rybnik"));
		// After sending, a non-empty "nek" value is stored, and the address is serialized to
		// UserData.data as the first entry of the list.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getString("nek", "").isEmpty());
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(a.getFilesDir(), "UserData.data")))) {
			assertEquals("Sobieskiego", ((ArrayList<Adresy>) in.readObject()).get(0).pick_address);
		}
		// The next form remembers the name entered in the previous one.
		assertEquals("Jan", text(openForm(a, 0, 0).get(), R.id.edit_pseudo_name));
	}

	@Test
	public void moreFieldsAndPickersAreSentAndListedAsScheduled() throws Exception {
		FActivity a = ready("600300002");
		Job job = openForm(a, 50.0953, 18.5419).get();
		// The extra fields and the date and time pickers stay hidden until buttonWiecej is
		// pressed.
		assertEquals(View.GONE, job.findViewById(R.id.datePicker1).getVisibility());
		job.findViewById(R.id.buttonWiecej).performClick();
		for (int id : new int[] { R.id.edit_drop_city, R.id.edit_drop_address, R.id.timePicker1, R.id.datePicker1 })
			assertEquals(View.VISIBLE, job.findViewById(id).getVisibility());
		((EditText) job.findViewById(R.id.edit_drop_address)).setText("Gliwicka");
		((DatePicker) job.findViewById(R.id.datePicker1)).updateDate(2031, 4, 6);
		((TimePicker) job.findViewById(R.id.timePicker1)).setCurrentHour(14);
		((TimePicker) job.findViewById(R.id.timePicker1)).setCurrentMinute(30);
		press(a, job, R.id.buttonWysylaj);
		// The form's result carries the whole order as a serialized HashMap under "HashMap".
		HashMap<String, String> sent = (HashMap<String, String>) shadowOf(job).getResultIntent().getSerializableExtra("HashMap");
		assertEquals("Gliwicka", sent.get("drop_address"));
		assertTrue(shown(a).contains("2031-05-06 14:30:00"));
		a.findViewById(R.id.ButtonTerminowe).performClick();
		assertEquals("Zlecenia terminowe:\n2031-05-06 14:30:00 Rynek 12\n", shown(a));
	}

	@Test
	public void cancelKeepsNameAndCityAndSendsNothing() throws Exception {
		FActivity a = ready("600300003");
		Job job = openForm(a, 0, 0).get();
		((EditText) job.findViewById(R.id.edit_pseudo_name)).setText("Ola");
		((EditText) job.findViewById(R.id.edit_pick_city)).setText("Żory");
		// Cancelling finishes the form and opens no TxtView, yet the next form still shows the
		// name and city typed here.
		press(a, job, R.id.buttonAnuluj);
		assertTrue(job.isFinishing());
		idle();
		assertNull(started(a, TxtView.class));
		Job next = openForm(a, 0, 0).get();
		assertEquals("Ola", text(next, R.id.edit_pseudo_name));
		assertEquals("Żory", text(next, R.id.edit_pick_city));
	}

	@Test
	public void addressBookFillsTheForm_andAnUnreadableIndexKeepsIt() throws Exception {
		FActivity a = ready("600300004");
		for (String street : new String[] { "Rynek", "Gliwicka" }) {
			HashMap<String, String> order = new HashMap<String, String>();
			for (String k : new String[] { "pick_city", "pick_address_no", "drop_city", "drop_address", "drop_address_no", "descr" }) order.put(k, "");
			order.put("pick_address", street);
			// SaveAdr puts each new address first, so the list reads Gliwicka then Rynek.
			a.SaveAdr(order);
		}
		ActivityController<Job> form = openForm(a, 0, 0);
		Job job = form.get();
		job.findViewById(R.id.buttonAdresy).performClick();
		Intent listIntent = shadowOf(job).getNextStartedActivityForResult().intent;
		CDLista list = Robolectric.buildActivity(CDLista.class, listIntent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.ListView01A);
		assertEquals(2, rows.getAdapter().getCount());
		// Row 1 is Rynek; the list returns its index as the string "1".
		rows.performItemClick(rows, 1, 1);
		assertEquals("1", shadowOf(list).getResultIntent().getStringExtra("return"));
		shadowOf(job).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		// The form is resumed after the result is delivered, and its address field then shows
		// Rynek.
		form.resume();
		assertFalse(job.isFinishing());
		assertEquals("Rynek", text(job, R.id.edit_pick_address));
		// An index that does not parse leaves the form as it was.
		shadowOf(job).receiveResult(listIntent, Activity.RESULT_OK, new Intent().putExtra("return", "x"));
		assertEquals("Rynek", text(job, R.id.edit_pick_address));
	}

	@Test
	public void statusShowsDistancesAndStoresNumbers_thenCancel() throws Exception {
		FActivity a = ready("600300005");
		waitFor(() -> !a.regid.isEmpty());
		fix(50.0953, 18.5419);
		press(a, openForm(a, 0, 0).get(), R.id.buttonWysylaj);
		shown(a);
		// Clearing the "FActivity" preferences removes the stored registration id, so the status
		// request makes the app register again and get a new id.
		a.getSharedPreferences("FActivity", Context.MODE_PRIVATE).edit().clear().commit();
		String oldRegid = a.regid;
		a.findViewById(R.id.ButtonStatus).performClick();
		String status = shown(a);
		// With the phone and the car at the same position, both distances come out as 0 km.
		assertTrue(status, status.startsWith("Zlecenie Rynek 12: przyjete, taxi T11\nTwoja odległość od auta : 0 km\nOdległość adresu od auta : 0 km"));
		// The status reply also stores the call-centre numbers and the greeting.
		assertEquals("324220000", PreferenceManager.getDefaultSharedPreferences(a).getString("callcen", ""));
		assertEquals("324220001", a.strCallcen2);
		assertTrue(a.strHello.startsWith("Witamy"));
		waitFor(() -> !a.getSharedPreferences("FActivity", Context.MODE_PRIVATE).getString(FActivity.PROPERTY_REG_ID, "").isEmpty());
		assertNotEquals(oldRegid, a.regid);
		a.findViewById(R.id.ButtonOdwolaj).performClick();
		assertEquals("Zlecenie Rynek 12 odwołane.", shown(a));
		// A second cancel finds no order left to cancel.
		a.findViewById(R.id.ButtonOdwolaj).performClick();
		assertEquals("Brak zlecenia do odwołania.", shown(a));
	}

	@Test
	public void infoShowsCompanyTextAndHello() throws Exception {
		// A stored greeting is appended as the last line of the info text.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("hello", "Witamy ponownie").commit();
		FActivity a = ready("600300006");
		a.findViewById(R.id.ButtonInfo).performClick();
		String info = shown(a);
		assertTrue(info.startsWith("Gamma Cars\n"));
		assertTrue(info.endsWith("\nWitamy ponownie\n"));
	}

	@Test
	public void messageToDriverAndOpinion() throws Exception {
		FActivity a = ready("600300007");
		a.findViewById(R.id.buttonZapiszAdres).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("Wiadomość do bazy", asked.getStringExtra("Header"));
		CDMessage m = Robolectric.buildActivity(CDMessage.class, asked).setup().get();
		// ButtonDO opens a recipient chooser; item 1 sets the recipient label to "kierowca".
		m.findViewById(R.id.ButtonDO).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(1);
		assertEquals("kierowca", text(m, R.id.TextView01));
		((EditText) m.findViewById(R.id.EditText01)).setText("Czekam przy bramie");
		m.findViewById(R.id.ButtonTAK).performClick();
		shadowOf(a).receiveResult(asked, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		waitFor(() -> toast().startsWith("Wiadomość do kierowcy przyjęta."));

		a.findViewById(R.id.ButtonOpinia).performClick();
		asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("Twoja opinia", asked.getStringExtra("Header"));
		m = Robolectric.buildActivity(CDMessage.class, asked).setup().get();
		// An opinion is accepted even with no text entered.
		m.findViewById(R.id.ButtonTAK).performClick();
		shadowOf(a).receiveResult(asked, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		waitFor(() -> toast().startsWith("Opinia przyjęta.\nNaciśnij Status"));
	}

	@Test
	public void updateDownloadsTheFileButRefusesToInstallIt() throws Exception {
		FActivity a = ready("600300008");
		a.findViewById(R.id.ButtonTest).performClick();
		File apk = new File(a.getExternalFilesDir(null), "nt.apk");
		// The target path is shown in the scrolling text while the download runs.
		assertEquals(apk.getPath(), text(a, R.id.textScroll));
		byte[] expected = Files.readAllBytes(new File("stubs/servers/nt1.apk").toPath());
		// The downloaded file matches nt1.apk byte for byte, but its signature check fails, so the
		// failure is logged and no install screen is started.
		waitFor(() -> ShadowLog.getLogsForTag(FActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("Update package signature does not match")));
		assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void withoutTheServerTheNetworkProblemIsShown() throws Exception {
		// Set after @Before has run, so this port replaces the StandIns one for the rest of the
		// test and every request fails.
		System.setProperty("http.proxyPort", "9");
		FActivity a = ready("600300009");
		a.findViewById(R.id.ButtonTerminowe).performClick();
		assertTrue(shown(a).startsWith("Problem z połączeniem sieciowym."));
		assertFalse(a.isFinishing());
	}

	@Test
	public void SaveAdrReplacesAKnownAddressAndPutsANewOneFirst() {
		FActivity a = ready("600300010");
		HashMap<String, String> order = new HashMap<String, String>();
		for (String k : new String[] { "pick_city", "pick_address", "pick_address_no", "drop_city", "drop_address", "drop_address_no", "descr" }) order.put(k, "");
		order.put("pick_address", "Rynek");
		a.SaveAdr(order);
		order.put("descr", "drugi raz");
		// The same pick_address replaces the stored entry instead of adding one, so the size stays
		// 1 and the new description is kept.
		a.SaveAdr(order);
		assertEquals(1, FActivity.listAdresy.size());
		assertEquals("drugi raz", FActivity.listAdresy.get(0).descr);
		order.put("pick_address", "Gliwicka");
		// A different address becomes entry 0 and the list grows to 2.
		a.SaveAdr(order);
		assertEquals("Gliwicka", FActivity.listAdresy.get(0).pick_address);
		assertEquals(2, FActivity.listAdresy.size());
	}

	@Test
	public void distanceIsZeroForAZeroCoordinate() {
		FActivity a = ready("600300011");
		// Any coordinate equal to 0 gives 0; two points 0.0034° apart in latitude and 0.0049° in
		// longitude give 514 metres.
		assertEquals(0, a.get_odleglosc_m(50.0953, 18.5419, 0, 18.5468));
		assertEquals(0, a.get_odleglosc_m(50.0953, 0, 50.0987, 18.5468));
		assertEquals(514, a.get_odleglosc_m(50.0953, 18.5419, 50.0987, 18.5468));
	}
}
