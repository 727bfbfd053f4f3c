/*
 * Static helpers used across the app: number and currency formatting, dp-to-pixel conversion,
 * cover-image loading through Glide, notification checks and settings navigation, recursive file
 * deletion, snackbar styling, and null-tolerant list and map comparison. The notification helpers
 * and styleSnackbar get their context from the application singleton instead of taking one, so
 * that instance must exist before they are called. The private isChannelDisabled and
 * openChannelSettings use channel APIs that exist only from Android O, and each caller checks the
 * SDK level before reaching them.
 */
package com.melvatia.drumpadmachine.utils;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.storage.dto.PresetInfoDTO;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.drumpad.machine.maker.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonUtils {

  public static String subscriptionsKey = "subs_f_l";

  private static final String logTag = "a";

  /**
   * Uses the default locale's currency pattern but puts in the symbol of currencyCode. If the code
   * is null or not a known ISO code, getInstance throws and the raw code is used as the symbol.
   * With a US English default locale, ("USD", 4.999) rounds to two places and gives "$5.00".
   */
  public static String formatCurrency(String currencyCode, double amount) {
    String symbol = currencyCode;
    try {
      symbol = Currency.getInstance(currencyCode).getSymbol();
    } catch (Exception ignored) {
    }
    DecimalFormat format = (DecimalFormat) DecimalFormat.getCurrencyInstance();
    DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
    dfs.setCurrencySymbol(symbol);
    format.setDecimalFormatSymbols(dfs);
    // Caps decimals at two whatever the currency's own digit count is, while the minimum stays as
    // the locale set it.
    format.setMaximumFractionDigits(2);
    return format.format(amount);
  }

  /**
   * Any failure falls back to defaultValue, including null, surrounding spaces, non-digits or a
   * value outside the int range: "42" gives 42, and "42 " gives defaultValue.
   */
  public static int parseIntOrDefault(String str, int defaultValue) {
    int res = defaultValue;
    try {
      res = Integer.valueOf(str);
    } catch (Exception ignored) {
    }
    return res;
  }

  public static int dpToPx(int dp, Context context) {
    float density = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the cast rounds to nearest for positive values: 3 dp at density 1.5 is 4.5
    // + 0.5 = 5.0, so 5 px.
    return (int) (dp * density + 0.5f);
  }

  /**
   * The text comes from Date.toString, so it uses the fixed Date.toString pattern in the device's
   * default time zone, not a locale-specific format.
   */
  public static String formatTimestamp(long timestamp) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(timestamp);
    return calendar.getTime().toString();
  }

  /**
   * Passes -1 for height, width and placeholder, which the full overload reads as no size override
   * and the no_cover drawable, and passes no callback.
   */
  public static void loadCover(PresetInfoDTO preset, ImageView view) {
    loadCover(preset, view, -1, -1, -1, null);
  }

  public static void loadCover(PresetInfoDTO preset,
                               ImageView view,
                               int height,
                               int width,
                               int placeholder,
                               CoverLoadCallback callback) {
    // An exception while building the request (e.g. a preset without a cover) is reported to the
    // callback as a failed load.
    try {
      RequestOptions opts = new RequestOptions()
        .dontAnimate()
        .dontTransform()
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .placeholder(AppUtils.getDrawableById(placeholder == -1 ? R.drawable.no_cover : placeholder));

      // The size override applies only when both dimensions are positive. Otherwise Glide sizes
      // the image from the target view.
      if (height > 0 && width > 0) {
        // override takes width then height, the reverse of this method's parameter order.
        opts = opts.apply(new RequestOptions().override(width, height));
      }

      com.bumptech.glide.Glide.with(view.getContext())
        .load(Uri.parse(preset.getCoverUrl()))
        .apply(opts)
        .listener(new RequestListener<Drawable>() {
          @Override
          public boolean onLoadFailed(GlideException glideException,
                           Object model,
                           com.bumptech.glide.request.target.Target<Drawable> target,
                           boolean isFirstResource) {
            if (callback != null) {
              callback.onComplite(false, glideException);
            }
            // Returning false lets Glide go on to update the view itself, so the callback only
            // observes the outcome.
            return false;
          }

          @Override
          public boolean onResourceReady(Drawable resource,
                           Object model,
                           com.bumptech.glide.request.target.Target<Drawable> target,
                           com.bumptech.glide.load.DataSource dataSource,
                           boolean isFirstResource) {
            if (callback != null) {
              callback.onComplite(true, null);
            }
            // As in onLoadFailed, false leaves setting the drawable on the view to Glide.
            return false;
          }
        })
        .into(view);
    } catch (Exception ex) {
      if (callback != null) {
        callback.onComplite(false, ex);
      }

    }
  }

  /**
   * onComplite receives true and a null Throwable on success. On failure it receives false with
   * the Glide exception or the exception thrown while building the request.
   */
  public interface CoverLoadCallback {
    void onComplite(final boolean isLoaded, Throwable ex);
  }

  /**
   * Rounds to the nearest multiple of step by scaling with its reciprocal: 0.37 with step 0.25
   * becomes 0.37 × 4 = 1.48, rounded to 1, divided by 4 = 0.25. A step of zero or less returns
   * value unchanged.
   */
  public static double roundToStep(double value, double step) {
    if (step > 0) {
      double reciprocal = 1 / step;
      value = Math.round(value * reciprocal)/reciprocal;
    }
    return value;
  }

  /**
   * True only when notifications are enabled for the app and, from Android O on, the channel with
   * this id is not blocked. A channel that does not exist counts as not blocked.
   */
  public static boolean canShowNotifications() {
    boolean canShowNotifications = NotificationManagerCompat.from(DrumPadMachineApplication.getInstance()).areNotificationsEnabled();
    if (!canShowNotifications) {
      return false;
    }

    return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !isChannelDisabled("com.drumpad.machine.maker");
  }

  /**
   * Calls an Android O API, so it must only run after the caller's SDK check has passed.
   */
  private static boolean isChannelDisabled(String channelId) {
    NotificationManager notificationManager = DrumPadMachineApplication.getInstance().getSystemService(NotificationManager.class);
    NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
    return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
  }

  /**
   * If app-wide notifications are off, opens the app's notification page on O and later, or the
   * app details page before O. If they are on, it opens the channel page only on O+ with that
   * channel blocked, and otherwise does nothing.
   */
  public static void openNotificationSettings() {

    if (!NotificationManagerCompat.from(DrumPadMachineApplication.getInstance()).areNotificationsEnabled()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The activity is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, DrumPadMachineApplication.getInstance().getPackageName());
        DrumPadMachineApplication.getInstance().startActivity(intent);
      } else {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + DrumPadMachineApplication.getInstance().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DrumPadMachineApplication.getInstance().startActivity(intent);
      }
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (isChannelDisabled("com.drumpad.machine.maker")) {
          openChannelSettings("com.drumpad.machine.maker");
        }
      }
    }
  }

  private static void openChannelSettings(String channelId) {
    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, DrumPadMachineApplication.getInstance().getPackageName());
    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    DrumPadMachineApplication.getInstance().startActivity(intent);
  }

  public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
    AlertDialog.Builder builder;
    // From API 21 the builder gets the popup_dialog_auto theme. Earlier versions use the default
    // dialog theme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder = new AlertDialog.Builder(context, R.style.popup_dialog_auto);
    } else {
      builder = new AlertDialog.Builder(context);
    }
    return builder;
  }

  /**
   * Returns true only if every file below dir and dir itself were deleted. A failed child does not
   * stop the walk, so as much as possible is still removed.
   */
  public static boolean deleteRecursively(File dir) {
    boolean deleted = true;
    // listFiles returns null when dir is a plain file or cannot be read. In that case only
    // dir.delete() is tried.
    File[] children = dir.listFiles();
    if (children != null) {
      for (File child : children) {

        // A sub-directory is removed by the recursive call itself
        if (child.isDirectory()) {
          deleted &= deleteRecursively(child);
        } else if (!child.delete()) {
          Logger2.debug(logTag, "Failed to delete " + child);
          deleted = false;
        }
      }
    }
    // The non-short-circuit & makes dir.delete() run even after a child failed. That call in turn
    // fails while the directory still holds entries.
    return deleted & dir.delete();
  }

  /**
   * Steps run in order, so a failure leaves the earlier ones applied. The exception goes to
   * Logger2 and Crashlytics and is not rethrown.
   */
  public static void styleSnackbar(Snackbar snackbar) {
    try {
      Context context = DrumPadMachineApplication.getInstance();

      int textColor = context.getResources().getColor(R.color.dpm_yellow);
      snackbar.setActionTextColor(textColor);

      // Цвет фона и отступы сообщения
      View snackbarView = snackbar.getView();

      snackbarView.setBackgroundResource(R.drawable.snack_bg);

      // The cast assumes CoordinatorLayout.LayoutParams. Any other type throws and ends in the catch
      // below.
      CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)snackbarView.getLayoutParams();
      // An 8 dp margin on all four sides, converted for the current screen density.
      int defPadding = dpToPx(8, context);

      params.setMargins(defPadding, defPadding, defPadding, defPadding);

      snackbarView.setLayoutParams(params);

      TextView textView = snackbarView.findViewById(R.id.snackbar_text);
      textView.setTextColor(context.getResources().getColor(R.color.white));
      textView.setMaxLines(2);
    } catch (Exception ex) {
      Logger2.logException(logTag, String.format("Can't apply style for snackbar due reason: %s", ex.getMessage()), ex);
      com.crashlytics.android.Crashlytics.logException(ex);
    }
  }

  /**
   * Compares element by element in order with equals, where null matches only null: [1, null]
   * equals [1, null], but [1, 2] does not equal [2, 1].
   */
  public static boolean listsEqual(List list1, List list2) {
    if (list1 == null && list2 == null) {
      return true;
    }

    if (list1 == null || list2 == null) {
      return false;
    }

    if (list1.size() != list2.size()) {
      return false;
    }

    for (int i = 0; i < list1.size(); i++) {
      Object item1 = list1.get(i);
      Object item2 = list2.get(i);

      if (item1 == null && item2 == null) {
        continue;
      }

      if (item1 == null || item2 == null) {
        return false;
      }

      if (!item1.equals(item2)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Compares sizes, then looks up each key of map1 in map2 and compares the values with equals.
   * map2.get returns null both for a missing key and for a null value, so {a=null} and {b=null}
   * compare equal.
   */
  public static boolean mapsEqual(Map map1, Map map2) {
    if (map1 == null && map2 == null) {
      return true;
    }

    if (map1 == null || map2 == null) {
      return false;
    }

    if (map1.size() != map2.size()) {
      return false;
    }

    Set keys = map1.keySet();
    for (Object key: keys) {
      Object val1 = map1.get(key);
      Object val2 = map2.get(key);

      if (val1 == null && val2 == null) {
        continue;
      }

      if (val1 == null || val2 == null) {
        return false;
      }

      if (!val1.equals(val2)) {
        return false;
      }
    }

    return true;
  }
}
