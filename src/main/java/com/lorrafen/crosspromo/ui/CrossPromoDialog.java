/*
 * Full-screen image promo that inflates a toolbar, a background image and a close button and fills
 * them from a CrossPromoCampaign. Its images are decoded from the local cache paths that
 * CacheFileResolver gives for their URLs. The background uses the portrait or the landscape image
 * according to the current orientation, and the close button goes in the parent corner and margin
 * the campaign chooses. Tapping the background reports a click and dismisses; tapping the close
 * button only dismisses, and the base class then reports the close.
 */
package com.lorrafen.crosspromo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorrafen.crosspromo.CacheFileResolver;
import com.lorrafen.crosspromo.R;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoCampaign;

public class CrossPromoDialog extends ImmersiveCampaignDialog {

    @Override
    public Campaign getCampaign() {
        // Narrows the base campaign to CrossPromoCampaign, so any other campaign type reads as
        // null and the bind methods leave the views as inflated.
        return getCrossPromoCampaign();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.eb_cross_promo_dialog, container, false);
        bindToolbar((Toolbar) v.findViewById(R.id.toolbar), (TextView) v.findViewById(R.id.tvToolbarTitle));
        bindBackground((ImageView) v.findViewById(R.id.imageViewBackground));
        bindCloseButton((ImageView) v.findViewById(R.id.imageCloseButton));
        return v;
    }

    public CrossPromoCampaign getCrossPromoCampaign() {
        if (super.getCampaign() instanceof CrossPromoCampaign) {
            return (CrossPromoCampaign) super.getCampaign();
        }
        return null;
    }


    private void bindToolbar(Toolbar toolbar, TextView title) {
        final CrossPromoCampaign campaign = getCrossPromoCampaign();
        if (campaign == null) return;

        // A null or empty title hides the whole toolbar instead of showing a blank bar.
        if (!TextUtils.isEmpty(campaign.getToolbarTitle())) {
            toolbar.setVisibility(View.VISIBLE);
            title.setText(campaign.getToolbarTitle());
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    private void bindBackground(ImageView imageView) {
        final CrossPromoCampaign campaign = getCrossPromoCampaign();
        if (campaign == null) return;

        if (imageView == null) return;

        if (isPortrait()) {
            // loadBitmap returns null when the context is gone or the file cannot be decoded, and
            // setImageBitmap(null) then leaves the view without an image.
            imageView.setImageBitmap(loadBitmap(campaign.getPortraitImageUrl()));
        } else {
            imageView.setImageBitmap(loadBitmap(campaign.getLandscapeImageUrl()));
        }
        imageView.setOnClickListener(this);
    }

    private void bindCloseButton(ImageView closeButton) {
        final CrossPromoCampaign campaign = getCrossPromoCampaign();
        if (campaign == null) return;

        if (closeButton == null) return;

        // Requires the close button's parent in this layout to be a RelativeLayout, or the cast
        // throws.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

        // The two choices combine into one of four corners: for example, right plus top pins the
        // button to the top-right corner.
        if (campaign.isCloseButtonOnRight()) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        if (campaign.isCloseButtonOnTop()) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // Zero or a negative value keeps the margins from the layout; a positive value sets the
        // same margin on all four sides, in pixels, as setMargins takes them.
        if (campaign.getCloseButtonMargin() > 0) {
            int margin = campaign.getCloseButtonMargin();
            lp.setMargins(margin, margin, margin, margin);
        }

        closeButton.setLayoutParams(lp);

        closeButton.setImageBitmap(loadBitmap(campaign.getCloseButtonImageUrl()));

        closeButton.setOnClickListener(this);
    }

    private Bitmap loadBitmap(String imageUrl) {
        final Context context = getContext();
        if (context == null) return null;

        final String path = CacheFileResolver.getCachePath(context, imageUrl);
        Bitmap bitmap;
        try {
            // Any exception becomes null as well, so callers only have to handle a null bitmap.
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // Only the background counts as a click-through; the close button, the other view
        // registered here, just dismisses.
        if (v.getId() == R.id.imageViewBackground) {
            notifyClicked();
        }
        dismiss();
    }
}
