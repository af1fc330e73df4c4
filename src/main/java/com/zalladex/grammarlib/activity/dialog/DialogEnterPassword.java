/*
 * Asks for a password that unlocks access to the settings. OK trims the input and passes it to
 * ActivationKeyManager.unlockSettingsAccess. On success the listener, if set, gets onUnlock(true)
 * and the dialog closes; otherwise an error message is shown and focus returns to the field. The
 * close icon dismisses without calling the listener, so the listener hears only about a successful
 * unlock.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ActivationKeyManager;

public class DialogEnterPassword extends AbstractDialogFragment implements OnClickListener
{
	ActivationKeyManager activationKeyManager = ActivationKeyManager.getInstance();

	EditText etPassword;

	TextView tMessage;

	/**
	 * Optional. It is called only with true, and only after a successful unlock.
	 */
	DialogEnterPasswordListener listener;

	public void setDialogEnterPasswordListener(DialogEnterPasswordListener l)
	{
		listener = l;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		adjustDialogSizeToContent();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		adjustDialogSizeToContent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_enter_password, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		getArguments();

		buildView(view);

		return view;
	}

	private void buildView(View view)
	{
		( (TextView) view.findViewById(R.id.TextViewHeader) ).setTypeface(AppLib.typefaceCondensedBlack);

		( (Button) view.findViewById(R.id.ButtonOK) ).setOnClickListener(this);

		etPassword = (EditText) view.findViewById(R.id.EditTextPassword);

		tMessage = (TextView) view.findViewById(R.id.TextViewMessage);

		((ImageView) view.findViewById(R.id.ButtonClose)).setOnClickListener(this);
	}


	@Override
	public void onClick(View v)
	{
		if ( SystemClock.elapsedRealtime() - mLastClickTime < 500 )
			return;
		mLastClickTime = SystemClock.elapsedRealtime();

		int id = v.getId();

		if ( id == R.id.ButtonClose )
			dismiss();
		else if ( id == R.id.ButtonOK )
			unlock();
	}

	private void unlock()
	{
		String password = etPassword.getText().toString().trim();
		// A blank entry gets the same incorrect-password message, and the manager is not called.
		if ( password.isEmpty() )
		{
			tMessage.setText(R.string.t_incorrect_password);
			etPassword.requestFocus();
			return;
		}

		if ( activationKeyManager.unlockSettingsAccess(password) )
		{
			if ( listener != null )
				listener.onUnlock(true);
			dismiss();
		}
		else
		{
			tMessage.setText(R.string.t_incorrect_password);
			etPassword.requestFocus();
		}
	}

	public interface DialogEnterPasswordListener
	{
		void onUnlock(boolean unlocked);
	}
}
