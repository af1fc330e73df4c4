package com.zalladex.grammarlib.activity.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.model.Promo;

/**
 * Promo dialog whose ScrollView background is the image resource passed as imageRes.
 */
public class DialogPromoImage extends DialogPromo {

	public DialogPromoImage(Context context, Promo promo, int imageRes) {
		super(context, R.style.MyDialogPromo, promo);
		ScrollView scrollView = findViewById(R.id.ScrollViewBuy);
		Resources res = context.getResources();
		// The imageRes argument is decoded as a drawable resource id. If decoding
		// fails, bm is null and the next lines throw.
		final Bitmap bm = BitmapFactory.decodeResource(res, imageRes);
		RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(res, bm);
		// The corner radius is the longer side divided by 50, the same rule as setBackgroundImage.
		rbd.setCornerRadius(Math.max(bm.getWidth(), bm.getHeight()) / 50.0f);
		scrollView.setBackground(rbd);
		TextView buttonNo = findViewById(R.id.ButtonNo);
		buttonNo.setTextColor(ContextCompat.getColor(context, R.color.button2_color));
	}
}
