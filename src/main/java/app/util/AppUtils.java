/*
 * A set of static helpers used across the app: screening and validating text, showing toasts,
 * importing and scaling images, copying files, looking up the location from the IP address, and
 * simple display and locale queries. Several static fields tie calls together. lastToast lets
 * every toast method cancel the previous toast, so only the newest one stays on screen.
 * cachedLocation and isLocating make resolveLocation reuse its first success and refuse
 * overlapping runs, and forbiddenWords is filled once and then reused. The image paths write under
 * CdnConfig.rootDir and size their decodes through calculateInSampleSize; saveScaledImage also
 * applies getImageRotation. The network and decoding helpers block on I/O, so they belong off the
 * main thread, and fetchLocation starts its own thread.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import app.adapter.ActivityRunnable;
import app.chat.CdnConfig;
import app.chat.ChatMessageUtils;
import app.chat.UserPrefs;
import app.chat.ui.SmileyManager;
import app.dispatch.ActionRunnable;
import app.dispatch.ShowToastQuietTask;
import app.effect.UserProfile;
import app.toast.ShowShortToastTask;
import call.UpdateCallback;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ChatDataHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import android.content.pm.PackageManager;
import android.os.Environment;
import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.json.JSONObject;

public class AppUtils {
    /**
     * Shared result array for getScreenSize. Each call overwrites and returns this same instance,
     * so a caller that keeps the reference sees the values of later calls.
     */
    private static int[] screenSizeCache = new int[2];
    /**
     * The toast most recently shown by any helper here. Each helper cancels it before showing its
     * own, so toasts replace each other rather than queue. The Quietly variants touch it from
     * whatever thread calls them; the others touch it only on the main thread.
     */
    private static Toast lastToast = null;
    // When set, saveAvatarFromIntent reads the image from this URI instead of the intent's data.
    public static Uri pendingPhotoUri = null;

    /**
     * Looks up the platform's status_bar_height dimension by name. A resource that is found gives
     * its pixel size, and a missing one (id 0) gives 0. Only an exception falls back to 25 dp
     * through dpToPx, for example 75 px at density 3.
     */
    public static int getStatusBarHeight(Context c) {
        try {
            int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) return c.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            return AppUtils.dpToPx(c, 25);
        }
        return 0;
    }
    /**
     * -1 means not read yet. It is set on the first successful lookup and never cleared.
     */
    static int cachedVersionCode = -1;
    /**
     * Returns the cached code when there is one. A failed lookup returns 0 without caching it, so
     * the next call asks the package manager again.
     */
    public static int getVersionCode(Context c) {
        if (cachedVersionCode != -1) return cachedVersionCode;
        try {
            cachedVersionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
            return cachedVersionCode;
        } catch (Exception ignore) {return 0;}
    }

   /**
    * Screens a message for blocked words after normalizing it. The text is lowercased with English
    * rules, and dots, asterisks and hyphens are removed, so "s.e-x" matches "sex". The activity is
    * used only to load string arrays. Any exception, including one from a null text, makes the
    * method return false.
    */
   public static boolean containsForbiddenWords(AppCompatActivity a, String text) {
        try {
            // Only the language part of the default locale picks the extra list, so for example
            // every German-speaking country takes the "de" branch.
            final String lc = Locale.getDefault().getLanguage();
            final boolean isEn = lc.startsWith("en");

            text = text.toLowerCase(Locale.ENGLISH);
            text = text.replace(".", "");
            text = text.replace("*", "");
            text = text.replace("-", "");

            // These words are checked while spaces are still present, which is why " ass" only
            // matches with a space in front of it.
            if (text.contains("fuck") || text.contains("sex") || text.contains("sexual")
                    || text.contains("dick") || text.contains("bitch") || text.contains("suck")
                    || text.contains(" ass") || text.contains("a$$") || text.contains("dirty")
                    || text.contains("pussy") || text.contains("make lov") || text.contains("3some")
                    || text.contains("threesome") || text.contains("titties") || text.contains("titty")
            ) {
                return true;
            }
            // From here on the spaces are gone, so word-boundary checks no longer work and every
            // later list matches anywhere in the joined text.
            text = text.replace(" ","");

            // Because the spaces were removed first, spaced-out names such as "w h a t s a p p"
            // are caught as well.
            if (text.contains("wechat") || text.contains("bbm") || text.contains("kik") || text.contains("whatsapp")) {
                return true;
            }

            // English adds one extra word. Languages without a branch below return false once the
            // shared lists have passed.
            if (isEn) {
                return (text.contains("naked"));
            } else if (lc.startsWith("de")) {
                return (text.contains("ficken") || text.contains("fick") ||
                        text.contains("nackt") || text.contains("schwanz") ||
                        text.contains("muschi") || text.contains("nacktbilder"));
            } else if (lc.startsWith("ja")) {
                // The ja, ko and zh branches share one lazily filled set. Whichever branch runs
                // first loads its array, and later calls reuse that set even if the default
                // language has changed in the meantime.
                if (forbiddenWords == null) {
                    forbiddenWords = new HashSet<>();
                    for (String fword : a.getResources().getStringArray(R.array.forbidden_words_ja)) {
                        forbiddenWords.add(fword);
                    }
                }
                for (String s : forbiddenWords) {
                    if (text.contains(s)) {
                        return true;
                    }
                }
                return false;
            } else if (lc.startsWith("ko")) {
                if (forbiddenWords == null) {
                    forbiddenWords = new HashSet<>();
                    for (String fword : a.getResources().getStringArray(R.array.forbidden_words_ko)) {
                        forbiddenWords.add(fword);
                    }
                }
                for (String s : forbiddenWords) {
                    if (text.contains(s)) {
                        return true;
                    }
                }
                return false;
            } else if (lc.startsWith("zh")) { //cn
                if (forbiddenWords == null) {
                    forbiddenWords = new HashSet<>();
                    for (String fword : a.getResources().getStringArray(R.array.forbidden_words_cn)) {
                        forbiddenWords.add(fword);
                    }
                }
                for (String s : forbiddenWords) {
                    if (text.contains(s)) {
                        return true;
                    }
                }
                return false;

            } else {
                return false;
            }
        } catch (Exception ignore) {}
        return false;
    }

    /**
     * Returns what hideSoftInputFromWindow reports. Flags 0 asks for the keyboard to be hidden
     * whether it was shown explicitly or implicitly.
     */
    public static boolean hideKeyboard(Context context, EditText compose) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        return (imm.hideSoftInputFromWindow(compose.getWindowToken(), 0));
    }

    /**
     * Word list for the ja, ko or zh check. It is null until the first of those branches runs and
     * is then kept for the life of the process.
     */
    private static HashSet<String> forbiddenWords = null;

    /**
     * True only when there is an active network and it reports itself connected; with no active
     * network the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Reads the layout direction of the current resource configuration, which is derived from the
     * configuration's locale.
     */
    @SuppressLint("NewApi")
    public static boolean isRtl(Context context) {
        return (context.getResources().getConfiguration().getLayoutDirection() ==
                View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * An id shaped like an email is never reserved. Otherwise a five-character id starting with
     * "100" is reserved unless it is "10003". So "10001" gives true, while "10003", "1000" and
     * "100123" give false.
     */
    public static boolean isReservedUserId(String userId) {
        if (AppUtils.isValidEmail(userId)) {
            return false;
        }
        if (userId.startsWith("100") && userId.length()==5) {
            return !userId.equals("10003"); //Message center
        }
        return false;
    }

    /**
     * Masks the night bits out of the application context's uiMode. An undefined night mode counts
     * as light.
     */
    public static boolean isDarkMode(Context c) {
        int currentNightMode = c.getApplicationContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
        }

        return false;
    }

    public static boolean isValidEmail(String email) {
        /*
        A word followed by one or zero "-" etc and then the '@' symbol and then one or more words possibly separated by dots
         */
        Pattern q = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        if (email == null || email.length() == 0) {
            return false;
        }

        email = email.toLowerCase(Locale.ENGLISH);

        if (email.endsWith(".con")) {
            return false;
        } else if (email.endsWith(".cm")) {
            return false;
        } else if (email.endsWith(".cmo")) {
            return false;
        } else if (email.endsWith("@gmal.com")) {
            return false;
        } else if (email.endsWith("@gmial.com")) {
            return false;
        } else if (email.endsWith("@gamil.com")) {
            return false;
        } else if (email.endsWith("@gmai.com")) {
            return false;
        } else if (email.endsWith("@yhaoo.com")) {
            return false;
        } else if (email.endsWith("@yahooo.com")) {
            return false;
        } else if (email.endsWith("@hotmial.com")) {
            return false;
        }
        // matches() requires the whole string to fit the pattern, so trailing spaces or a second
        // "@" make the check fail.
        return q.matcher(email).matches();
    }

    /**
     * Accepts only ASCII '0' to '9' (codes 48 to 57), so digits from other scripts fail. An empty
     * string returns true.
     */
    public static boolean isAllDigits(String s) {
        char c;
        final int l = s.length();
        for (int i = 0; i < l; i++) {
            c = s.charAt(i);

            if (c < 48 || c > 57) return false;
        }

        return true;
    }

    /**
     * Accepts only ASCII digits, a to z (97 to 122) and A to Z (65 to 90), so accented letters
     * fail. An empty string returns true; isValidUsername rules that case out with its length
     * check.
     */
    public static boolean isAlphanumeric(String s) {
        char c;
        final int l = s.length();
        for (int i = 0; i < l; i++) {
            c = s.charAt(i);

            if ((c<48 || c>57) && (c<97 || c>122) && (c<65 || c>90)) return false;
        }

        return true;
    }

    /**
     * A user name as SetMyUsernameActivity accepts it: at least 4 characters, ASCII letters and
     * digits only.
     */
    public static boolean isValidUsername(String s) {
        // Short-circuiting keeps a null value from reaching isAlphanumeric. For example "abc1"
        // passes, while "abc" and "ab_c" fail.
        return s != null && s.length() >= 4 && isAlphanumeric(s);
    }

    /**
     * Saves a scaled copy and a thumbnail of the picked image.
     * @return the saved file name, or null on failure.
     **/
    public static String saveAvatarFromIntent(Activity a, Intent data) {

        try {

            // The name is built before either source is read. On success the same name is
            // returned, and saveScaledImage has written the full image and its thumbnail under it.
            final String fname = ChatMessageUtils.buildPhotoFileName(a);

            // Prefer the pending URI if set
            if (pendingPhotoUri != null) {
                // pendingPhotoUri is read but not cleared here, so it keeps taking priority over
                // later intents until other code resets it.
                saveScaledImage(a, pendingPhotoUri, fname);
                return fname;
            }

            // Otherwise use the intent's data
            final Uri savedUri = data.getData();
            Objects.toString(savedUri);
            // Any exception while reading or writing, including the one a null intent raises
            // above, ends in the catch below and a null return.
            saveScaledImage(a, savedUri, fname);

            return fname;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @return the copied original (in the 0 index element) and the scaled file (in the 1 index element), or null on failure.
     */
    public static File[] processAvatarImage(
            Activity a
            , Intent data
            , String fname

    ) {

        try {
            // The "_l" file holds the unscaled original, and the plain name receives the copy
            // bounded to 180 pixels that is made below. The paths are built by plain
            // concatenation, so rootDir has to end with a separator.
            final File targetFile = new File(CdnConfig.rootDir + fname + "_l");
            final File scaledFile = new File(CdnConfig.rootDir + fname);

            boolean hasError = false;

            // A bitmap in the extras is saved directly, otherwise the intent's data is copied
            if (data != null) {
                // When the extras hold a bitmap under "data", it is written as JPEG at quality
                // 100. Otherwise the content URI is copied byte for byte.
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    final Bitmap yourImage = extras.getParcelable("data");
                    if (yourImage == null) {
                        final Uri uri = data.getData();

                        copyUriToFile(a, uri, targetFile);
                    } else{
                        final FileOutputStream out = new FileOutputStream(targetFile);
                        yourImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    }
                } else {
                    final Uri uri = data.getData();

                    copyUriToFile(a, uri, targetFile);
                }

            } else {
                // With no intent, the image comes from avatar.jpg in the app's external files
                // directory; it is moved into targetFile, and a missing file marks an error.
                final File tmp = new File(a.getExternalFilesDir(null), "avatar.jpg");
                if (tmp.exists()) {
                    copyFile(tmp, targetFile);
                    tmp.delete();

                } else {
                    hasError = true;
                }
            }

            // On the error path the temp file is checked once more. On the success path any
            // leftover avatar.jpg is deleted, so a later call without an intent cannot pick up an
            // old picture.
            if (hasError) {
                final File tmp = new File(a.getExternalFilesDir(null), "avatar.jpg");
                if (tmp.exists()) {
                    copyFile(tmp, targetFile);
                    tmp.delete();
                    hasError = false;
                } else {
                    hasError = true;
                }
            } else {
                final File tmp = new File(a.getExternalFilesDir(null), "avatar.jpg");
                if (tmp.exists()) {
                    tmp.delete();
                }
            }

            if (hasError) {
                return null;
            }

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, and
            // calculateInSampleSize relies on those two values.
            BitmapFactory.decodeFile(targetFile.getAbsolutePath(), o);

            // Find the correct scale value. It should be the power of 2.
            // Target bounds of the scaled image
            final int REQUIRED_SIZE = 180;

            // Decode with inSampleSize
            o.inJustDecodeBounds = false;
            // Worked example: a 4000x3000 original has half sizes 2000x1500. These are halved
            // while both stay above 180, giving inSampleSize 16, so the decode is about 250x187.
            o.inSampleSize = calculateInSampleSize(o, REQUIRED_SIZE, REQUIRED_SIZE);
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(targetFile));
            // Decodes from a fresh stream, because the bounds pass went through decodeFile and did
            // not keep a stream open.
            Bitmap bmp = BitmapFactory.decodeStream(bis, null, o);
            bis.close();
            FileOutputStream fos = new FileOutputStream(scaledFile);
            try {
                bmp.getWidth();

                bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                // The bitmap is recycled right after compression, and fos is closed in the finally
                // even when compress throws.
                bmp.recycle();
            } finally {
                fos.close();
            }

            return (new File[]{targetFile, scaledFile});
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Release the cached avatar bitmap
            if (ChatDataHelper.avatarBitmap != null) {
                // Runs on every exit, including the null returns, so afterwards
                // ChatDataHelper.avatarBitmap is null and its pixels are freed.
                try {
                    ChatDataHelper.avatarBitmap.recycle();
                    ChatDataHelper.avatarBitmap = null;
                } catch (Exception ignore) {}
            }
        }
    }


    /**
     * On the main thread the previous toast is cancelled, and the new one is shown centred
     * vertically and stored in lastToast. From any other thread the work is posted to the
     * activity's UI thread through runOnUiThread. Exceptions, such as one from an unknown resource
     * id, are printed rather than thrown.
     */
    public static void showLongToast(final Activity a, final int messageId) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (AppUtils.lastToast != null) {
                    AppUtils.lastToast.cancel();
                    AppUtils.lastToast = null;
                }

                final Toast t = AppUtils.makeToast(a, Toast.LENGTH_LONG, a.getString(messageId));
                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                t.show();

                AppUtils.lastToast = t;
            } else {
                a.runOnUiThread(new ActivityRunnable(messageId, Toast.LENGTH_LONG, a));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Null or empty text shows nothing. Otherwise it follows the same split by thread as the
     * resource-id version, posting a DeferredAction when called off the main thread.
     */
    public static void showLongToast(final Activity a, final String messageId) {
        try {

            if (messageId == null || messageId.length()==0) {
                return;
            }

            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (AppUtils.lastToast != null) {
                    AppUtils.lastToast.cancel();
                    AppUtils.lastToast = null;
                }

                final Toast toast = AppUtils.makeToast(a, Toast.LENGTH_LONG,messageId);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                toast.show();
                AppUtils.lastToast = toast;
            } else {
                a.runOnUiThread(new DeferredAction(Toast.LENGTH_LONG, a, messageId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Short-duration counterpart of showLongToast(Activity, int), with the same cancel-then-show
     * sequence and the same hand-off to the UI thread.
     */
    public static void showShortToast(final Activity a, final int messageId) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (AppUtils.lastToast != null) {
                    AppUtils.lastToast.cancel();
                    AppUtils.lastToast = null;
                }
                final Toast t = AppUtils.makeToast(a, Toast.LENGTH_SHORT, a.getString(messageId));
                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                t.show();
                AppUtils.lastToast = t;
            } else {
                a.runOnUiThread(new ShowShortToastTask(messageId,
                        1, a));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the long string variant, a null or empty message is not filtered out here and is
     * passed on to makeToast.
     */
    public static void showShortToast(final Activity a, final String messageId) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (AppUtils.lastToast != null) {
                    AppUtils.lastToast.cancel();
                    AppUtils.lastToast = null;
                }
                final Toast t = AppUtils.makeToast(a, Toast.LENGTH_SHORT, messageId);
                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                t.show();
                AppUtils.lastToast = t;
            } else {
                a.runOnUiThread(new ShowToastQuietTask(12, a, messageId));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Multiplies the red, green and blue channels by scale and caps each at 255, leaving alpha as
     * it is. For example, scale 1.5 on channels 100, 200 and 40 gives 150, 255 (capped from 300)
     * and 60.
     */
    public static int scaleColor(final float scale, final int origColor) {
        final int alpha = Color.alpha(origColor);
        final int red = Math.round(Color.red(origColor) * scale);
        final int green = Math.round(Color.green(origColor) * scale);
        final int blue = Math.round(Color.blue(origColor) * scale);
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255),
                Math.min(blue, 255));
    }

    /**
     * Lowercase hex MD5 of the string's bytes in the platform's default charset. A null input
     * gives "", and so does a missing MD5 provider.
     */
    public static String md5(String s) {
        if (s == null) {
            return "";
        } else {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.update(s.getBytes());
                byte messageDigest[] = digest.digest();

                StringBuffer hexString = new StringBuffer("");
                for (int i = 0; i < messageDigest.length; i++) {
                    // Java bytes are signed, so negative values are moved into 0..255; byte -1
                    // becomes 255 and prints "ff".
                    int s2 = messageDigest[i];

                    if (s2 < 0)
                        s2 = 256 + s2;

                    // Pads values below 16 so every byte takes two characters; for example 10
                    // prints "0a", which keeps the result at 32 characters.
                    if (s2 < 16) {
                        hexString.append("0");
                    }
                    hexString.append(Integer.toHexString(s2));
                }
                return hexString.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Splits seconds into minutes and two-digit seconds, so 125 gives 2'05" and 59 gives 0'59".
     */
    public static String formatDuration(int voice) {
        int min = voice / 60;
        int sec = voice % 60;
        return String.format("%d'%02d\"", min, sec);
    }

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
     */
    private static final String[] MONTH_NAMES = new String[]{
            "JAN"
            , "FEB"
            , "MAR"
            , "APR"
            , "MAY"
            , "JUN"
            , "JUL"
            , "AUG"
            , "SEP"
            , "OCT"
            , "NOV"
            , "DEC"
    };

    /**
     * Day of month followed by the English month abbreviation, using the device's default time
     * zone; a time that falls on 5 March gives "5 MAR".
     */
    public static String formatDate(long timeInMillis) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timeInMillis);

        final int day = cal.get(Calendar.DAY_OF_MONTH);
        final int month = cal.get(Calendar.MONTH);

        return day + " " + MONTH_NAMES[month];
    }

    /**
     * Hands a local image to MediaFileSaveTask on ChatDataHelper.executor, with JPEG type, the
     * Pictures directory and the feedback callback. The output name is the MD5 of the source name
     * plus the server time, so saving the same file twice gives different names as long as the
     * time has moved on. From API 29 (Q) no permission is requested, and a missing source only
     * shows a toast.
     */
    public static void saveImageToGallery(Activity a, PermissionHelper permHelper, File sourceFile
            , UpdateCallback feedback
    ) {
        final String outFileName =
                AppUtils.md5(sourceFile.getName() + ChatDataHelper.getServerTime()) + ".jpg";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (!sourceFile.exists()) {
                showLongToast(a, R.string.click_to_see_first);
            } else if (sourceFile.exists()) {
                ChatDataHelper.executor
                        .execute(new MediaFileSaveTask(
                                outFileName
                                , "image/jpeg"
                                , Environment.DIRECTORY_PICTURES
                                , a
                                , sourceFile
                                , feedback)
                        );
                return;
            }
        } else {
            // Below Q nothing is saved until the callback reports that the permission was granted.
            // The same prompt text serves as both the rationale and the denial message.
            permHelper.requestPermissionQuietly(Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , 104
                    , new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode) {
                            // Saved once the permission is granted; a refusal saves nothing.
                            if (resultCode == PackageManager.PERMISSION_GRANTED) {
                                ChatDataHelper.executor.execute(new MediaFileSaveTask(outFileName, "image/jpeg",
                                        Environment.DIRECTORY_PICTURES, a, sourceFile, feedback));
                            }
                        }

                        @Override
                        public String getRationaleMessage(int requestCode) {
                            return a.getString(R.string.permission_prompt_save_universal);
                        }

                        @Override
                        public String getDeniedMessage(int requestCode) {
                            return a.getString(R.string.permission_prompt_save_universal);
                        }
                    });
        }
    }

    /**
     * Reads the "rxs" preferences and starts a new thread for each call, so the caller is not
     * blocked by the lookup.
     */
    public static void fetchLocation(Context context, UpdateCallback responseCb) {
        final android.content.SharedPreferences prefs =
                context.getSharedPreferences("rxs", 0);

        new Thread(new ActionRunnable(responseCb, context, prefs, 8)
        ).start();
    }

    /**
     * True only for exactly two characters, neither of which is an ASCII digit: "US" passes, while
     * "U1", "USA" and "" fail.
     */
    private static boolean isCountryCode(String x) {
        if (TextUtils.isEmpty(x)) {
            return false;
        }
        final int len = x.length();
        if (len != 2) {
            return false;
        } else {
            for (int i = 0; i < len; i++) {
                final char c = x.charAt(i);
                if (c < '0' || c > '9') continue;
                return false;
            }
            return true;
        }
    }

    /**
     * Set while a lookup runs. It is tested and set under the class lock so two threads cannot
     * both start a lookup, and it is volatile so the unsynchronized resets below reach other
     * threads.
     */
    private static volatile boolean isLocating = false;
    /**
     * Blocking network lookup. It answers through responseCb with code 0 and a location, or with
     * 195 and null when every service fails. Two cases return without calling the callback at all:
     * while another lookup is running, and within 60 seconds of the last stored success.
     */
    public static void resolveLocation(
            final UpdateCallback responseCb
            , final Context contextThread
            , final android.content.SharedPreferences prefs
    ) {

        // The cache is read without the lock. Nothing here clears it once set, so the first
        // success is reused for the rest of the process.
        if (cachedLocation != null) {
            responseCb.onUpdate(0, cachedLocation);
            return;
        }

        synchronized (AppUtils.class) {
            if (isLocating) {
                return;
            }
            isLocating = true;
        }

        // When UserPrefs.isLastAgeUnset reports true, the stored timestamp is ignored and the
        // 60-second limit never applies.
        long localLastFetchWhen = 0;
        if (!UserPrefs.isLastAgeUnset(contextThread)) {
            localLastFetchWhen = prefs.getLong("Lloc", localLastFetchWhen);
        }

        // Example: a success stored 30 seconds ago gives a difference of 30000 ms, which is below
        // 60000, so this call gives up silently and clears the flag.
        if ((System.currentTimeMillis() - localLastFetchWhen) < (60 * 1000)) {
            isLocating = false;
            return;
        }

        MyLocation loc = null;

        HttpURLConnection conn = null;

        //ipinfo
        try {
            // First service: it supplies country, region, city and a "loc" field holding
            // "lat,lng", which is split on the comma. Each URL passes through CdnConfig.route
            // before the connection is opened.
            conn = (HttpURLConnection) new URL(CdnConfig.route("https://ipinfo.io/json"))
                    .openConnection();
            conn.setConnectTimeout(10000);
            // getResponseCode sends the request. For an HTTP error status, getInputStream throws
            // below, and the empty catch turns that into a skipped service.
            conn.getResponseCode();

            conn.getResponseMessage();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String json;
            while ((json = reader.readLine()) != null) {
                sb.append(json);
            }

            JSONObject j = new JSONObject(sb.toString());
            // getString throws when a field is missing, so a partial answer is discarded as a
            // whole.
            String country = j.getString("country");
            String region = j.getString("region");
            String city = j.getString("city");
            String latlng = j.getString("loc");
            String[] latlngs = latlng.split(",");

            try {
                conn.disconnect();
            } catch (Exception ignore) {
            }

            // An empty country leaves loc null. A country that is not empty but malformed is kept
            // here and then rejected by isCountryCode.
            if (!TextUtils.isEmpty(country)) {
                loc = new MyLocation(Double.parseDouble(latlngs[0]), Double.parseDouble(latlngs[1]),
                        country, region, city);
            }

        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }


        //ip-api
        if (loc == null || !isCountryCode(loc.countryCode)) {
            // Second service, tried only when the first gave nothing usable. Its regionName goes
            // into the region slot, and the city slot stays empty.
            try {
                conn = (HttpURLConnection) new URL(CdnConfig.route("http://ip-api.com/json"))
                        .openConnection();
                conn.setConnectTimeout(10000);
                conn.getResponseCode();

                conn.getResponseMessage();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String json;
                while ((json = reader.readLine()) != null) {
                    sb.append(json);
                }

                JSONObject j = new JSONObject(sb.toString());

                String countryCode = j.getString("countryCode");
                String city = j.has("regionName") ? j.getString("regionName") : "";
                try {
                    conn.disconnect();
                } catch (Exception ignore) {
                }

                if (!TextUtils.isEmpty(countryCode)) {
                    double lt = j.getDouble("lat");
                    double lg = j.getDouble("lon");
                    loc = new MyLocation(lt, lg, countryCode, city, "");
                }

            } catch (Exception e) {
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }


        if (loc == null || !isCountryCode(loc.countryCode)) {
            try {
                // Last resort: this service returns only a country code under "c", so the location
                // has 0,0 coordinates and an empty region and city.
                conn = (HttpURLConnection) new URL(CdnConfig.route("http://api.chat.example/match/cip"))
                        .openConnection();
                conn.setConnectTimeout(10000);
                conn.getResponseCode();
                conn.getResponseMessage();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String json;
                while ((json = reader.readLine()) != null) {
                    sb.append(json);
                }

                JSONObject j = new JSONObject(sb.toString());
                String countryCode = j.getString("c");

                try {
                    conn.disconnect();
                } catch (Exception ignore) {
                }

                if (!TextUtils.isEmpty(countryCode)) {
                    if (!TextUtils.isEmpty(countryCode)) {
                        loc = new MyLocation(0, 0, countryCode, "", "");
                    }
                }

            } catch (Exception e) {
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // Every service failed or gave a code that isCountryCode rejects. The callback gets 195,
        // and since no timestamp was stored, clearing the flag lets a later call try again at
        // once.
        if (loc == null || !isCountryCode(loc.countryCode)) {

            responseCb.onUpdate(195, null);
            isLocating = false;
            return;
        }

        // The cache and the success time are stored before the callback runs, so a callback that
        // starts another lookup gets the cached value.
        cachedLocation = loc;
        prefs.edit().putLong("Lloc", System.currentTimeMillis()).apply();

        responseCb.onUpdate(0, loc);

        isLocating = false;
    }

    /**
     * Result of the first successful lookup in this process, or null until there has been one.
     */
    private static MyLocation cachedLocation = null;

    /**
     * Opens a chooser for sending mail. The SENDTO selector with a bare "mailto:" limits the
     * choice to mail apps, while the SEND intent carries the recipient, subject and body. If that
     * cannot start, a plain SEND typed message/rfc822 is tried, and if that also fails a
     * not-supported toast is shown.
     */
    public static void sendFeedbackEmail(final Activity act, String subject,
                                         String body, String email) {

        try {
            final Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
            emailSelectorIntent.setData(android.net.Uri.parse("mailto:"));

            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            if (email != null) {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            }
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            emailIntent.setSelector( emailSelectorIntent );
            act.startActivity(Intent.createChooser(emailIntent,
                    act.getString(R.string.title_select_action)));
        } catch (Exception e) {
            try {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                final String[] addresses;
                // This attempt also leaves out an empty address, whereas the first attempt only
                // checks for null.
                if (email == null || email.length() <= 0) {
                    addresses = null;
                } else {
                    addresses = new String[1];
                    addresses[0] = email;
                    intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                }

                intent.putExtra(Intent.EXTRA_TEXT, body);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.setType("message/rfc822");
                act.startActivity(Intent.createChooser(intent, act.getString(R.string.title_select_action)));
            } catch (Exception ex) {
                ex.printStackTrace();
                AppUtils.showLongToast(act, R.string.error_feature_not_supported);
            }
        }
    }

    /**
     * Sets the drawable at the start position of the TextView. Other positions will be set to null
     */
    @SuppressLint("NewApi")
    public static void setDrawableStart(TextView tv, Drawable d) {
        // A null drawable calls the absolute setter with all four positions null. Otherwise the
        // absolute positions are cleared first and the drawable goes to the relative start, which
        // is the left side in LTR layouts and the right side in RTL.
        if (d == null) {
            tv.setCompoundDrawablesWithIntrinsicBounds(d,null,null,null);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
        }
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity a) {
        // Width of the default display in pixels, as Display.getSize reports it for the area
        // available to the app.
        final Display display = a.getWindowManager().getDefaultDisplay();
        final Point size = new Point();

        display.getSize(size);
        final int width = size.x;
        return width;
    }

    /**
     * Lets content lay out under the status bar and makes the bar itself transparent.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect, and
     * LAYOUT_STABLE keeps the insets steady as the system bars show and hide.
     */
    public static void setTransparentStatusBar(Activity a) {
        //ui configuration
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        a.getWindow().getDecorView().setSystemUiVisibility(visibility);
        a.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Fills and returns the shared screenSizeCache, with width in pixels at index 0 and height at
     * index 1. Copy the values if they need to outlast the next call.
     */
    public static int[] getScreenSize(Activity a) {
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenSizeCache[0] = metrics.widthPixels;
        screenSizeCache[1] = metrics.heightPixels;

        return screenSizeCache;
    }

    /**
     * Same cancel-then-show sequence as showLongToast, but without a thread check and with every
     * exception swallowed, so a call from a thread without a Looper shows nothing and reports
     * nothing.
     */
    public static void showLongToastQuietly(Activity a, String messageId) {
        try {
            if (AppUtils.lastToast != null) {
                AppUtils.lastToast.cancel();
                AppUtils.lastToast = null;
            }
            final Toast toast = AppUtils.makeToast(a, Toast.LENGTH_LONG, messageId);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            AppUtils.lastToast = toast;
        } catch (Exception ignore) {
        }
    }

    /**
     * dimLevel becomes the window's dimAmount, where 0 leaves what is behind unchanged and 1 makes
     * it fully dark. The dim flag is switched on, the standard dialog animation is set, and the
     * window background is made transparent so only the dialog's own views are drawn.
     */
    public static void setDialogDim(Dialog d, float dimLevel){
        Window window = d.getWindow();
        WindowManager.LayoutParams n = window.getAttributes();
        n.dimAmount = dimLevel;
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        n.windowAnimations = android.R.style.Animation_Dialog;
        window.setAttributes(n);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Same dimming and animation as setDialogDim, applied to an activity window, but the window
     * background is left as it is.
     */
    public static void setWindowDim(Activity a, float dimLevel){
        Window window = a.getWindow();
        WindowManager.LayoutParams n = window.getAttributes();
        n.dimAmount = dimLevel;
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        n.windowAnimations = android.R.style.Animation_Dialog;
        window.setAttributes(n);
    }

    /**
     * Short-duration counterpart of showLongToastQuietly(Activity, String).
     */
    public static void showShortToastQuietly(Activity a, String messageId) {
        try {
            if (AppUtils.lastToast != null) {
                AppUtils.lastToast.cancel();
                AppUtils.lastToast = null;
            }
            final Toast toast = AppUtils.makeToast(a, Toast.LENGTH_SHORT, messageId);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            AppUtils.lastToast = toast;
        } catch (Exception e) {

        }
    }

    /**
     * The string id is resolved inside the try, so an unknown id throws there and nothing is
     * shown.
     */
    public static void showLongToastQuietly(Activity a, int messageStringId) {
        try {
            if (AppUtils.lastToast != null) {
                AppUtils.lastToast.cancel();
                AppUtils.lastToast = null;
            }
            final Toast toast = AppUtils.makeToast(a, Toast.LENGTH_LONG, a.getString(messageStringId));
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            AppUtils.lastToast = toast;
        } catch (Exception ignore) {
        }
    }

    public static void showShortToastQuietly(Activity a, int messageStringId) {
        try {
            if (AppUtils.lastToast != null) {
                AppUtils.lastToast.cancel();
                AppUtils.lastToast = null;
            }
            final Toast toast = AppUtils.makeToast(a, Toast.LENGTH_SHORT, a.getString(messageStringId));
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            AppUtils.lastToast = toast;
        } catch (Exception ignore) {
        }
    }

    /**
     * On API 25 the toast is built from the system's notification layout through ToastFixer.
     */
    public static Toast makeToast(Activity a, int dur, String message) {

        // Both the layout and its message view are looked up by name in the android package, and
        // setView and setDuration supply what Toast.makeText would otherwise set up. Every other
        // API level uses Toast.makeText directly.
        if (Build.VERSION.SDK_INT == 25) {

            Toast toast = new ToastFixer(a);
            LayoutInflater inflate = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
            Resources r = a.getResources();
            View v = inflate.inflate(r.getIdentifier("transient_notification", "layout", "android"), null);

            TextView tv = (TextView)v.findViewById(r.getIdentifier("message", "id", "android"));
            tv.setText(message);

            toast.setView(v);
            toast.setDuration(dur);

            return toast;
        }

        return Toast.makeText(a, message, dur);
    }

    /**
     * Writes a JPEG at quality 85 to CdnConfig.rootDir + outFname and a thumbnail of about 50 dp
     * at quality 80 under ChatMessageUtils.toThumbName(outFname). Failures after the first stream
     * is opened are printed and thrown on, so saveAvatarFromIntent returns null.
     */
    private static void saveScaledImage(Context context, Uri fromUri, String outFname) throws IOException {
        final ContentResolver cr = context.getContentResolver();
        // The stream is opened three times because each decode consumes it: once for the bounds,
        // once for the full image and once for the thumbnail.
        InputStream fis = cr.openInputStream(fromUri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // RGB_565 drops alpha and halves the memory of ARGB_8888. The same opts object carries
        // this setting into both later decodes.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeStream(fis, null, opts);
        fis.close();

        fis = cr.openInputStream(fromUri);
        // The original dimensions are saved here because the next decode overwrites outWidth and
        // outHeight with the sampled size.
        final int originalWidth = opts.outWidth;
        final int originalHeight = opts.outHeight;

        OutputStream fos = null;
        try {

            opts.inJustDecodeBounds = false;
            // Power-of-two sampling toward 1024 px; for example 4000x3000 gives a sample size of 2
            // and a 2000x1500 bitmap. There is no further resizing.
            opts.inSampleSize = calculateInSampleSize(opts, 1024, 1024);

            Bitmap b = BitmapFactory.decodeStream(fis, null, opts);
            // The EXIF orientation is applied by rotating the decoded pixels, so the saved JPEG
            // shows upright whatever tags the source had.
            final int orientation = getImageRotation(context, fromUri);
            if (orientation > 0) {
                final Matrix matrix = new Matrix();
                matrix.postRotate(orientation);

                int width = b.getWidth();
                int height = b.getHeight();
                // createBitmap with the matrix makes a new rotated bitmap, where 90 or 270 degrees
                // swaps width and height. The source is then recycled to free its pixels.
                Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);

                b.recycle();
                b = rotatedBitmap;
            }

            final File output = new File(CdnConfig.rootDir + outFname);

            fos = new BufferedOutputStream(new FileOutputStream(output));
            // The full image is written at JPEG quality 85 into the buffered file stream, which
            // stays open until the outer finally.
            b.compress(Bitmap.CompressFormat.JPEG, 85, fos);

            try {
                b.recycle();
            } catch (Exception ignore) { }

            final String outFnameThumb = ChatMessageUtils.toThumbName(outFname);

            // Restoring the original size matters: otherwise calculateInSampleSize would see the
            // already sampled dimensions and pick a factor that is too small for the thumbnail.
            opts.inJustDecodeBounds = false;
            opts.outWidth = originalWidth;
            opts.outHeight = originalHeight;
            // The thumbnail bound is 50 dp in pixels, for example 150 at density 3, which makes a
            // 4000x3000 original sample by 16 down to 250x187.
            opts.inSampleSize = calculateInSampleSize(opts, dpToPx(context, 50),
                    dpToPx(context, 50));

            final File outputThumb = new File(CdnConfig.rootDir + outFnameThumb);
            OutputStream fosThumb = new BufferedOutputStream(new FileOutputStream(outputThumb));
            try {
                // Reopens the URI for the thumbnail decode, because the earlier stream was read
                // through by the full decode.
                fis.close();
                fis = cr.openInputStream(fromUri);
                // A separate decode at the thumbnail sample size; rotation is applied again
                // because this is a new bitmap.
                b = BitmapFactory.decodeStream(fis, null, opts);

                if (orientation > 0) {
                    final Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);

                    int width = b.getWidth();
                    int height = b.getHeight();
                    Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);

                    b.recycle();
                    b = rotatedBitmap;
                }

                b.getWidth();
                b.compress(Bitmap.CompressFormat.JPEG, 80, fosThumb);
            } finally {
                // fosThumb is closed even when decoding or compressing the thumbnail throws.
                fosThumb.close();
            }

            b.recycle();

        } catch ( Exception ex ) {
            ex.printStackTrace();
            // Rethrown after printing, so the caller sees the failure.
            throw ex;
        } finally {
            // Closes the main output and the most recently opened input stream; errors while
            // closing are ignored.
            try {
                if ( fos != null ) {
                    fos.close();
                }

                fis.close();
            } catch ( Exception ignored ) { }
        }
    }

    /**
     * Appends query parameters without a leading separator, for example "vts=123&vn=45&sys=a", so
     * the caller adds any "?" or "&" in front.
     */
    public static void appendStatsParams(Context ctx, StringBuilder sb) {
        sb.append("vts=").append(ChatDataHelper.getServerTime());
        sb.append("&").append("vn").append("=").append(AppUtils.getVersionCode(ctx));
        sb.append("&sys=a");
    }

    /**
     * Returns 1 when the image already fits within the request. Otherwise it doubles the sample
     * size while both half dimensions, divided by it, still exceed the request. Example: 4000x3000
     * toward 1024x1024 has halves 2000x1500; at 1 both exceed 1024, so it doubles to 2, where they
     * are 1000x750, and it stops at 2. The options must already hold dimensions from a bounds
     * decode.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Streams the content behind the URI into toFile through a 1 KB buffer, replacing any existing
     * file. The finally always closes the input and closes the output if it was opened.
     */
    public static void copyUriToFile(Context context, Uri fromUri, File toFile) throws IOException {
        final ContentResolver cr = context.getContentResolver();
        InputStream in;

        in = cr.openInputStream(fromUri);
        OutputStream out = null;
        try {
            out = new FileOutputStream(toFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // The loop ends when read returns -1 at the end of the stream, and also when it
            // returns 0.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * The same 1 KB copy loop for two plain files; an existing destination is overwritten.
     */
    public static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Deletes a file or a directory tree, children first. A missing path throws
     * FileNotFoundException without declaring it. Once any child fails, the && short-circuit skips
     * the remaining children and the directory itself, and the result is false.
     */
    public static boolean deleteRecursively(File from) {
        if (!from.exists()) {
            throw sneakyThrow(new FileNotFoundException(from.getAbsolutePath()));
        }

        boolean ret = true;
        if (from.isDirectory()) {
            for (File f : from.listFiles()) {
                ret = ret && deleteRecursively(f);
            }
        }

        return ret && from.delete();
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic type parameters are erased at run time, so the cast to T is unchecked and the
        // original exception is thrown as it is. The RuntimeException return type only lets
        // callers write "throw sneakyThrow(...)" so the calling statement reads as a throw.
        throw (T) thrown;
    }

    /**
     * Downloads CdnConfig.cloudfrontHostI + broadcastId + "/scale/" + fileName into the app's
     * private storage under fileName. The whole body is buffered in memory before it is written.
     * Any error still reaches the caller after the cleanup below.
     */
    public static void downloadScaledImage(Context context, String broadcastId
            , String fileName) throws IOException {

        // The private file is created, and any old content truncated, before the request starts.
        // This is why the finally has to delete it when the download fails.
        OutputStream fos = context.openFileOutput(fileName
                , Context.MODE_PRIVATE);
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        boolean saved = false;

        try {
            final URL url = new URL(CdnConfig.route(CdnConfig.cloudfrontHostI + broadcastId + "/scale/" + fileName));

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15000);
            inputStream = urlConnection.getInputStream();
            BufferedInputStream dis = new BufferedInputStream(inputStream, 8190);
            ByteArrayOutputStream baf = new ByteArrayOutputStream();
            byte[] buf = new byte[128];
            int i = 0;
            while((i = dis.read(buf)) != -1) {
                baf.write(buf, 0, i);
            }

            buf = baf.toByteArray();
            if (buf != null && buf.length > 0) {
                fos.write(buf, 0, buf.length);
            }

            try {
                dis.close();
            } catch (Exception ignore) { }
            saved = true;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignore) { }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            fos.close();
            // saved becomes true only after the body has been written, so any exception above
            // leaves it false and removes the partial file.
            if (!saved) {
                context.deleteFile(fileName);
            }
        }
    }

    /**
     * Reads the whole file into memory through a 256-byte buffer; a file of zero length gives an
     * empty array.
     */
    public static byte[] readFileBytes(File from) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(from));
        ByteArrayOutputStream containerOs = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int length = 0;
        while ((length = in.read(buffer, 0, buffer.length)) > 0) {
            containerOs.write(buffer, 0, length);
        }

        containerOs.flush();
        byte[] bytes = containerOs.toByteArray();
        containerOs.close();
        try {
            in.close();
        } catch (Exception ignore) {
        }

        return bytes;
    }

    /**
     * Gives the EXIF orientation as clockwise degrees: 90, 180 or 270 for the three rotation tags.
     * It gives 0 for normal, mirrored or transposed orientations, for a missing tag and for a
     * stream that cannot be read.
     */
    public static int getImageRotation(Context c, Uri uri) {

        ExifInterface ef = null;
        InputStream is = null;

        try {
            is = c.getContentResolver()
                    .openInputStream (uri);
            // ExifInterface reads the tags while it is being constructed, so the stream can be
            // closed right after in the finally.
            ef = new ExifInterface(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (ef != null) {
            final int orientation = ef.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }

        return 0;
    }

    /**
     * Content URI for the file called name in the share directory. The authority is the package
     * name plus ".fileprovider" and has to match the provider declared for the app. The result is
     * null when there is no share directory, or when FileProvider throws IllegalArgumentException
     * because the file lies outside its configured paths.
     */
    public static Uri getShareUri(Context c, String name) {
        try {
            final File dir = getShareDir(c);
            if (dir != null) {
                // A content URI for the file
                return FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", new File(dir, name));
            } else {
                return null;
            }
        } catch (IllegalArgumentException e) {
            // The file can't be shared
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Prefers the first external files directory named "share". The internal files/share fallback
     * is used only when the array is null or empty; a null first entry makes the method return
     * null. The directory is created on demand, and null is returned if that fails.
     */
    public static File getShareDir(Context context) {

        File shareDir = null;
        File dirs[] = ContextCompat.getExternalFilesDirs(context, "share");
        if (dirs != null && dirs.length > 0) {
            shareDir = dirs[0];
        } else {
            shareDir = new File(context.getFilesDir(), "share");
        }

        if (shareDir == null) {
            return null;
        }

        if (!shareDir.exists()) {
            if (!shareDir.mkdirs()) {
                return null;
            }
        }

        return shareDir;
    }

    /**
     * Reads exactly from.length() bytes into an array of that size, looping because read may
     * return fewer bytes than asked for. If the stream ends early, an IOException naming the file
     * is thrown.
     */
    public static byte[] readFully(File from) throws IOException {
        InputStream is = new FileInputStream(from);
        byte[] contents = new byte[(int)from.length()];
        int bytesRead = 0;
        int offset = 0;
        while(offset < contents.length
                && (bytesRead=is.read(contents, offset, contents.length-offset)) >= 0) {
            offset += bytesRead;
        }

        if (offset < contents.length) {
            try {
                is.close();
            } catch (Exception ignore) {
            }
            throw new IOException("Could not completely read file " + from.getName());
        }

        is.close();
        return contents;
    }

    /**
     * The default locale's language cut to two characters, so a three-letter code such as "fil"
     * becomes "fi". It falls back to "en" if reading the locale throws.
     */
    public static String getLanguageCode() {
        try {
            final String lc = Locale.getDefault().getLanguage();
            if (lc.length() > 2) {
                return lc.substring(0, 2);
            } else {
                return lc;
            }
        } catch (Exception e) {
            return "en";
        }
    }

    /**
     * Maps the default language to a fixed upper-case code, for example "ja" to "JP" and "ko" to
     * "KR". Languages outside the seven listed give null.
     */
    public static String getCountryCode() {
        final String lc = Locale.getDefault().getLanguage();
        if (lc.startsWith("en")) {
            return "EN";
        } else if (lc.startsWith("ja")) {
            return "JP";
        } else if (lc.startsWith("zh")) {
            return "CN";
        } else if (lc.startsWith("ko")) {
            return "KR";
        } else if (lc.startsWith("ar")) {
            return "AR";
        } else if (lc.startsWith("de")) {
            return "DE";
        } else if (lc.startsWith("pt")) {
            return "PT";
        }

        return null;
    }

    /**
     * Returns the message-center profile "10003", creating it on first use. A new profile gets the
     * localized title and a fixed image file name, is put into TrackingInstant.userCache and is
     * saved through ChatDataHelper.saveUser. Either way its last-seen time is set to now, but only
     * a newly created profile is saved after that.
     */
    public static UserProfile getMessageCenterItem(Context context) {
        UserProfile messageCenter = TrackingInstant.getUser(context, "10003");
        if (messageCenter == null) {
            messageCenter = new UserProfile("10003",
                    context.getString(R.string.message_center),
                    1);
            messageCenter.setImageFile("moca-icon_10003_1478929886131");
            TrackingInstant.userCache.put("10003", messageCenter);
            messageCenter.setLastSeen(System.currentTimeMillis());
            ChatDataHelper.saveUser(context.getContentResolver(), messageCenter);
        } else {
            messageCenter.setLastSeen(System.currentTimeMillis());
        }
        return messageCenter;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 25 dp at density 2.625 is
     * 65.625, and adding 0.5 gives 66.
     */
    public static int dpToPx(Context c, int dp) {
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * With a SmileyManager the text goes through toSpannable, and null or empty text gives an
     * empty builder. Without one, the plain text is wrapped as it is.
     */
    public static SpannableStringBuilder buildSpannable(Context c, String text) {
        final SmileyManager sm = SmileyManager.getInstance(c);
        if (sm != null ) { //smileys

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            if (!TextUtils.isEmpty(text)) {
                ssb.append(sm.toSpannable(text));
            }

            return ssb;
        } else { //no smileys
            return new SpannableStringBuilder(text);
        }
    }

    public static final class NetworkUtils {
        /**
         * No active or connected network gives false, and Wi-Fi gives true. On mobile only the
         * GPRS, EDGE, CDMA, 1xRTT and iDEN subtypes count as slow. Any other subtype, and any
         * other network type such as Ethernet, counts as fast.
         */
        public static boolean isFastConnection(Context ctx) {

            final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (!(activeNetwork != null && activeNetwork.isConnected())) {
                return false;
            } else {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Slow mobile network types
                    switch(activeNetwork.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return false;
                        default:
                            return true;
                    }
                }
            }

            return true;
        }
    }
}
