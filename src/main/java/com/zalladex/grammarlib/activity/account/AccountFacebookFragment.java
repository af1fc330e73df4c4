/*
 * Hosts a single button that starts a Facebook sign-in through FacebookManager, which is built
 * from the host activity in onCreate. Activity results that reach the fragment are forwarded to
 * that same manager, so one instance both starts the login and receives its outcome.
 */
package com.zalladex.grammarlib.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.FacebookManager;

public class AccountFacebookFragment extends Fragment implements
		View.OnClickListener {

	private View view;
	private Button bLogin;
	private FacebookManager facebookManager;
	private long mLastClickTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per fragment instance, so the later onActivityResult call reaches the manager
		// that started the login.
		facebookManager = new FacebookManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_login_facebook, container, false);
		bLogin = (Button) view.findViewById(R.id.ButtonFacebookLogin);		
		bLogin.setOnClickListener(this);
		// The label is the b_social_login pattern filled in with the Facebook name string.
		bLogin.setText(String.format(getString(R.string.b_social_login), getString(R.string.t_facebook)));

		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebookManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// mis-clicking prevention, using threshold of 500ms
		if (SystemClock.elapsedRealtime() - mLastClickTime < 500L) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		if (v.getId() == R.id.ButtonFacebookLogin) {
			facebookManager.login();
		}
	}

}
