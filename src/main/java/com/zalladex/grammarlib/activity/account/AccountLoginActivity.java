/*
 * Login screen that checks an email address and then opens the registration screen, while a
 * Facebook login fragment is placed in the layout's FragmentFacebookLogin container. The Facebook
 * SDK is initialized before the layout is set and the fragment is added, and clicks are debounced
 * before any validation runs.
 */
package com.zalladex.grammarlib.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.lib.Helper;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class AccountLoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView tOR;
	private TextView tLogin;
	private EditText email;
	private Button bContinue;
	private long mLastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		// Runs before setContentView and before the fragment that calls FacebookManager is
		// attached.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_login);

		buildView();
		
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a second copy in the container.
		if(savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
                    .add(R.id.FragmentFacebookLogin, new AccountFacebookFragment())
                    .commit();
        }
	}
	
	private void buildView() {
		tLogin = (TextView) findViewById(R.id.TextLoginInfo);
		tLogin.setTypeface(AppLib.typefaceBold);
		tOR = (TextView) findViewById(R.id.TextViewLoginSeparatorOr);
		tOR.setTypeface(AppLib.typefaceLite);
		email = (EditText) findViewById(R.id.EditTextEmail);
		email.setTypeface(AppLib.typefaceLite);
		
		bContinue = (Button) findViewById(R.id.ButtonContinue);
		bContinue.setTypeface(AppLib.typefaceBold);
		bContinue.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// mis-clicking prevention, using threshold of 500ms
		if (SystemClock.elapsedRealtime() - mLastClickTime < 500L) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		if (v.getId() == R.id.ButtonContinue) {
			// validate
			if(!Helper.isValidEmail(email.getText().toString())) {
				ToastHandler.showToast(this, getString(R.string.msg_invalid_email_format), Toast.LENGTH_LONG);
				return;
			}
			Intent intent = new Intent(this, AccountNewActivity.class);
			startActivityWithAnim(intent);
		}
	}
}
