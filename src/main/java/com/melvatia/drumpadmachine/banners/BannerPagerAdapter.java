/*
 * Pager adapter that turns a list of banner records into inflated pages. The banner type string
 * picks each page's label, button and images, and "new-pack", "notifications" and every other type
 * each wire the button to a different action. Each page view is added to the container when it is
 * created and is used as its own page key, so destroyItem removes it directly.
 */
package com.melvatia.drumpadmachine.banners;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.activities.PresetPopup;
import com.melvatia.drumpadmachine.activities.SubscriptionIntroActivity;
import com.melvatia.drumpadmachine.storage.dto.BannerInfoDTO;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.melvatia.drumpadmachine.utils.CommonUtils;
import com.drumpad.machine.maker.R;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
  private ArrayList<BannerInfoDTO> banners = null;

  public BannerPagerAdapter(ArrayList<BannerInfoDTO> banners) {
    this.banners = banners;
  }

  /**
   * Lookup with a bounds check: it returns null when the list is null or the index is outside
   * 0..size-1. For example, index 3 in a 3-item list gives null.
   */
  public BannerInfoDTO getBanner(int index) {
    return (null != banners && index >= 0 && index < banners.size())
        ? banners.get(index)
        : null;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The position comes from the pager and lies in 0..getCount()-1.
    BannerInfoDTO banner = banners.get(position);
    LayoutInflater inflater = LayoutInflater.from(container.getContext());
    // attachToRoot is false because the view is added to the container explicitly further down.
    View view = inflater.inflate(R.layout.feed_banner_section, container, false);
    TextView label = view.findViewById(R.id.banner_label);
    MaterialButton btn = view.findViewById(R.id.banner_action);
    ImageView background = view.findViewById(R.id.banner_bg);
    ImageView image = view.findViewById(R.id.banner_image);
    ImageView badge = view.findViewById(R.id.banner_badge);
    // Any type other than the two named strings falls through to the upgrade layout. A null type
    // throws NullPointerException, as any switch on a String does.
    switch (banner.getType()) {
      case "new-pack":
        label.setText(R.string.playNewBeatByWatchingVideo);
        btn.setText(R.string.unlock);
        btn.setIconResource(R.drawable.banner_unlock_icon);
        // The container's context is captured so the popup opens from the pager's host.
        btn.setOnClickListener(v -> onUnlockClicked(container, v));
        background.setImageResource(R.drawable.banner_new_pack_bg);
        image.setImageResource(R.drawable.banner_new_pack_image);
        badge.setImageResource(R.drawable.banner_new_pack_badge);
        break;
      case "notifications":
        label.setText(R.string.stayTunedForUpdates);
        btn.setText(R.string.turnOn);
        background.setImageResource(R.drawable.banner_notifications_bg);
        image.setImageResource(R.drawable.banner_notifications_image);
        badge.setImageResource(R.drawable.banner_notifications_badge);
        btn.setOnClickListener(BannerPagerAdapter::onTurnOnClicked);
        break;
      default: {
        label.setText(R.string.unlock_all_sounds);
        btn.setText(R.string.upgrade);
        btn.setOnClickListener(v -> onUpgradeClicked(container, v));
        background.setImageResource(R.drawable.banner_upgrade_bg);
        image.setImageResource(R.drawable.banner_upgrade_image);
        badge.setImageResource(R.drawable.banner_upgrade_badge);
      }
    }
    container.addView(view);
    return view;
  }

  private static void onUnlockClicked(ViewGroup container, View v) {
    // Nothing happens unless a default preset exists. The three placements are set to
    // "library_banner" before the popup is shown.
    PresetInfoDTO rewardedPreset = DrumPadMachineApplication.getInstance().getPresetManager().getDefaultPreset();
    if (null != rewardedPreset) {
      DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pre_selected", "library_banner");
      DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("downloads", "library_banner");
      DrumPadMachineApplication.getInstance().getAppPreferences().setPlacement("pads", "library_banner");
      PresetPopup.show(container.getContext(), rewardedPreset, null);
    }
  }

  private static void onTurnOnClicked(View v) {
    CommonUtils.openNotificationSettings();
  }

  private static void onUpgradeClicked(ViewGroup container, View v) {
    // Opens the subscription screen with the "library_banner" placement and the premium_access
    // string. The last two arguments are passed through as given.
    SubscriptionIntroActivity.launch(container.getContext(),
        "library_banner",
        container.getContext().getString(R.string.premium_access),
        true,
        -1);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The object here is the view returned by instantiateItem, so it can be removed directly.
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return banners.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // The page key is the view itself, so an identity check is enough.
    return view == object;
  }

}
