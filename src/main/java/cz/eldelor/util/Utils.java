/*
 * Static helpers used across the app: connectivity checks, a stable device ID, typeface loading
 * and applying, several date and time formats, the device IP address, a mobile-data confirmation
 * dialog, and the video bitrate limit. Font and formatter objects are created lazily on first use
 * and then reused from static fields. Application-wide state comes from App.getInstance() and from
 * Hawk preferences.
 */
package cz.eldelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.hawk.Hawk;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.constant.Constants;
import cz.mibebex.hash.Hash;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 便利メソッドそろえた
 */
public class Utils {
  /**
   * Maps a font file name under assets/fonts/ to its loaded Typeface. Failed loads are not stored,
   * so they are retried on every call.
   */
  private static Map<String, Typeface> fontCache = new HashMap<>();

  public static boolean isOnline() {
    ConnectivityManager cm = (ConnectivityManager) App.getInstance()
        .getApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // No active network gives null here, which counts as offline. Connecting counts as online.
    return (netInfo != null && netInfo.isConnectedOrConnecting());
  }

  public static boolean isNetworkAvailable() {
    return isOnline();
  }

  /**
   * Uses the hardware serial unless it is empty or looks like a placeholder. In that case it falls
   * back to a random UUID kept in private preferences, so the ID stays the same until those
   * preferences are cleared. The chosen value is passed through Hash.md5 and lowercased.
   */
  public static String getDeviceId() {
    String uuid = Build.SERIAL;
    // The letter patterns are compared after lowercasing, so they match in any case.
    if (TextUtils.isEmpty(uuid) // 無い
        || uuid.equalsIgnoreCase("unknown")
        || uuid.contains("1234567")
        || uuid.toLowerCase().contains("abcdef")
        || uuid.toLowerCase().contains("dead00beef")) { // シリアルが無いか怪しい値なら保存済みUUIDを使う
      SharedPreferences sp = App.getInstance().getSharedPreferences("cz.cuckoo", Context.MODE_PRIVATE);
      uuid = sp.getString("uuid", null);

      // まだ生成されていない場合
      if (TextUtils.isEmpty(uuid)) {
        uuid = UUID.randomUUID().toString(); // 生成して
        // 保存
        SharedPreferences.Editor e = sp.edit();
        e.putString("uuid", uuid);
        // apply() writes in the background. The same call still returns the new UUID from memory.
        e.apply();
      }
    }

    // ユニークIDハッシュ
    String hashedUUID = Hash.md5(uuid);
    // Falls back to a constant string when the hash result is empty.
    return TextUtils.isEmpty(hashedUUID) ? "00000000000000000000000000000000" : hashedUUID.toLowerCase();
  }

  /**
   * Walks the view tree recursively and sets the typeface on every TextView. Each TextView keeps
   * its current style, such as bold or italic.
   */
  public static void applyTypeface(View view, Typeface typeface) {
    if (view instanceof TextView) {
      final TextView textView = (TextView) view;
      final Typeface currentTypeface = textView.getTypeface();
      if (currentTypeface != null) {
        int flg = 0;
        if (currentTypeface.getStyle() == Typeface.NORMAL) {
          // For NORMAL style, the paint flags are saved before setTypeface and restored after, so
          // anything the call changes in those flags is undone.
          flg = textView.getPaint().getFlags();
        }
        textView.setTypeface(typeface, currentTypeface.getStyle());
        if (currentTypeface.getStyle() == Typeface.NORMAL) {
          textView.getPaint().setFlags(flg);
        }
      } else {
        textView.setTypeface(typeface);
      }
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
        applyTypeface(((ViewGroup) view).getChildAt(i), typeface);
      }
    }
  }

  /**
   * Returns the cached typeface, or loads and caches it. It returns null if the asset cannot be
   * loaded.
   */
  public static Typeface loadTypeface(String font) {
    Typeface typeface = fontCache.get(font);
    if (typeface == null) {
      try {
        typeface = Typeface.createFromAsset(App.getInstance().getAssets(), "fonts/" + font);
        fontCache.put(font, typeface);
      } catch (Exception e) {
        typeface = null;
      }
    }
    return typeface;
  }

  /**
   * Lowercases one character at a time with Character.toLowerCase, so the result does not depend
   * on the default locale. Null and empty input are returned as they are.
   */
  private static String toLowerCaseString(String str) {
    if (str == null || str.length() == 0) {
      return str;
    }
    StringBuilder sb = new StringBuilder();
    for (int x = 0; x < str.length(); ++x) {
      char ch = str.charAt(x);
      sb.append(Character.toLowerCase(ch));
    }
    return sb.toString();
  }

  private static SimpleDateFormat timeFormat = null;

  /**
   * 時間フォーマット (UTC)
   */
  public static String formatTime(long time) {
    // UTC makes a millisecond count print as elapsed time. For example, 3,723,000 ms gives
    // "01:02:03". Values of 24 hours or more wrap: 90,000,000 ms gives "01:00:00".
    if (timeFormat == null) {
      timeFormat = new SimpleDateFormat("HH:mm:ss");
      timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    return timeFormat.format(new Date(time));
  }

  /**
   * Millisecond duration as HH:mm:ss, as formatTime.
   */
  public static String formatDuration(long time) {
    return formatTime(time);
  }

  /**
   * 分秒フォーマット 00:00
   */
  public static String formatMinutesSeconds(long time) {
    // A new formatter is made on each call. With UTC, minutes wrap at one hour, so 3,723,000 ms
    // gives "02:03".
    SimpleDateFormat fmt = new SimpleDateFormat("mm:ss");
    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
    return fmt.format(new Date(time));
  }

  /**
   * 時間フォーマット 00:00:00 時計的な
   */
  public static String formatClock(long time) {
    // Uses the default time zone, so it shows local wall-clock time rather than elapsed time.
    SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
    return fmt.format(new Date(time));
  }

  /**
   * Local time zone with an unpadded hour, so 9:05 prints as "9:05".
   */
  private static SimpleDateFormat shortTimeFormat = null;

  public static String formatShortTime(long time) {
    return formatHourMinute(new Date(time));
  }

  /**
   * 時:分 のみ表示する
   */
  public static String formatHourMinute(Date date) {
    if (shortTimeFormat == null) {
      shortTimeFormat = new SimpleDateFormat("H:mm");
    }
    return shortTimeFormat.format(date);
  }

  private static DateFormat dateFormat;

  /**
   * ロケールの日付フォーマットから年を除いて、ミリ秒を日付に変換
   */
  public static String formatDate(long time) {
    if (dateFormat == null) {
      // Takes the locale's full date pattern and removes every y or Y together with at most one
      // neighbouring character on each side. For example, "EEEE, MMMM d, y" becomes "EEEE, MMMM
      // d,". The pattern is fixed after the first call, so later locale changes are not picked up.
      String localized = ((SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.FULL)).toLocalizedPattern();
      localized = localized.replaceAll(".?[Yy].?", "");
      dateFormat = new SimpleDateFormat(localized);
    }
    return dateFormat
        .format(new Date(time))
        .replaceAll("[ ,\\.]+$", "") // 末尾
        .replaceAll("^[ ,\\.]+", ""); // 先頭
  }

  private static DateFormat dateTimeFormat;

  public static String formatDateTime(long time) {
    if (dateTimeFormat == null) {
      // Day and month are unpadded, followed by a four-digit year and the local time.
      dateTimeFormat = new SimpleDateFormat("d. M. yyyy H:mm");
    }
    return dateTimeFormat.format(new Date(time));
  }

  private static DateFormat weekdayFormat;

  /**
   * Returns the weekday name, a line break, then the locale's long date for now, all lowercased.
   */
  public static String currentDayLabel() {
    if (weekdayFormat == null) {
      weekdayFormat = new SimpleDateFormat("EEEE");
    }

    final Date now = new Date();
    // 曜日 (改行) 日付
    return toLowerCaseString(weekdayFormat.format(now) + "\n" + SimpleDateFormat.getDateInstance(DateFormat.LONG).format(now));
  }

  /**
   * Returns the first non-loopback address found on any interface, which may be IPv4 or IPv6. It
   * returns null if there is none or the interface list cannot be read.
   */
  private static String getLocalIpAddress() {
    try {
      for (Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces(); networkInterfaceEnumeration.hasMoreElements(); ) {
        NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
        for (Enumeration<InetAddress> addressEnumeration = networkInterface.getInetAddresses(); addressEnumeration.hasMoreElements(); ) {
          InetAddress address = addressEnumeration.nextElement();

          if (!address.isLoopbackAddress()) {
            // ローカルIPを返す
            return address.getHostAddress();
          }
        }
      }
    } catch (SocketException e) {
      // nothing-doing
    }
    return null;
  }

  /**
   * Wi-Fi is checked first. Its IPv4 address comes from WifiInfo as an int and is formatted to
   * text. On mobile data the address comes from the interface scan. With neither network connected
   * the result is null.
   */
  public static String getIpAddress() {
    ConnectivityManager manager = (ConnectivityManager) App.getInstance()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
      WifiManager wifiManager = (WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      return Formatter.formatIpAddress(wifiInfo.getIpAddress());
    } else if (mobile != null && mobile.isAvailable() && mobile.isConnected()) {
      return getLocalIpAddress();
    } else {
      return null;
    }
  }

  /**
   * True only when the mobile network is both available and connected.
   */
  public static boolean isMobileDataConnected() {
    ConnectivityManager manager = (ConnectivityManager) App.getInstance()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    return (mobile != null) && mobile.isAvailable() && mobile.isConnected();
  }

  public interface DataWatcherCallback {
    void onConfirmed();
  }

  public static void confirmMobileData(final Context ctx, final DataWatcherCallback callback) {
    // Asks only on mobile data when the "mobile_data_watcher" preference is on, which it is not by
    // default. The dialog cannot be cancelled. Only the positive button runs the callback, and the
    // negative button just closes the dialog.
    if (isMobileDataConnected() && Hawk.get("mobile_data_watcher", false)) { // モバイルデータ時は確認ダイアログを出す
      new MaterialDialog.Builder(ctx)
          .title(R.string.mobile_data_prompt_title)
          .content(R.string.mobile_data_prompt_text)
          .positiveText(R.string.mobile_data_positive_button_text)
          .negativeText(R.string.mobile_data_negative_button_text)
          .cancelable(false)
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
              callback.onConfirmed();
            }
          })
          .show();
    } else {
      // Without the prompt, the callback runs synchronously before this method returns.
      callback.onConfirmed(); // 確認なしで続行
    }
  }

  /**
   * 設定の画質と登録情報の上限から最大ビットレートを決める
   *
   * @return 設定されてる数値、クオリティー -> 数値に
   */
  public static int getVideoMaxBitrate() {
    // The quality preference, 0 by default, is an index into the bitrate table.
    int bitrate = Constants.Video.bitrates[Hawk.get("video_quality", 0)];
    int maxBitrateRegister;
    // The cap comes from the live registration response, then the cached one, then 0.
    if (App.getInstance().registerResponse != null) {
      maxBitrateRegister = App.getInstance().registerResponse.max_bitrate;
    } else if (App.getInstance().cachedRegisterResponse != null) {
      maxBitrateRegister = App.getInstance().cachedRegisterResponse.max_bitrate;
    } else {
      maxBitrateRegister = 0;
    }
    // A cap of 0 or less means no limit. Otherwise the lower value wins. For example, a table
    // bitrate of 2500 with a cap of 1500 gives 1500, and with a cap of 0 it gives 2500.
    return maxBitrateRegister > 0 ? Math.min(maxBitrateRegister, bitrate) : bitrate;
  }
}
