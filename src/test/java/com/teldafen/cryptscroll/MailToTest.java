/*
 * Runs MailTo with a newline-separated ATT_LIST extra and checks its three address fields, its OK
 * and Cancel results, and its contact pickers. A picker button starts ACTION_PICK for a result.
 * The returned contact URI leads MailTo to query that contact's Email rows from the provider
 * below. Each address found is appended to the field as a quoted name and address followed by a
 * comma.
 */
package com.teldafen.cryptscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.teldafen.explorer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailToTest {

	/** The device's contacts provider: answers the Email rows of its own two contacts. */
	public static class Contacts extends ContentProvider {
		private static final String[][] EMAILS = { { "1", "Ann Lee", "ann@example.org" },
				{ "1", "Ann Lee", "ann.lee@example.org" }, { "3", "Cy Doe", "cy@example.org" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", ContactsContract.CommonDataKinds.Email.DATA,
					ContactsContract.Contacts.DISPLAY_NAME });
			// Any other URI or selection gets an empty cursor that still has the three columns.
			if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)
					&& selection.equals(ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?"))
				for (int i = 0; i < EMAILS.length; i++)
					if (EMAILS[i][0].equals(args[0]))
						cursor.addRow(new Object[] { i, EMAILS[i][2], EMAILS[i][1] });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static MailTo start() {
		Intent intent = new Intent().putExtra("ATT_LIST", "memo.txt\nphoto.jpg");
		return Robolectric.buildActivity(MailTo.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void okReturnsTheTrimmedAddressesAndShowsTheAttachments() {
		MailTo activity = start();
		assertEquals("memo.txt\nphoto.jpg", text(activity, R.id.AttList));
		((EditText) activity.findViewById(R.id.invite_email)).setText("  ann@example.org, ");
		((EditText) activity.findViewById(R.id.invite_cc)).setText(" ");
		((EditText) activity.findViewById(R.id.invite_bcc)).setText("\ncy@example.org ");
		activity.findViewById(R.id.OkButton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// Each field is trimmed only at its ends, so the trailing comma stays, a blank field
		// becomes "" and a leading newline is dropped.
		assertEquals("ann@example.org,", result.getStringExtra("mail"));
		assertEquals("", result.getStringExtra("cc"));
		assertEquals("cy@example.org", result.getStringExtra("bcc"));
	}

	@Test
	public void cancelReturnsCanceled() {
		MailTo activity = start();
		activity.findViewById(R.id.CancelButton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void pickedContactAddsEachOfItsAddressesToTheField() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MailTo activity = start();
		// Two addresses of one contact become two quoted entries, each ending in a comma, with no
		// space between them.
		String ann = "\"Ann Lee\" <ann@example.org>,\"Ann Lee\" <ann.lee@example.org>,";

		pick(activity, R.id.do_email_picker, "1");
		assertEquals(ann, text(activity, R.id.invite_email));

		((EditText) activity.findViewById(R.id.invite_cc)).setText("bob@example.org");
		pick(activity, R.id.do_email_cc, "1");
		// Existing text gets a comma before the picked entries are appended.
		assertEquals("bob@example.org," + ann, text(activity, R.id.invite_cc));

		pick(activity, R.id.do_email_bcc, "3");
		assertEquals("\"Cy Doe\" <cy@example.org>,", text(activity, R.id.invite_bcc));

		pick(activity, R.id.do_email_picker, "2");
		// A contact with no address shows a toast and leaves the field as it was.
		assertEquals("No email found for contact.", ShadowToast.getTextOfLatestToast());
		assertEquals(ann, text(activity, R.id.invite_email));
	}

	/**
	 * Checks that the button starts ACTION_PICK, then delivers RESULT_OK with the contacts URI
	 * ending in contactId, which reaches the provider as the query argument.
	 */
	private static void pick(MailTo activity, int button, String contactId) {
		activity.findViewById(button).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
	}
}
