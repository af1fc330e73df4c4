/*
 * Lets the user choose the daily quest's maximum number of recommendations from the fixed values
 * 1, 2 and 3. buildView reads the current value from PrefManager, marks the matching row as
 * selected and passes the rows to a list adapter. Tapping a row writes its value to the
 * preferences at once and refreshes the list. There is no confirm step: the close icon only
 * dismisses, and every dismissal notifies the inherited closed listener.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;

import java.util.ArrayList;
import java.util.List;

public class DialogDailyQuestMaxRecommendations extends AbstractDialogFragment implements OnClickListener
{
	/**
	 * Row model for the adapter. toString returns the bare number, such as "2", and the click
	 * handler changes selected in place.
	 */
	public static class RecommendationCountItem
	{
		int value;
		boolean selected;

		RecommendationCountItem(int value, boolean selected)
		{
			this.value = value;
			this.selected = selected;
		}

		public String toString()
		{
			return String.valueOf(value);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The size is set both on start and after a configuration change, so the dialog gets the
		// same size arguments again after rotation.
		adjustDialogSize(0.8f, 0.6f);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		adjustDialogSize(0.8f, 0.6f);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_daily_quest_max_recommendations, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		buildView(view);

		return view;
	}

	private void buildView(View view)
	{
		TextView tHdr = ( (TextView) view.findViewById(R.id.TextViewHeader) );
		tHdr.setTypeface(AppLib.typefaceBold);
		tHdr.setText(R.string.pref_daily_quest_max_recommendations_title);

		TextView tVw = ( (TextView) view.findViewById(R.id.TextViewDescription) );
		tVw.setText(R.string.pref_daily_quest_max_recommendations_summary);

		( (ImageView) view.findViewById(R.id.ButtonClose) ).setOnClickListener(this);

		int maxRecommendations = PrefManager.getInstance().getDailyQuestMaxRecommendations();

		List<RecommendationCountItem> items = new ArrayList<>();
		// If the stored value is outside 1 to 3, no row starts out selected.
		items.add( new RecommendationCountItem(1, maxRecommendations == 1) );
		items.add( new RecommendationCountItem(2, maxRecommendations == 2) );
		items.add( new RecommendationCountItem(3, maxRecommendations == 3) );

		final RecommendationSelectionAdapter adapter = new RecommendationSelectionAdapter(getContext(), items);

		ListView list = (ListView) view.findViewById(R.id.RecommendationListView);
		list.setAdapter(adapter);
		// Clearing every flag before setting the tapped one keeps exactly one row selected. For
		// example, tapping position 2 stores 3. The preference is saved on each tap, not when the
		// dialog closes.
		list.setOnItemClickListener((parent, view1, position, id) -> {
			for (RecommendationCountItem item : items)
				item.selected = false;
			RecommendationCountItem item = items.get(position);
			item.selected = true;
			PrefManager.getInstance().setDailyQuestMaxRecommendations(item.value);
			adapter.notifyDataSetChanged();
		});
	}

	@Override
	public void onClick(View v)
	{
		if ( SystemClock.elapsedRealtime() - mLastClickTime < 500 )
		{
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		int id = v.getId();
		if ( id == R.id.ButtonClose )
		{
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		if ( onFragmentClosedListener != null )
		{
			onFragmentClosedListener.onClosed();
		}
	}

}
