package com.zalladex.grammarlib.activity.dialog;

/**
 * Implemented by a host activity that wants messages from its dialogs and fragments.
 */
public interface OnFragmentInteractionListener {
    /**
     * @param tag     what happened, e.g. "tag_fragment_message_plan_created"
     * @param content the value that goes with it
     */
    void onFragmentMessage(String tag, Object content);
}
