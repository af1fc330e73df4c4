/*
 * Wraps the Facebook SDK for one Activity: posting a link to the wall, logging in, fetching the
 * friend list with profile pictures, and showing app invites. One CallbackManager, made in the
 * constructor, is shared by the share, login and invite callbacks. The host Activity must pass its
 * onActivityResult calls to this class, or none of those callbacks run. For friends,
 * getFBFriendList logs in when there is no token, then friendListHandler runs a Graph request on a
 * new thread, builds Friend objects, downloads each picture and posts the list to the listener on
 * the UI thread.
 */
package com.zalladex.grammarlib.config;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.model.Friend;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    /**
     * Shared by every callback registered in this class, and it only delivers results once
     * onActivityResult is forwarded to it.
     */
    private CallbackManager callbackManager;
    private Activity activity;
    /**
     * getFBFriendList overwrites this with its argument, so whoever called last gets the result.
     */
    private OnFriendListRetrievedListener friendListRetrievedListener;

    public void setOnFriendListRetrievedListener(OnFriendListRetrievedListener friendListRetrievedListener) {
        this.friendListRetrievedListener = friendListRetrievedListener;
    }

    public FacebookManager(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Call this from the host Activity's onActivityResult; it routes login, share and invite
     * results to the callbacks registered on callbackManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void createShareDialog(Button buttonPostOnFacebook, final String message) {
        final ShareDialog shareDialog = new ShareDialog(activity);

        // The callback is registered when the dialog is built, before any click, so the result of
        // a later show reaches these toasts.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                ToastHandler.showToast(activity, activity.getApplicationContext().getString(R.string.msg_facebook_wall_posted), Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                ToastHandler.showToast(activity, activity.getApplicationContext().getString(R.string.msg_facebook_wall_posted_error), Toast.LENGTH_SHORT);
            }
        });

        buttonPostOnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the share dialog cannot show link content, the click does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    // The title comes from the app name resource and the description is the
                    // message passed in; the image and target URLs are AppLib constants.
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(activity.getString(AppLib.APP_ID.getAppName()))
                            .setContentDescription(message)
                            .setImageUrl(Uri.parse(AppLib.URL_POST_FACEBOOK_IMAGE))
                            .setContentUrl(Uri.parse(AppLib.URL_POST_FACEBOOK_WALL))
                            .build();
                    shareDialog.show(linkContent);
                }
            }
        });
    }

    /**
     * Gets the list of facebook friends, logging in first if there is no access token
     * @param listener the listener for receiving the list of friends
     */
    public void getFBFriendList(OnFriendListRetrievedListener listener) {

        this.friendListRetrievedListener = listener;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            // Each call registers a new login callback on the shared LoginManager. On success the
            // fresh token goes straight to friendListHandler; on cancel or error the listener is
            // never called.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            friendListHandler(loginResult.getAccessToken());
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException exception) {

                        }
                    });
            // Login starts only after the callback is registered, so the result that comes back
            // through onActivityResult finds it.
            login();
        } else {
            friendListHandler(accessToken);
        }
    }

    /**
     * Requests the friends edge on a background thread; errors from the Graph response go to the
     * listener on the UI thread, while JSON errors are only printed and the listener hears nothing.
     */
    private void friendListHandler(AccessToken accessToken) {
        GraphRequest request = new GraphRequest(accessToken,
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                // The listener is called on the UI thread because this callback
                                // runs on the worker thread started below.
                                activity.runOnUiThread(() -> friendListRetrievedListener.onError(error));
                            } else {
                                JSONObject jsonObject = response.getJSONObject();
                                // Friends are read from the "data" array; a missing key or a wrong
                                // type throws JSONException, which the catch below handles.
                                JSONArray array = jsonObject.getJSONArray("data");

                                List<Friend> friends = new ArrayList<>();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = (JSONObject) array.get(i);
                                    Friend friend = new Friend();
                                    friend.setId(object.getString("id"));
                                    friend.setName(object.getString("name"));
                                    // Each friend's picture is fetched with a blocking HTTP
                                    // request inside this callback, which runs on the request's
                                    // own thread, one per friend, so a long list means as many
                                    // downloads before onResponse.
                                    friend.setProfilePicture(getProfilePicture(friend.getId(), "large"));
                                    friends.add(friend);
                                }
                                // The list is handed over only after every picture download has
                                // finished or failed.
                                activity.runOnUiThread(() -> friendListRetrievedListener.onResponse(friends));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // executeAndWait blocks until the response arrives, so it runs on its own thread to keep
        // the UI thread free.
        new Thread(request::executeAndWait).start();
    }

    public void login() {
        // The user_friends permission is asked for here because the /me/friends edge needs it.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_friends"));
    }

    public void inviteFBFriends(String message) {
        // When the invite dialog cannot be shown, the method returns without doing anything.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/APP_LINK_ID")
                    .build();

            AppInviteDialog inviteDialog = new AppInviteDialog(activity);

            inviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                }
            });

            AppInviteDialog.show(activity, content);
        }
    }

    public boolean isUserLoggedIn() {
        // Any current token counts as logged in, because only null is checked.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * Gets the profile picture of a specific user
     * @param userId the userId key
     * @param type the picture size type, for example "large"
     * @return Bitmap the profile picture
     */
    private Bitmap getProfilePicture(String userId, String type) {
        URL imgUrl = null;
        String urlString = "https://graph.facebook.com/" + userId + "/picture?type=" + type;

        try {
            imgUrl = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        Bitmap profilePicture = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) imgUrl.openConnection();
            connection.setDoInput(true);
            // The picture endpoint answers with a redirect to the image, so redirects must be
            // followed to get the image bytes.
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // decodeStream gives null when the bytes are not an image, and an IOException also
            // leaves null, so a Friend can end up with no picture.
            profilePicture = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return profilePicture;
    }

    /**
     * friendListHandler calls both methods on the UI thread through runOnUiThread.
     */
    public interface OnFriendListRetrievedListener {
        void onResponse(List<Friend> response);
        void onError(FacebookRequestError error);
    }
}
