/*
 * Shows an about dialog with the app name, installed version name, contact address, privacy policy
 * and website texts, and an optional licence token. onCreateView inflates the layout, looks up and
 * styles its views in buildView, then fills them; the fill methods use the fields buildView sets,
 * so buildView must run first. The dialog is resized to its content on start and again on each
 * configuration change, and its close button dismisses it.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LicenceManager;

public class DialogAboutApp extends AbstractDialogFragment implements View.OnClickListener {
	TextView tTitle;
	TextView tVersion;
	TextView tLicenseVal;
	TextView tContactUsVal;
	TextView tPrivacyPolicyVal;
	TextView tWebsiteVal;
	LinearLayout contLicense;

	@Override
	public void onStart() {
		super.onStart();
		adjustDialogSizeToContent();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);        
	    // Re-fits the dialog after the configuration change, since the first fit ran in onStart
	    // for the old configuration.
	    adjustDialogSizeToContent();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_about_app, container, false);
        // Drops the window title and makes the window background transparent, so only the inflated
        // layout shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        getArguments();

    	buildView(view);
    	setAppDetails();
    	setPackageInfo();
		setLicenseDetails();
        return view;
    }

	/**
	 * Holds on to the views the fill methods write to; labels that never change are styled and
	 * dropped.
	 */
	private void buildView(View view) {
		tTitle = view.findViewById(R.id.TextViewHeader);
		tTitle.setTypeface(AppLib.typefaceCondensedBlack);

		tVersion = view.findViewById(R.id.TextViewVersion);
		tVersion.setTypeface(AppLib.typefaceCondensedLight);

		TextView tLicense = view.findViewById(R.id.TextViewLicense);
		tLicense.setTypeface(AppLib.typefaceCondensedMedium);

		tLicenseVal = view.findViewById(R.id.TextViewLicenseVal);
		tLicenseVal.setTypeface(AppLib.typefaceCondensedLight);

		TextView tContactUs = view.findViewById(R.id.TextViewContactUs);
		tContactUs.setTypeface(AppLib.typefaceCondensedMedium);

		tContactUsVal = view.findViewById(R.id.TextViewContactUsVal);
		tContactUsVal.setTypeface(AppLib.typefaceCondensedLight);

		TextView tPrivacyPolicy = view.findViewById(R.id.TextViewPrivacyPolicy);
		tPrivacyPolicy.setTypeface(AppLib.typefaceCondensedMedium);

		tPrivacyPolicyVal = view.findViewById(R.id.TextViewPrivacyPolicyVal);
		tPrivacyPolicyVal.setTypeface(AppLib.typefaceCondensedLight);

		contLicense = view.findViewById(R.id.ContLicense);

		tWebsiteVal = view.findViewById(R.id.TextViewWebsiteVal);
		tWebsiteVal.setTypeface(AppLib.typefaceCondensedLight);

		ImageView bClose = view.findViewById(R.id.ButtonClose);
		bClose.setOnClickListener(this);
	}
	
	private void setAppDetails() {
		String appName = getString(R.string.app_name);
		tTitle.setText(appName);

		tContactUsVal.setText(AppLib.COMPANY_EMAIL_ADDRESS);
		tPrivacyPolicyVal.setText(getString(R.string.privacy_policy_link));
		tWebsiteVal.setText(getString(R.string.website_link));
	}

	private void setPackageInfo() {
		try {
			// The version comes from the installed package; if the lookup fails the trace is
			// printed and the version text keeps whatever the layout gives it.
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String version = getString(R.string.app_version) + ": " + info.versionName;
			tVersion.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setLicenseDetails() {
		// A null token hides the whole licence row; any other value shows the row and puts the
		// token in it.
		String licToSHow = LicenceManager.getInstance().getLicTokenForDialog();
		if(licToSHow == null){
			contLicense.setVisibility(View.GONE);
			return;
		} else {
			contLicense.setVisibility(View.VISIBLE);
		}

		tLicenseVal.setText(licToSHow);
	}

	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the last accepted one are ignored, so a double tap cannot run the
		// action twice.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 500) { return; }
		mLastClickTime = SystemClock.elapsedRealtime();

		int id = v.getId();
		if(id == R.id.ButtonClose){
			dismiss();
		}
	}
}
