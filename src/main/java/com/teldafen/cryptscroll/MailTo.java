/*
 * Shows a form with To, Cc and Bcc address fields, plus the attachment text passed in the
 * "ATT_LIST" extra, and returns the entered addresses to the caller. Each of the three picker
 * buttons starts the contacts picker with its own request code. onActivityResult uses that code to
 * choose the field that receives the picked contact's addresses. OK returns the three trimmed
 * field texts as extras "mail", "cc" and "bcc" with RESULT_OK. Cancel finishes without setting a
 * result.
 */
package com.teldafen.cryptscroll;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldafen.explorer.R;

public class MailTo extends Activity {
	/**
	 * Each request code ties one picker launch to one field: 1001 is To, 1002 is Cc and 1003 is
	 * Bcc.
	 */
	private final static int CONTACT_PICKER_RESULT1 = 1001; 
	private final static int CONTACT_PICKER_RESULT2 = 1002;
	private final static int CONTACT_PICKER_RESULT3 = 1003;
	/**
	 * Scratch buffer for the new text of the field being updated; it is rebuilt from that field on
	 * every pick.
	 */
	String MAILTO_STRING = "";
	String ATT_LIST = "";
	private EditText invite_email, invite_cc, invite_bcc ;
    private Button do_email_picker, do_email_cc, do_email_bcc;
    private Button OkButton, CancelButton;
	private TextView AttList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailto);
	    // The launching intent must carry extras, because getExtras returns null when there are
	    // none.
	    ATT_LIST = getIntent().getExtras().getString("ATT_LIST");
		findviews();

	}
	private void findviews()
    {

    	invite_email = findViewById(R.id.invite_email);
    	invite_email.setHorizontallyScrolling(false);

    	do_email_picker = findViewById(R.id.do_email_picker);
		// The Cc and Bcc buttons use the same listener, which tells the three buttons apart by
		// view id.
		do_email_picker.setOnClickListener(doLaunchContactPicker);

    	invite_cc = findViewById(R.id.invite_cc);
    	invite_cc.setHorizontallyScrolling(false);

    	do_email_cc = findViewById(R.id.do_email_cc);
    	do_email_cc.setOnClickListener(doLaunchContactPicker);

    	invite_bcc = findViewById(R.id.invite_bcc);
    	invite_bcc.setHorizontallyScrolling(false);

		do_email_bcc = findViewById(R.id.do_email_bcc);
		do_email_bcc.setOnClickListener(doLaunchContactPicker);
		
		OkButton = findViewById(R.id.OkButton);
		OkButton.setOnClickListener(doOk);

		CancelButton = findViewById(R.id.CancelButton);
		CancelButton.setOnClickListener(doCancel);
		
		AttList = findViewById(R.id.AttList);
		AttList.setText(ATT_LIST);

    }

	public View.OnClickListener doLaunchContactPicker = new View.OnClickListener() 
   {
		@Override
		public void onClick(View v) 
		{
 		Intent contactPickerIntent = new Intent(
                	Intent.ACTION_PICK,
                	ContactsContract.Contacts.CONTENT_URI);
                // A click from any other view starts no picker.
                if (v.getId() == do_email_picker.getId())
                	startActivityForResult(contactPickerIntent,
                        CONTACT_PICKER_RESULT1);
                else if (v.getId() == do_email_cc.getId())
                	startActivityForResult(contactPickerIntent,
                        CONTACT_PICKER_RESULT2);
                else if (v.getId() == do_email_bcc.getId())
                	startActivityForResult(contactPickerIntent,
                        CONTACT_PICKER_RESULT3);			
		}
   };
   private View.OnClickListener doOk = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle mBundle = new Bundle();
			// Fields are trimmed at both ends only; the comma-separated content is passed on
			// unchanged.
			mBundle.putString("mail", invite_email.getText().toString().trim());
			mBundle.putString("cc", invite_cc.getText().toString().trim());
			mBundle.putString("bcc", invite_bcc.getText().toString().trim());
			Intent i = new Intent();
			i.putExtras(mBundle);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
   };
   private View.OnClickListener doCancel = new View.OnClickListener() {
	   		public void onClick(View v) {
	   			// No setResult call is made, so the caller receives RESULT_CANCELED.
	   			finish();
	   	   		}
	   	   	};

	@Override
	protected void onActivityResult(
			int requestCode, 
			int resultCode, 
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick leaves the fields as they are.
		if (resultCode != RESULT_OK)
			return;
		// Only the three picker codes are handled; any other request code is ignored.
		switch (requestCode) {
		case CONTACT_PICKER_RESULT1:
		case CONTACT_PICKER_RESULT2:
		case CONTACT_PICKER_RESULT3:
			Cursor cursor = null;
			String email = "";
			try {
				Uri result= data.getData();
				// The last segment of the returned contact URI is used as the contact id that
				// filters the email rows.
				String id = result.getLastPathSegment();
				
				//Get the cursor
				cursor = getContentResolver().query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
						new String[] {id}, null);
				//Move to the first row
				cursor.moveToFirst();
				
				int columnIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
				int displayNameIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				if (cursor.moveToFirst()) {
					email +=  "\""+cursor.getString(displayNameIdx)+"\" <"+cursor.getString(columnIdx)+">,";
					// The duplicate check covers only the addresses gathered in this pick, not
					// addresses already in the field.
					while (!cursor.isLast())
					{
						cursor.moveToNext();
						// An address that already appears in the accumulated text is skipped.
						if(email.indexOf("<"+cursor.getString(columnIdx)+">")<0)
							email +=  "\""+cursor.getString(displayNameIdx)+"\" <"+cursor.getString(columnIdx)+">,";
					}

				}

			} catch (Exception e) {
			}finally
			{
				if (cursor != null) {
					cursor.close();
				}
				// Runs even when the lookup failed, so the field's current text is always read
				// before the new addresses are merged in.
				if (requestCode == CONTACT_PICKER_RESULT1)
				{
					MAILTO_STRING = new String( invite_email.getText().toString() );
				}
				else if(requestCode == CONTACT_PICKER_RESULT2)
				{
					MAILTO_STRING = new String( invite_cc.getText().toString() );
				}
				else if(requestCode == CONTACT_PICKER_RESULT3)
				{
					MAILTO_STRING = new String( invite_bcc.getText().toString() );
				}
				// An empty result, whether from no email rows or an exception, shows a toast and
				// writes the field back unchanged.
				if (email.length() == 0) {
					Toast toast = Toast.makeText(
								this, 
								"No email found for contact.", 
								Toast.LENGTH_LONG);
					toast.show();
				} else {
					if (MAILTO_STRING.equals(""))
						MAILTO_STRING = new String(email);
					else
						MAILTO_STRING = new String(MAILTO_STRING+","+email);

				}
			}
			// The merged text replaces the whole content of the field that started this pick.
			if (requestCode == CONTACT_PICKER_RESULT1){
				invite_email.setText(MAILTO_STRING);
			}
			else if (requestCode == CONTACT_PICKER_RESULT2){
				invite_cc.setText(MAILTO_STRING);
			}
			else if (requestCode == CONTACT_PICKER_RESULT3)
			{
				invite_bcc.setText(MAILTO_STRING);
			}

			break;
		}
	}

}
