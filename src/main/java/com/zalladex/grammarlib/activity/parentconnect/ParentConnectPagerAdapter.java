/*
 * Supplies the two intro pages shown when no parent is connected. The base class receives the
 * layout ids and calls buildPage for each position. Page one only sets typefaces on its three
 * texts, while page two also fills its second text from an HTML-formatted string.
 */
package com.zalladex.grammarlib.activity.parentconnect;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.common.AbstractPagerAdapter;
import com.zalladex.grammarlib.lib.Helper;

public class ParentConnectPagerAdapter extends AbstractPagerAdapter {

    /**
     * Array order gives page position: index 0 is the first page and index 1 the second; adding a
     * layout also needs a matching case in buildPage.
     */
    static int[] pages = {
            R.layout.parent_connect_frw_pg1,
            R.layout.parent_connect_frw_pg2
    };

    public ParentConnectPagerAdapter(Context context) {
        super(context, pages);
    }

    @Override
    protected void buildPage(ViewGroup pageView, int position) {
        // Any position other than 0 or 1 falls through, leaving the inflated page unstyled.
        switch (position) {
            case 0:
                buildPage1(pageView);
                break;
            case 1:
                buildPage2(pageView);
                break;
        }
    }

    private void buildPage1(ViewGroup pageView) {
        // Parent Connect
        TextView textView = (TextView) pageView.findViewById(R.id.TextParentConnect);
        textView.setTypeface(AppLib.typefaceNormal);

        textView = (TextView) pageView.findViewById(R.id.TextParentConnect2);
        textView.setTypeface(AppLib.typefaceNormal);

        textView = (TextView) pageView.findViewById(R.id.TextFullOnly);
        textView.setTypeface(AppLib.typefaceNormal);
    }

    private void buildPage2(ViewGroup pageView) {
        // Parent Connect
        TextView textView = (TextView) pageView.findViewById(R.id.TextParentConnect);
        textView.setTypeface(AppLib.typefaceNormal);

        textView = (TextView) pageView.findViewById(R.id.TextParentConnect2);
        textView.setTypeface(AppLib.typefaceNormal);
        // The string resource holds HTML markup, which fromHtml turns into styled text before it
        // is shown.
        textView.setText(Helper.fromHtml(mContext.getString(R.string.t_parent_connect_4)));
    }

}
