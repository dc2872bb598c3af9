/*
 * Static helpers shared by the feedback screens: cache-directory paths for saved images, image
 * decoding and thumbnailing, hashing, dp conversion, locale lookup, theme lookup and page
 * inflation and transitions. Screenshots are saved as PNG files named by the caller under the
 * cache directory's feedback/images folder and later read back at thumbnail size by loadBitmap.
 * inflateView and transitionViews work as a pair: a page inflated inside a scroll wrapper is
 * removed along with that wrapper.
 */
package com.ixtafen.feedback.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class FeedbackUtils {

  @NonNull
  public static File getFeedbackDir(@NonNull Context context){
    return new File(context.getCacheDir(), "feedback");
  }

  @NonNull
  public static File getImagesDir(@NonNull Context context){
    return new File(getFeedbackDir(context), "images");
  }

  @NonNull
  private static File ensureImageDir(@NonNull Context context){
    File dir = getImagesDir(context);
    if (dir.isDirectory()) {
      return dir;
    }
    // A plain file at the directory path is deleted so mkdirs can create the folder.
    if (dir.exists()) {
      dir.delete();
    }
    dir.mkdirs();
    return dir;
  }

  @Nullable
  public static Bitmap decodeScaledImage(@NonNull Context context, @NonNull Uri source, @NonNull File output) throws IOException {
    ContentResolver contentResolver = context.getContentResolver();
    BitmapFactory.Options options = new BitmapFactory.Options();

    // step1: get width/height
    options.inJustDecodeBounds = true;
    try (InputStream inputStream = contentResolver.openInputStream(source)) {
      BitmapFactory.decodeStream(inputStream, null, options);
      // divide to compress
      options.inSampleSize = ((Math.max(options.outHeight, options.outWidth) + 1200) / 2000);

      // step2: compress to dp
      options.inJustDecodeBounds = false;
    }

    try (InputStream inputStream = contentResolver.openInputStream(source)) {
      Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
      if (bitmap == null) {
        return null;
      }

      // Thumbnail width is 64 dp capped at the image width, and height keeps the aspect ratio; a
      // 1000 x 2000 image at density 2 gives width 128 and height 2000 / 7.8125 = 256.
      int targetWidth = Math.min(dpToPx(context, 64), bitmap.getWidth());
      int targetHeight = (int) (bitmap.getHeight() / ((float) bitmap.getWidth() / targetWidth));

      try (FileOutputStream fos = new FileOutputStream(output)) {
        // The full subsampled image is written to the output file before scaling, so the file
        // keeps more detail than the returned thumbnail.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
      }

      Bitmap res = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
      bitmap.recycle();

      return res;
    }
  }

  @NonNull
  public static Map<String, Bitmap> createBitmapLruCache(final int maxLength) {
    return new LinkedHashMap<String, Bitmap>() {

      @Override
      protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        // LinkedHashMap here keeps insertion order, so the first-inserted entry is dropped once
        // size passes maxLength; with maxLength 4, a fifth put evicts the oldest.
        return size() > maxLength;
      }
    };
  }

  @NonNull
  private static String toHex(@NonNull byte[] raw) {
    if (raw.length == 0) {
      return "";
    } else {
      StringBuilder hex = new StringBuilder();

      for (byte b : raw) {
        int value = b & 0xFF;
        String valueStr = Integer.toHexString(value);
        // Bytes are masked to 0 to 255 and left-padded to two digits: byte 10 gives "0a", byte -1
        // gives "ff".
        if (valueStr.length() < 2) {
          hex.append(0);
        }
        hex.append(valueStr);
      }

      return hex.toString();
    }
  }

  @NonNull
  public static String md5Hex(@NonNull byte[] bytes){
    return toHex(digest("MD5", bytes));
  }

  @NonNull
  public static byte[] digest(@NonNull String algorithm, @NonNull byte[] bytes){
    Objects.requireNonNull(algorithm);
    Objects.requireNonNull(bytes);
    try {
      MessageDigest md5 = MessageDigest.getInstance(algorithm);
      return md5.digest(bytes);
    } catch (NoSuchAlgorithmException e) {
      // An unknown algorithm name is rethrown unchecked, so callers need no checked handling.
      throw new RuntimeException(e);
    }
  }

  public static int dpToPx(@NonNull Context context, float dp) {
    float scale = context.getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel: 64 dp at density 2.625 gives 168 + 0.5, truncated to 168.
    return (int) (dp * scale + 0.5f);
  }

  @NonNull
  public static File getFeedbackFile(@NonNull Context context, @NonNull String feedbackId, boolean ensureDir) {
    Objects.requireNonNull(feedbackId);

    if (ensureDir){
      File dir = ensureImageDir(context);
      return new File(dir, feedbackId);
    }else {
      File dir = getImagesDir(context);
      return new File(dir, feedbackId);
    }
  }

  static void transitionViews(@Nullable FeedbackPageView<?> oldView, @NonNull FeedbackPageView<?> newView, @NonNull ViewGroup container){
    // With no old page there is nothing to animate, and the new page appears without its in
    // animation.
    if (oldView == null) {
      return;
    }
    // The old view is removed from the container only after its out animation ends; a page that
    // inflateView wrapped in a scroll view leaves with its wrapper.
    View old = oldView.getView().getParent() == container ? oldView.getView() : (View) oldView.getView().getParent();
    ViewTransitions.animateOut(old, (short) 3, 200, () -> container.removeView(old));
    ViewTransitions.animateIn(newView.getView(), (short) 1, 200);
  }

  public static boolean isTablet(@NonNull Context context){
    Configuration configuration = context.getResources().getConfiguration();
    return configuration.smallestScreenWidthDp >= 600;
  }

  @Nullable
  public static Bitmap loadBitmap(@NonNull Context context, @NonNull String feedbackId) throws IOException {
    File file = getFeedbackFile(context, feedbackId, false);
    if (!file.exists()) {
      return null;
    }

    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inJustDecodeBounds = true;

    try (InputStream stream = new FileInputStream(file)) {
      BitmapFactory.decodeStream(stream, null, opts);
      // Decodes at roughly thumbnail size: a 1000 px wide file at density 2 gives 1000 / 128 = 7,
      // which BitmapFactory lowers to a power of two.
      opts.inSampleSize = (opts.outWidth / dpToPx(context, 64));
      opts.inJustDecodeBounds = false;
    }

    try (InputStream stream = new FileInputStream(file)) {
      return BitmapFactory.decodeStream(stream, null, opts);
    }
  }

  @NonNull
  static byte[] readAllBytes(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    final int BUF_SIZE = 1024 * 2;
    byte[] buffer = new byte[BUF_SIZE];
    int count = 0;
    // Reads in 2 KB chunks until end of stream; the input stream is not closed here.
    while ((count = in.read(buffer, 0, buffer.length)) != -1) {
      out.write(buffer, 0, count);
    }

    return out.toByteArray();
  }

  @NonNull
  static List<String> getLanguageCodes(@NonNull Context context) {
    Configuration configuration = context.getResources().getConfiguration();
    boolean hasEn = false;

    List<Locale> locales = new ArrayList<>();
    List<String> result = new ArrayList<>();

    // Before API 24 only the single configuration locale is available.
    if (Build.VERSION.SDK_INT < 24) {
      locales.add(configuration.locale);
    } else {
      LocaleList localeList = configuration.getLocales();
      for (int i = 0; i < localeList.size(); i++) {
        locales.add(localeList.get(i));
      }
    }

    for (Locale locale : locales) {
      String language = locale.getLanguage();
      String country = locale.getCountry();
      // The list stops at the first English locale; [fr-FR, en-US] gives "fr-FR", "fr", "en".
      if ("en".equals(language)) {
        result.add("en");
        hasEn = true;
        break;
      } else {
        result.add(language + "-" + country);
        if ("zh".equals(language) && "CN".equals(country)) {
          // zh-CN also gets the key "zhCN", so [zh-CN] gives "zh-CN", "zhCN", "zh", "en".
          result.add("zhCN");
        }
        result.add(language);
      }
    }
    // English is always the last fallback when no English locale was listed.
    if (!hasEn){
      result.add("en");
    }

    return result;
  }

  @Nullable
  static String resolveLocalized(
      @NonNull List<String> languageCodes,
      Map<String, String> locales) {
    // Returns the text for the first code in preference order that the map has, or null if none
    // matches.
    for (String languageCode : languageCodes) {
      String text = locales.get(languageCode);
      if (text != null){
        return text;
      }
    }
    return null;
  }

  @Nullable
  public static TypedValue resolveThemeAttr(@NonNull Context context, @AttrRes int attrRes){
    TypedValue typedValue = new TypedValue();
    if (context.getTheme().resolveAttribute(attrRes, typedValue, true)){
      return typedValue;
    }
    return null;
  }

  @ColorInt
  public static int getThemeColor(@NonNull Context context, @AttrRes int attrRes, @ColorInt int fallback){
    TypedValue typedValue = resolveThemeAttr(context, attrRes);
    // An unresolved attribute gives the fallback; a resolved one returns its raw data word.
    if (typedValue == null) {
      return fallback;
    }
    return typedValue.data;
  }

  @NonNull
  static <V extends FeedbackPageView<? extends View>> V inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @LayoutRes int resource, boolean wrapInScroll){
    View view = inflater.inflate(resource, container, false);
    Configuration configuration = view.getContext().getResources().getConfiguration();
    // Only landscape with wrapInScroll puts the page inside a NestedScrollView; the cast result is
    // always the inflated page, never the wrapper.
    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && wrapInScroll) {
      NestedScrollView scrollView = new NestedScrollView(inflater.getContext());
      scrollView.addView(view);
      container.addView(scrollView);
    } else {
      container.addView(view);
    }
    return (V) view;
  }

  public static void hideKeyboard(View v) {
    try {
      Context context = v.getContext();
      InputMethodManager imm = (InputMethodManager) context
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      // Without an input method service there is no keyboard to hide; any other failure is caught
      // and printed.
      if (imm == null) {
        return;
      }
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static int getScreenHeight(@NonNull Window window) {
    Point point = new Point();
    Display display = window.getWindowManager()
        .getDefaultDisplay();
    display.getSize(point);
    // The height comes from the window's default display, not from the window itself.
    return point.y;
  }
}
