/*
 * Collects a name, an email address and a message from the contact layout, then passes them to
 * whichever app answers a mailto intent for the fixed contact address. onCreate must run first,
 * because sendFeedback reads the three fields that it looks up. sendFeedback takes a View so that
 * it can serve as a click handler.
 */
package com.dormero.integrals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Feedback form: name, email and message, handed to a mail app addressed to the site's contact.
 */
public class ContactActivity extends Activity {

	final private static String CONTACT_MAIL = "contact@calcsite.example";

	private EditText name;
	private EditText email;
	private EditText body;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		name = findViewById(R.id.EditTextName);
		email = findViewById(R.id.EditTextEmail);
		body = findViewById(R.id.EditTextFeedbackBody);
	}

	public void sendFeedback(View v) {
		// Trimming first means a message of only spaces or newlines counts as empty, so it is
		// refused with a toast and nothing is started.
		String message = body.getText().toString().trim();
		if (message.length() == 0) {
			Toast.makeText(this, "Please write a message", Toast.LENGTH_SHORT).show();
			return;
		}
		String sender = name.getText().toString().trim();
		// ACTION_SENDTO with a mailto URI limits the choice to mail apps and fixes the recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CONTACT_MAIL));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from " + sender);
		intent.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + sender + " <" + email.getText().toString().trim() + ">");
		startActivity(intent);
		// Finishing right after starting the mail app takes the form off the back stack.
		finish();
	}
}
