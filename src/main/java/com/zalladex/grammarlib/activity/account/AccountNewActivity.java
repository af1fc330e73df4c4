/*
 * Registration form that checks email, username and password locally, then sends them through
 * AccountManager and waits for its callback. A progress bar is visible from the moment the request
 * starts until the response arrives. Success closes the screen; failure leaves the form in place.
 */
package com.zalladex.grammarlib.activity.account;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.AccountManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class AccountNewActivity extends BaseActivity implements View.OnClickListener {

	private EditText username;
	private EditText password;
	private EditText email;
	private Button bRegister;
	private ProgressBar pbPost;
	private long mLastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		setContentView(R.layout.activity_register_user);

		buildView();
	}
	
	private void buildView() {
		username = (EditText) findViewById(R.id.EditTextUsername);
		username.setTypeface(AppLib.typefaceLite);
		password = (EditText) findViewById(R.id.EditTextPassword);
		password.setTypeface(AppLib.typefaceLite);
		email = (EditText) findViewById(R.id.EditTextEmail);
		email.setTypeface(AppLib.typefaceLite);
		
		bRegister = (Button) findViewById(R.id.ButtonRegister);
		bRegister.setTypeface(AppLib.typefaceBold);
		bRegister.setOnClickListener(this);
		
		pbPost = (ProgressBar) findViewById(R.id.ProgressBarPost);
	}

	@Override
	public void onClick(View v) {
		// mis-clicking prevention, using threshold of 500ms
		if (SystemClock.elapsedRealtime() - mLastClickTime < 500L) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		if (v.getId() == R.id.ButtonRegister) {
			// validate
			if(!Helper.isValidEmail(email.getText().toString())) {
				ToastHandler.showToast(this, getString(R.string.msg_invalid_email_format), Toast.LENGTH_LONG);
				return;
			}
			// Length counts every character of the raw text, spaces included, so a 4-character
			// username is rejected while 5 passes.
			if(username.getText().length() < 5) {
				ToastHandler.showToast(this, getString(R.string.msg_username_too_short), Toast.LENGTH_LONG);
				return;
			}
			// Passwords need at least 6 characters. Passing every check creates the account.
			if(password.getText().length() < 6) {
				ToastHandler.showToast(this, getString(R.string.msg_passsword_too_short), Toast.LENGTH_LONG);
				return;
			}
			createUser();
		}
	}
	
	private void createUser() {
		pbPost.setVisibility(View.VISIBLE);
		AccountManager accountManager = new AccountManager(this);
		// The listener is attached before createAccount is called, so the response handler is
		// already set when the request goes out.
		accountManager.setOnResponseRetrievedListener(new AccountManager.OnResponseRetrievedListener() {
			@Override
			public void onResponse(boolean success, String response) {
				pbPost.setVisibility(View.GONE);
				// On success the activity finishes after the toast; on failure it stays open with
				// the entered values, so the user can edit them and send again.
				if (success) {
					ToastHandler.showToast(AccountNewActivity.this, getString(R.string.msg_account_created), Toast.LENGTH_LONG);
					finishWithAnim();
				} else {
					ToastHandler.showToast(AccountNewActivity.this, getString(R.string.msg_general_error), Toast.LENGTH_LONG);
				}
			}
		});
		// The request carries username, email and password in that order, read from the fields at
		// send time; its last two arguments and the second createAccount argument are null.
		accountManager.createAccount(new UserAccountRequest(username.getText().toString(), email.getText().toString(),
				password.getText().toString(), null, null), null);
	}
}
