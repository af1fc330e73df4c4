/*
 * Lists apps read from ContentLoader and, when an item is tapped, opens its store page through
 * AppStoreManager. The link depends on AppLib.APP_STORE: the Huawei store uses getLinkHuw and
 * every other store uses getLink.
 */
package com.zalladex.grammarlib.activity.apps;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.AppStoreManager;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.model.MyApp;

import java.util.List;

public class AppsActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView listView;
	private List<MyApp> list;
	private AppsAdapter adapter;
	private long mLastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		setContentView(R.layout.activity_apps);
		getMyActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Data must load before buildView, since buildView only attaches the adapter when list is
		// non-null.
		loadData();
		buildView();
	}

	private void buildView() {
	    listView = (ListView) findViewById(R.id.ListViewApps);
	    // With a null list, the ListView is left without an adapter or click handling.
	    if(list != null) {
	    	adapter = new AppsAdapter(this, R.layout.activity_apps_item, list);
	    	listView.setAdapter(adapter);
	    	listView.setClickable(true);
	    	
	    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	    			// The item is read back from the adapter by position, which follows the order
	    			// of list.
	    			final MyApp item = (MyApp) listView.getAdapter().getItem(position);
	    			if(AppLib.APP_STORE == EnumAppStores.HUW) { // Huawei custom
	    				AppStoreManager.openAppStore(AppsActivity.this, item.getLinkHuw());
	    			} else {
	    				AppStoreManager.openAppStore(AppsActivity.this, item.getLink());
	    			}
	    		}  // end onItemClick
	    	});
	    } // end list if
	}
	
	/**
	 * Only refreshes the click timestamp; no branch acts on the clicked view.
	 */
	@Override
	public void onClick(View v) {
		// mis-clicking prevention, using threshold of 500ms
		if (SystemClock.elapsedRealtime() - mLastClickTime < 500L) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
	}
	
	private void loadData() {
		list = ContentLoader.getApps().getApps();
	}
}
