/*
 * Buy dialog that turns SKUs into buttons. The constructor taking a message builds the views and
 * fills the standard offer from the remote config SKUs. The constructor taking a theme only builds
 * the views, so another dialog can fill them. setButtonPrice writes the price text and stores the
 * SKU in each button's tag; onClick reads the tag back and hands it to the billing object of the
 * opening BaseActivity. The tag is therefore the only link between what is shown and what is
 * bought.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.toastfix.toastcompatwrapper.ToastHandler;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.inapp.InAppBilling;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Product;

/**
 * The cart: up to three offers of the full version (SKUs from the remote config, prices as the
 * store reported them) and the offer for all apps (multi product). A button buys the SKU in its
 * tag through the in-app billing of the BaseActivity that opened the cart.
 */
public class DialogBuy extends Dialog implements View.OnClickListener {
    /**
     * Must be a BaseActivity, because onClick casts it to reach the billing object.
     */
    Context context;
    Button button1, button2, button3;
    Button buttonMulti1, buttonMulti2;
    TextView tStandardOffer;
    TextView tDialogMessage;
    ImageView iImgEda;
    LinearLayout contMultiProduct;

    /**
     * The standard offer.
     * @param message text shown under the title; empty for the default text
     */
    public DialogBuy(Context context, String message) {
        this(context, R.style.MyDialog);
        setStandardOffer(message);
    }

    /**
     * Builds the views only; the caller fills title, message and prices (see DialogPromo).
     */
    public DialogBuy(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's own background shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_buy);
        buildView();
    }

    private void buildView() {
        tStandardOffer = findViewById(R.id.TextViewStandardOffer);
        tStandardOffer.setTypeface(AppLib.typefaceCondensedBlack);
        tDialogMessage = findViewById(R.id.TextViewDialogMessage);
        iImgEda = findViewById(R.id.ImgEda);

        button1 = findViewById(R.id.ButtonBuy1);
        button2 = findViewById(R.id.ButtonBuy2);
        button3 = findViewById(R.id.ButtonBuy3);
        contMultiProduct = findViewById(R.id.ContMultiProduct);
        ((TextView) findViewById(R.id.TextViewMultiProductOffer)).setTypeface(AppLib.typefaceNormal);
        buttonMulti1 = findViewById(R.id.ButtonBuyMulti1);
        buttonMulti2 = findViewById(R.id.ButtonBuyMulti2);
        // All buy buttons share onClick with the No button, which tells them apart by id and tag.
        for (Button b : new Button[]{button1, button2, button3, buttonMulti1, buttonMulti2}) {
            b.setTypeface(AppLib.typefaceBold);
            b.setOnClickListener(this);
        }

        Button buttonNo = findViewById(R.id.ButtonNo);
        buttonNo.setTypeface(AppLib.typefaceNormal);
        buttonNo.setOnClickListener(this);
    }

    private void setStandardOffer(String message) {
        tStandardOffer.setText(R.string.t_buy_title);
        // A null or empty message falls back to the default text; both are read as HTML.
        tDialogMessage.setText(message == null || message.isEmpty() ? Helper.fromHtml(context.getString(R.string.t_buy_message)) : Helper.fromHtml(message));
        tDialogMessage.setTypeface(AppLib.typefaceNormal);
        tDialogMessage.setVisibility(View.VISIBLE);

        FirebaseConfigManager config = FirebaseConfigManager.getInstance();
        // A missing config is handled the same way as a missing SKU list.
        String[] skus = config != null ? config.getSkus() : null;
        Button[] buttons = {button1, button2, button3};
        for (int i = 0; i < buttons.length; i++) {
            // without a remote SKU list each button gets the default SKU of its position
            if (skus == null)
                setButtonPrice(context, buttons[i], i, true, null);
            else
                setButtonPrice(context, buttons[i], i, i < skus.length, i < skus.length ? skus[i] : null);
        }

        String[] skusMulti = config != null ? config.getSkusMulti() : null;
        // Only the first two multi SKUs are used; any further entries are ignored.
        showMultiProductOfferButton(skusMulti != null && skusMulti.length > 0 ? skusMulti[0] : null,
                skusMulti != null && skusMulti.length > 1 ? skusMulti[1] : null);
    }

    /**
     * Fills a buy button with the price and validity of a SKU and puts the SKU in its tag.
     * @param index position of the button; picks the default SKU (ProdManager.getProductSku) when sku is null
     * @param isEnabled false hides the button
     */
    public static void setButtonPrice(Context context, Button button, int index, boolean isEnabled, String sku) {
        // The default SKU is used only for an enabled button with no SKU given; if there is no
        // default either, the button is hidden as well.
        if (isEnabled && sku == null)
            sku = ProdManager.getProductSku(index);
        if (!isEnabled || sku == null) {
            button.setVisibility(View.GONE);
            // The tag is cleared so this button carries no SKU for onClick to buy.
            button.setTag(null);
            return;
        }

        Product product = ProdManager.getProductFromSku(sku);
        // For a SKU that ProdManager has no product for, the button shows its validity and a "not
        // available" note but still carries the SKU.
        String text = product != null ? ProdManager.getProductPrice(context, product)
                : ProdManager.getProductValidityString(context, sku) + " - " + context.getString(R.string.t_product_not_available);
        button.setText(Helper.fromHtml(text + ProdManager.getSubscriptionBillingButtonTextAddition(context, sku)));
        button.setTag(sku);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the offer for all apps with a button for each given multi-product SKU; hidden when
     * neither is given.
     */
    public void showMultiProductOfferButton(String skuMulti, String skuMulti2) {
        // An empty string counts as missing.
        boolean hasMulti1 = skuMulti != null && !skuMulti.isEmpty();
        boolean hasMulti2 = skuMulti2 != null && !skuMulti2.isEmpty();
        // A missing SKU disables its button, so the default SKU for index 0 or 1 is never used
        // here.
        setButtonPrice(context, buttonMulti1, 0, hasMulti1, skuMulti);
        setButtonPrice(context, buttonMulti2, 1, hasMulti2, skuMulti2);
        contMultiProduct.setVisibility(hasMulti1 || hasMulti2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ButtonNo) {
            dismiss();
            return;
        }

        String sku = (String) v.getTag();
        // A button without a SKU does nothing.
        if (sku == null)
            return;

        InAppBilling inapp = ((BaseActivity) context).getInappObject();
        // No billing object means initInapp never ran on that screen: a toast is shown and the
        // cart stays open.
        if (inapp == null) {
            ToastHandler.showToast(context, context.getString(R.string.msg_inapp_disabled), Toast.LENGTH_SHORT);
            return;
        }
        inapp.buyClick(sku);
        // The cart closes once the purchase is handed to the billing object.
        dismiss();
    }
}
