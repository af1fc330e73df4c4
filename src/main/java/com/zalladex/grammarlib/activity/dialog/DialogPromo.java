/*
 * Builds a promotional purchase dialog on top of DialogBuy from a Promo. The constructor resolves
 * the message and title, buildView writes them into the inherited views, and setButtonPrice links
 * the price buttons to the promo's product codes. Each SKU from the Firebase remote config is
 * paired with a button by its position, and that button is bound to a promo code whose validity
 * matches the SKU. setBackgroundImage lets subclasses set a rounded bitmap as the scroll view's
 * background.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumPromo;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Promo;

public abstract class DialogPromo extends DialogBuy {
   Promo promo;
   String message;
   String title;


   public DialogPromo(Context context, int themeResId, Promo promo) {
      super(context, themeResId);
      this.promo = promo;
      if(promo != null) {
         EnumPromo promoEnum = promo.getPromoEnum();
         String descrCode = promo.getDescrCode();
         // The message comes from the first of these that applies: a known descrCode, then the
         // promo's own non-blank description, then the enum's default description, then the
         // generic discount text. A non-empty descrCode that matches none of the three codes
         // leaves message null, because the later branches are skipped.
         if(descrCode != null && descrCode.length() > 0) {
            if(descrCode.equals("lif4y"))
               message = context.getString(R.string.t_promo_desc_1y4life);
            else if(descrCode.equals("disc"))
               message = context.getString(R.string.t_promo_desc_discount);
            else if(descrCode.equals("xmas"))
               message = context.getString(R.string.t_promo_desc_xmas);
         } else if(promo.getDesc() != null && promo.getDesc().trim().length() > 0) {
            message = promo.getDesc();
         } else if(promoEnum != null) {
            message = context.getString(promoEnum.getDefaultDescription());
         } else {
            message = context.getString(R.string.t_promo_desc_discount);
         }
         // The title follows the same pattern: the enum title first, then a non-blank promo name,
         // then the generic promo title.
         if(promoEnum != null)
            title = context.getString(promoEnum.getTitle());
         else if(promo.getName() != null && promo.getName().trim().length() > 0)
            title = promo.getName();
         else
            title = context.getString(R.string.t_promo_title);
      }
      // buildView reads title and message, so it has to run after both are resolved above.
      buildView();


      setButtonPrice();
   }

   private void buildView() {
      tStandardOffer.setText(title);
      iImgEda.setVisibility(View.GONE);
      if(message != null) {
         tDialogMessage.setText(Html.fromHtml(message));
         tDialogMessage.setTypeface(AppLib.typefaceNormal);
         tDialogMessage.setVisibility(View.VISIBLE);
      }
   }

   private void setButtonPrice() {
      String[] skus = FirebaseConfigManager.getInstance().getSkus();
      int i = 0;
      if(skus != null) {
         for(String productId: skus) {
            String sku = null;
            String prodId1 = promo.getPcode1m();
            String prodId3 = promo.getPcode3m();
            String prodId12 = promo.getPcode1y();
            String prodId100 = promo.getPcode();
            // The button is chosen by SKU position: index 0 is button1, index 1 is button2, and
            // every later index reuses button3.
            Button btn = i == 0 ? button1 : i == 1 ? button2 : button3;
            boolean isEnabled = false;

            // Promo codes are tried in the order 1 month, 3 months, 1 year, then getPcode. The
            // first non-empty one whose validity matches this SKU enables the button and supplies
            // its SKU. For example, if the second remote SKU is yearly and only pcode1y is yearly,
            // button2 is enabled with pcode1y, and buttons with no match get false and a null SKU.
            if(prodId1 != null && !prodId1.equals("") && ProdManager.isProductValidityEqual(productId, prodId1)) {
               isEnabled = true;
               sku = prodId1;
            } else if(prodId3 != null && !prodId3.equals("") && ProdManager.isProductValidityEqual(productId, prodId3)) {
               isEnabled = true;
               sku = prodId3;
            } else if(prodId12 != null && !prodId12.equals("") && ProdManager.isProductValidityEqual(productId, prodId12)) {
               isEnabled = true;
               sku = prodId12;
            } else if(prodId100 != null && !prodId100.equals("") && ProdManager.isProductValidityEqual(productId, prodId100)) {
               isEnabled = true;
               sku = prodId100;
            }
            DialogBuy.setButtonPrice(context, btn, i, isEnabled, sku);
            i++;
         }
      } else {
         // With no remote SKUs, the first button is disabled and the other two are enabled, all
         // with no SKU.
         DialogBuy.setButtonPrice(context, button1, 0, false, null);
         DialogBuy.setButtonPrice(context, button2, 1, true, null);
         DialogBuy.setButtonPrice(context, button3, 2, true, null);
      }
      showMultiProductOfferButton(promo.getPcodeMulti(), promo.getPcodeMulti2());
   }

   protected void setBackgroundImage(final ScrollView scrollView, final Bitmap bm, final boolean bFilter) {
      // Load image after views are initialized
      scrollView.post(new Runnable() {
         @Override
         public void run() {
            int scaledWidth = scrollView.getWidth();
            int scaledHeight = scrollView.getHeight();
            RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(AppLib.getResource(), bm);
            // When bFilter is set, the background_white_trans colour is blended over the image in
            // LIGHTEN mode.
            if(bFilter)
               rbd.setColorFilter(Helper.getColor(AppLib.getContext(), R.color.background_white_trans), PorterDuff.Mode.LIGHTEN);
            // The corner radius is one fiftieth of the bitmap's longer side, so a 1000 by 600
            // bitmap gets a 20 px radius.
            rbd.setCornerRadius(Math.max(bm.getWidth(), bm.getHeight()) / 50.0f);
            scrollView.setBackgroundDrawable(rbd);
         }
      });
   }
}
