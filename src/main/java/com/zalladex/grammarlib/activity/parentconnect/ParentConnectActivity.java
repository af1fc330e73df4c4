/*
 * Screen that lists the parents connected to this user, as stored in PrefManager. On each resume
 * it reloads the list, builds the views, shows the intro pager when the list is empty and the list
 * view otherwise, and asks ServerInfoManager to synchronize and then reload. The floating button
 * opens DialogParentConnect only for full-product users and only while fewer than two parents are
 * stored; closing that dialog reloads the list. Deleting an entry asks for confirmation, calls the
 * server, and removes the entry locally on success or on a 404 reply.
 */
package com.zalladex.grammarlib.activity.parentconnect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.ThreadHelper;
import com.zalladex.grammarlib.model.ConnectedParent;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.AbstractServerInfoManager;
import com.zalladex.grammarlib.net.AppRestClient;
import com.zalladex.grammarlib.net.ServerInfoManager;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

public class ParentConnectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Checked against the stored list in showConnectParentDialog; with two parents already stored,
     * a toast appears and no dialog opens.
     */
    private static final int MAX_CONNECTED_PARENTS = 2;

    private ParentConnectAdapter adapter;
    /**
     * Same list reference returned by PrefManager; null when nothing has been stored.
     */
    protected List<ConnectedParent> list;

    private FloatingActionButton fabAddParent;
    private ViewPager viewPager;
    private ListView listView;

    /**
     * Uptime of the last accepted click, used to ignore taps less than 500 ms apart.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialization
        super.init();
        setContentView(R.layout.activity_parent_connect);
        // Setup ActionBar
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called before buildView: on the first resume the adapter is still null, so this only
        // sets list and buildView seeds the new adapter with it; on later resumes the existing
        // adapter is refilled here.
        loadData();

        buildView();
        buildViewPager();
        updateView();

        // Prefetch parentConnected flag from server
        checkParentsOnServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void buildView() {
        // Fab button
        fabAddParent = (FloatingActionButton) findViewById(R.id.FabParentAdd);
        fabAddParent.setOnClickListener(this);

        // ListView
        listView = (ListView) findViewById(R.id.ListViewParents);
        // The adapter and its listeners are created and attached only on the first resume; later
        // resumes keep the same adapter on the ListView.
        if (adapter == null) {
            // An empty list is passed when nothing is stored, so the adapter is never built on
            // null.
            adapter = new ParentConnectAdapter(this, R.layout.activity_parent_connect_item, (list == null ? new ArrayList<ConnectedParent>() : list));
            adapter.setOnItemActionListener(new ParentConnectAdapter.OnItemActionListener() {
                @Override
                public void onDelete(ConnectedParent item) {
                    openDeleteParentDialog(item);
                }

                @Override
                public void onRefresh() {
                    // Lets the adapter ask for the list to be reread from PrefManager.
                    loadData();
                }
            });
            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ConnectedParent item = (ConnectedParent) listView.getAdapter().getItem(position);
                }
            });
        }
    }

    private void buildViewPager() {
        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = (ViewPager) findViewById(R.id.ViewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.TabLayout);
        // With auto refresh set to true, the tabs follow the pager's adapter, so attaching the
        // adapter on the next lines still fills in the tab indicators.
        tabLayout.setupWithViewPager(viewPager, true);

        ParentConnectPagerAdapter pagerAdapter = new ParentConnectPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
    }

    private void updateView() {
        // Any stored parent shows the list; a null or empty list shows the intro pages instead.
        if (list != null && list.size() > 0) {
            viewPager.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (view.getId() == R.id.FabParentAdd) {
            // Open dialog ParentConnect
            if (ProdManager.hasFullProduct()) {
                showConnectParentDialog();
            } else {
                showUpSell("", true);
            }
        }
    }

    /**
     * Replaces the adapter's contents with the stored list and refreshes visibility; before the
     * adapter exists it only updates list, which buildView then uses.
     */
    protected void loadData() {
        PrefManager prefManager = PrefManager.getInstance();
        list = prefManager.getConnectedParents();
        if (adapter != null) {
            adapter.clear();
            if (list != null) {
                adapter.addAll(list);
            }
            adapter.notifyDataSetChanged();

            updateView();
        }
    }

    // PRIVATE METHODS

    private void showConnectParentDialog() {
        List<ConnectedParent> connectedParents = PrefManager.getInstance().getConnectedParents();
        // The limit is checked against the stored list rather than the adapter, so it applies even
        // before a pending reload.
        if (connectedParents != null && connectedParents.size() >= MAX_CONNECTED_PARENTS) {
            ToastHandler.showToast(this, getString(R.string.msg_max_connected_parents), Toast.LENGTH_SHORT);
            return;
        }

        DialogParentConnect dialog = new DialogParentConnect();
        // Reloads when the dialog closes so that a newly connected parent appears at once.
        dialog.setOnFragmentClosedListener(new AbstractDialogFragment.OnFragmentClosedListener() {
            @Override
            public void onClosed() {
                loadData();
            }
        });
        dialog.show(getSupportFragmentManager(), "tag_dialog_parent_connect");
    }

    private void openDeleteParentDialog(final ConnectedParent parent) {
        AlertDialog.Builder dialog = Helper.getAlertDialogBuider(this);
        dialog.setMessage(getString(R.string.dialog_delete_record));
        dialog.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The entry is removed from the screen only after the server call in deleteParent
                // replies.
                deleteParent(parent);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create();
        dialog.show();
    }

    private void deleteParent(final ConnectedParent parent) {
        AppRestClient client = new AppRestClient(ParentConnectActivity.this);
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String responseString, Response response) {
                // A 404 reply is treated like success, so the local entry is still dropped when
                // the server no longer has the link.
                if (success || response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                    PrefManager prefManager = PrefManager.getInstance();
                    List<ConnectedParent> connectedParents = prefManager.getConnectedParents();
                    // Removes every stored entry whose parent-child id matches, then writes the
                    // reduced list back before reloading.
                    Iterator<ConnectedParent> iterator = connectedParents.iterator();
                    while (iterator.hasNext()) {
                        ConnectedParent connectedParent = iterator.next();
                        String pId = connectedParent.getParentChildId();
                        if (pId.equals(parent.getParentChildId())) {
                            iterator.remove();
                        }
                    }
                    prefManager.setConnectedParents(connectedParents);

                    loadData();
                }
            }
        });
        // The server link is removed by the parent-child id of the chosen entry.
        client.deleteChildParentRefAsChild(parent.getParentChildId());
    }

    /**
     * Prefetch parentConnected flag from server.
     */
    private void checkParentsOnServer() {
        ServerInfoManager serverInfoManager = new ServerInfoManager(this);
        serverInfoManager.setOnServerInfoReceivedListener(new AbstractServerInfoManager.OnServerInfoReceivedListener() {

            @Override
            public void onReceived() {
                // loadData changes the adapter and views, which Android allows only on the main
                // thread, so the callback is posted there.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }

            @Override
            public void onError() {}

        });
        serverInfoManager.synchronize();
    }

}
