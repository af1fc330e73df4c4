package com.zalladex.grammarlib.activity.supportus;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.AppStoreManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.model.Product;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class SupportUsActivity extends BaseActivity implements View.OnClickListener {
    /** Intervall, um doppelte Klicks abzufangen, in Millis. */
    private static final int CHECK_DOUBLECLICK_TIME_MS = 1000;

    // Layouts
    private ConstraintLayout rlBasic, rlSilver, rlGold;

    // Styling
    private TextView tvFull, tvFullDesc, tvBasic, tvBasicDesc,
            tvSilver, tvSilverDesc, tvGold, tvGoldDesc,
            tvRateUs, tvThankYou;

    // Layout Elements
    private Button bBasic, bSilver, bGold, bRate;

    /**
     * Holds the SystemClock.elapsedRealtime() value of the last accepted click. Because it starts
     * at 0, the first click is always accepted.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();

        //change layout
        setContentView(R.layout.activity_support_us);

        // Setze ActionBar mit Back-Knopf
        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        // Design des Layouts
        buildView();

        // Start the inapp setup
        initInapp(false);

        // Manchmal sind die Preise noch nicht da, wenn die Activity aufgebaut wird.
        // Aktualisieren der Preise, wenn neue Preisdaten über die Inapp-Connection reinkommen
        if (!hasAllSupportPrices()) {
            // Prices may still be loading when the screen opens. This listener relabels the
            // buttons once product data arrives. It is registered only if a price is still
            // missing.
            ProdManager.setOnProductsStoredListener(this::refreshPrices);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Prices are refreshed on every resume in case the product data arrived while the activity was
     * in the background.
     */
    @Override protected void onResume() {

        super.onResume();
        // Aktualisiere Preis, falls er vorher nicht festgestellt werden konnte
        refreshPrices();
    }


    private void buildView() {
        // --------------------------------------------------------------------------------------
        // Layout Container
        // --------------------------------------------------------------------------------------
        rlBasic = findViewById(R.id.ContBasic);
        rlBasic.setOnClickListener(this);
        rlSilver = findViewById(R.id.ContSilver);
        rlSilver.setOnClickListener(this);
        rlGold = findViewById(R.id.ContGold);
        rlGold.setOnClickListener(this);

        // --------------------------------------------------------------------------------------
        // Textview Styling
        // --------------------------------------------------------------------------------------
        tvFull = findViewById(R.id.TextViewBuyFull);
        tvFull.setTypeface(AppLib.typefaceNormal);
        tvFullDesc = findViewById(R.id.TextViewBuyFullDesc);
        tvFullDesc.setTypeface(AppLib.typefaceLite);

        tvBasic = findViewById(R.id.TextViewFullBasic);
        tvBasic.setTypeface(AppLib.typefaceNormal);
        tvSilver = findViewById(R.id.TextViewFullSilver);
        tvSilver.setTypeface(AppLib.typefaceNormal);
        tvGold = findViewById(R.id.TextViewFullGold);
        tvGold.setTypeface(AppLib.typefaceNormal);

        tvBasicDesc = findViewById(R.id.TextViewFullBasicDesc);
        tvBasicDesc.setTypeface(AppLib.typefaceLite);
        tvSilverDesc = findViewById(R.id.TextViewFullSilverDesc);
        tvSilverDesc.setTypeface(AppLib.typefaceLite);
        tvGoldDesc = findViewById(R.id.TextViewFullGoldDesc);
        tvGoldDesc.setTypeface(AppLib.typefaceLite);

        // --------------------------------------------------------------------------------------
        // Button Styling
        // --------------------------------------------------------------------------------------
        bBasic = findViewById(R.id.ButtonBuyBasic);
        bBasic.setTypeface(AppLib.typefaceBold);
        bBasic.setOnClickListener(this);
        // If the product is not loaded yet, the button shows the "not available" text.
        // refreshPrices() later replaces that text with the price.
        setButtonPrice(bBasic, "support_us_basic");

        bSilver = findViewById(R.id.ButtonBuySilver);
        bSilver.setTypeface(AppLib.typefaceBold);
        bSilver.setOnClickListener(this);
        setButtonPrice(bSilver, "support_us_silver2");

        bGold = findViewById(R.id.ButtonBuyGold);
        bGold.setTypeface(AppLib.typefaceBold);
        bGold.setOnClickListener(this);
        setButtonPrice(bGold, "support_us_gold");

        bRate = findViewById(R.id.ButtonRate);
        bRate.setTypeface(AppLib.typefaceBold);
        bRate.setOnClickListener(this);

        tvRateUs = findViewById(R.id.TextViewRateUs);
        tvRateUs.setTypeface(AppLib.typefaceNormal);

        tvThankYou = findViewById(R.id.TextViewThankYou);
        tvThankYou.setTypeface(AppLib.typefaceBold);

    }

    @Override
    public void onClick(View v) {
        // Clicks less than 1000 ms after the last accepted one are dropped. For example, a click
        // at 5000 following one at 4500 is ignored. This stops one tap from starting two
        // purchases.
        if (SystemClock.elapsedRealtime() - mLastClickTime < CHECK_DOUBLECLICK_TIME_MS) return;

        // The timestamp is updated even when the click then fails on the in-app check, so a
        // repeated tap during the toast is throttled too.
        mLastClickTime = SystemClock.elapsedRealtime();

        if (getInappObject() == null) {
            ToastHandler.showToast(this, getString(R.string.msg_inapp_disabled), Toast.LENGTH_SHORT);
            return;
        }

        // Both the container and its button start the same purchase, so the whole card acts as a
        // tap target.
        if(v.getId()==R.id.ContBasic || v.getId()==R.id.ButtonBuyBasic) {
            buySupportProduct("support_us_basic");
        }
        else if(v.getId()==R.id.ContSilver || v.getId()==R.id.ButtonBuySilver) {
            buySupportProduct("support_us_silver2");
        }
        else if(v.getId()==R.id.ContGold || v.getId()==R.id.ButtonBuyGold) {
            buySupportProduct("support_us_gold");
        }
        else if(v.getId()==R.id.ButtonRate) {
            AppStoreManager.openAppStore(this, this.getPackageName());

        }
    }

    /**
     * Startet den Kaufvorgang für ein Support-Us sku-Artikel.
     * Wenn die Daten nicht über die In-App Verbindung bereit stehen, wird versucht diese nachzuladen.
     * @param sku sku of support us product
     */
    private void buySupportProduct(String sku) {
        // If product data is missing, the user sees a message and a reload is forced. The listener
        // then relabels the prices once the data is stored. The purchase itself is not retried, so
        // the user has to tap again.
        if (ProdManager.getProductFromSku(sku) == null) {
            ToastHandler.showToast(this, getString(R.string.t_product_not_available), Toast.LENGTH_SHORT);
            ProdManager.setOnProductsStoredListener(this::refreshPrices);
            getInappObject().loadProducts(true);
        } else {
            getInappObject().buyClick(sku);

        }
    }

    /**
     * @return Flag, ob Daten der Support-Us sku-Artikel bei Produktdaten aus der Inapp-Verbindung vorliegen.
     */
    private boolean hasAllSupportPrices() {
        // Returns true only when all three support SKUs are present. If even one is missing, the
        // refresh listener is registered.
        return ProdManager.getProductFromSku("support_us_basic") !=null &&
                ProdManager.getProductFromSku("support_us_silver2") !=null &&
                ProdManager.getProductFromSku("support_us_gold") !=null;
    }

    /**
     * Aktualisiert die Button-Texte der buy-Elemente mit den zugehörigen Produktpreisen.
     */
    private void refreshPrices() {
        // Skipped while finishing, because the products listener can fire after the user has left
        // the screen.
        if (isFinishing()) return;

        setButtonPrice(bBasic, "support_us_basic");
        setButtonPrice(bSilver, "support_us_silver2");
        setButtonPrice(bGold, "support_us_gold");
    }

    /**
     * Setzt für einen Button eine Beschriftung ein, die den Preis eines passenden Produkts enthält.
     * Als Tag zum Button wird das Produkt-Objekt gesetzt.
     * @param button Button to set the text content for
     * @param sku SKU of product to fetch the data from
     */
    private void setButtonPrice(Button button, String sku) {
        Product product = ProdManager.getProductFromSku(sku);
        button.setText(product!=null ? product.getPrice() : getString(R.string.t_product_not_available));
        // The tag holds the Product, or null while it has not loaded.
        button.setTag(product);
    }
}
