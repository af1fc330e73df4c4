/*
 * Checks the support screen's buttons against the product list ProdManager stores. It also checks
 * a pushed promotion as it passes through the messaging service, its notification and the main
 * screen the notification opens. openPushedPromo chains those steps: it feeds the service a
 * message, takes the last intent of the notification's stack, starts MainActivity with it and
 * returns the buy dialog if one shows. promo and day build the JSON and the yyyyMMdd dates
 * relative to today.
 */
package com.zalladex.grammarlib.activity.supportus;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import com.google.firebase.messaging.RemoteMessage;
import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.dialog.DialogPromoImage;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.inapp.InAppBillingGoogle2;
import com.zalladex.grammarlib.model.Product;
import com.zalladex.grammarlib.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Support us (its products and their purchase) and the promotion sent by a push message. */
public class SupportUsTest extends AppTest {

    @Test
    public void supportUsListsTheProductsAndBuyingGoesToTheStoreThatIsUnavailable() {
        // Before any product list arrives, each buy button shows the not-available text, and a tap
        // only toasts it.
        SupportUsActivity activity = Robolectric.buildActivity(SupportUsActivity.class).setup().get();
        Button basic = activity.findViewById(R.id.ButtonBuyBasic);
        Button gold = activity.findViewById(R.id.ButtonBuyGold);
        String notAvailable = activity.getString(R.string.t_product_not_available);
        assertEquals(notAvailable, basic.getText().toString());
        userClick(basic);
        assertEquals(notAvailable, ShadowToast.getTextOfLatestToast());

        // the store's product list arrives: the buttons show the prices
        ProdManager.storeProducts(Arrays.asList(new Product("support_us_basic", "$0.99", "inapp"),
                new Product("support_us_silver2", "$2.99", "inapp"), new Product("support_us_gold", "$4.99", "inapp")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$0.99", basic.getText().toString());
        assertEquals("$2.99", ((Button) activity.findViewById(R.id.ButtonBuySilver)).getText().toString());
        assertEquals("$4.99", gold.getText().toString());

        // The unchanged toast count shows that tapping a priced button raises no toast. The
        // purchase goes to the billing object, whose setup never finishes here, so nothing becomes
        // owned.
        int toasts = ShadowToast.shownToastCount();
        userClick(gold);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(activity.getInappObject() instanceof InAppBillingGoogle2);
        assertFalse(activity.getInappObject().isSetupFinished());
        assertFalse(ProdManager.hasProduct("support_us_gold"));
        assertFalse(ProdManager.hasFullProduct());
    }

    @Test
    public void aPushedPromoShowsInTheCartOnlyWithinItsDates() {
        // Granted so the service can post its notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // a push without a promo opens no cart; a later push's tap carries its own promo
        assertNull(openPushedPromo(null));
        // A promo valid from day(1) to day(10) starts tomorrow, so whatever opens is not the promo
        // image. One from day(-1) to day(1) spans today and shows DialogPromoImage.
        assertFalse(openPushedPromo(promo(day(1), day(10))) instanceof DialogPromoImage);
        assertTrue(openPushedPromo(promo(day(-1), day(1))) instanceof DialogPromoImage);
        // a promo that is not JSON opens the cart with the app's own promos
        assertNotNull(openPushedPromo("Gift week"));
    }

    /** Pushes a promo (none if null), taps its notification and returns the cart the app opens, if any. */
    private static Dialog openPushedPromo(String promo) {
        Bundle data = new Bundle();
        // The gcm.n.* keys are the notification fields RemoteMessage reads. promo travels as a
        // plain data entry.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Gift week");
        data.putString("gcm.n.body", "The full version for less");
        if (promo != null)
            data.putString("promo", promo);
        // setupService creates the service, so onMessageReceived can be called directly with the
        // built message.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 3; the lookup fails here if the service posts
        // under another id.
        Notification notification = shadowOf(manager).getNotification(3);
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent holds a stack of intents, and its last one is the screen a tap brings
        // to the front.
        Intent tap = stack[stack.length - 1];
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Clears dialogs left from earlier calls, so only dialogs opened by this tap are searched.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        // Only a DialogBuy that is showing counts; null means the tap opened no cart.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof DialogBuy && dialog.isShowing())
                return dialog;
        return null;
    }

    /** A promo valid from..to. */
    private static String promo(String from, String to) {
        // Type, language and product code are fixed, and only validFrom and validTo change between
        // calls.
        return "[{\"type\":2,\"name\":\"Gift week\",\"lng\":\"\",\"pcode\":\"pckg_1_v1\","
                + "\"validFrom\":\"" + from + "\",\"validTo\":\"" + to + "\",\"enabled\":true}]";
    }

    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        // The offset is in calendar days from now. Locale.US keeps the date digits plain whatever
        // the default locale is.
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

}
