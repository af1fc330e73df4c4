/*
 * Renders each app as a row with name, description, icon, language flags and store buttons.
 * getView either wraps a fresh inflation of the row layout in a new LinearLayout or reuses the one
 * passed in. It then rewrites every part that varies by item, clearing the flags and resetting the
 * iOS button, so a recycled row keeps nothing from its previous item. The static buildAppLngFlags
 * lays the flags out in rows of four by chaining RelativeLayout rules on generated view ids.
 */
package com.zalladex.grammarlib.activity.apps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.AppStoreManager;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.MyApp;

import java.util.List;

public class AppsAdapter extends ArrayAdapter<MyApp> {

	/**
	 * Row layout id, inflated into each new wrapper row.
	 */
	int resource;
	String response;
	Context context;

	public AppsAdapter(Context context, int resource, List<MyApp> items) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemView;
		final MyApp item = getItem(position);

		if (convertView == null) {
			itemView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			// Attaching to the wrapper makes the returned view a LinearLayout, which is what lets
			// a recycled convertView be cast back to one.
			li.inflate(resource, itemView, true);
		} else {
			itemView = (LinearLayout) convertView;
		}

		TextView nameTextView = (TextView) itemView.findViewById(R.id.TextViewAppName);
		nameTextView.setTypeface(AppLib.typefaceNormal);
		nameTextView.setText(item.getName());

		TextView descriptionTextView = (TextView) itemView.findViewById(R.id.TextViewAppDesc);
		descriptionTextView.setTypeface(AppLib.typefaceLite);
		descriptionTextView.setText(item.getDescription());
		
		RelativeLayout appLanguages = (RelativeLayout) itemView.findViewById( R.id.ContAppLngFlags );
		// Cleared first because a recycled row still holds the flags of the item it showed before.
		appLanguages.removeAllViews();
		// Codes may be separated by commas, spaces or both, so "GB, US,ZA" splits into GB, US and
		// ZA.
		String[] langSet = item.getLanguages().split("[\\s,]+");
		// lets add languages into view
		buildAppLngFlags(context, appLanguages, langSet , Helper.dpToPx(20));

		Resources resources = AppLib.getContext().getResources();
		// The icon is looked up by the drawable name stored in the item, within the app's own
		// package.
		final int resourceID = resources.getIdentifier(item.getIcon(), "drawable", AppLib.getContext().getPackageName());
		ImageView imgV = (ImageView) itemView.findViewById(R.id.ImageViewAppIcon);
		imgV.setImageResource(resourceID);
		
		// lets define Download button behavior
		ImageView buttonInfo = (ImageView) itemView.findViewById(R.id.ButtonAppLink);
		if(AppLib.APP_STORE == EnumAppStores.HUW) { // Huawei custom
			buttonInfo.setImageResource(R.drawable.google_play);
			buttonInfo.setTag(item.getLinkHuw());
		} else {
			buttonInfo.setTag(item.getLink());
		}
		
		// lets show or hide iOS button when it is Parents Connect App
		ImageView buttonInfoIos = (ImageView) itemView.findViewById(R.id.ButtonAppLinkIos);
		if(String.valueOf(EnumApps.PARENT_CONNECT.value()).equals(item.getAppId()) && (item.getLinkiOS() != null && !item.getLinkiOS().trim().isEmpty()) ) {
			final String iosId = item.getLinkiOS();
			buttonInfoIos.setVisibility(View.VISIBLE);
			buttonInfoIos.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					AppStoreManager.openIosAppStore(context, iosId);
				}
			});
		}
		else {
			// Both visibility and the listener are reset, so a recycled row that once showed the
			// iOS button keeps neither the button nor its target.
			buttonInfoIos.setVisibility(View.GONE);
			buttonInfoIos.setOnClickListener(null);
		}

		return itemView;
	}
	
	/**
	 * languages - is Array of app languages example for English app: new String[] {"GB","US","ZA","AU","IN","CL","CO","NZ","NG","IE"};
	 */
	public static void buildAppLngFlags(Context contx, RelativeLayout container, String[] languages, int pxlsOfFlagEqual)
	{
		// Id of the flag that the current row sits below; it stays zero on the first row, where no
		// BELOW rule is added.
		int anchorRowId = 0;
		for (int i = 0; i < languages.length; i++) {
			// Ids start at 1000, so flag i-1 always has id i+999, which the rules below use as
			// their anchor.
			int id = i + 1000;
			int drawableResourceId = contx.getResources().getIdentifier( "flag_" + languages[i].toLowerCase(), "drawable", contx.getPackageName() );
			
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
			// every 4th flag starts a new row below the previous flag
			if (i > 0 && i % 4 == 0) {
				// At i=4 the anchor becomes 1003, the last flag of the first row, and flag 4 gets
				// only a BELOW rule, so it starts at the left edge; at i=5 the flag is RIGHT_OF
				// 1004 and BELOW 1003.
				anchorRowId = i + 999;
			} else if (i > 0) {
				relativeParams.addRule(RelativeLayout.RIGHT_OF, i + 999);
			}
			
			if (anchorRowId > 0) {
				relativeParams.addRule(RelativeLayout.BELOW, anchorRowId);
			}
			
			Drawable drawableFlag = contx.getResources().getDrawable( drawableResourceId );
			ImageView addedFlagImageView = new ImageView(contx);
	
			addedFlagImageView.setImageDrawable(drawableFlag);
			addedFlagImageView.setLayoutParams(relativeParams);
	
			addedFlagImageView.setId(id);
			container.addView(addedFlagImageView);
			
			// Each flag is then sized to a square of pxlsOfFlagEqual pixels, which is
			// Helper.dpToPx(20) when called from getView.
			addedFlagImageView.getLayoutParams().width = pxlsOfFlagEqual;
			addedFlagImageView.getLayoutParams().height = pxlsOfFlagEqual;
		}
	}
}
