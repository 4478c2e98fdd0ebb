/*
 * Provides static helpers for a chat app. They read and write content-provider tables for user
 * profiles, chat-list records, per-conversation messages, per-conversation status rows and
 * snapshots. They also hold process-wide state: the VIP expiry, a badge count, one progress
 * dialog, and the avatar bitmap and URI. Several message inserts end with saveMyselfStatus, so the
 * status table follows the newest message time of each conversation. The avatar flow runs in
 * order: pickAvatar opens the camera or gallery, processAvatarImage handles the result and writes
 * avatar.jpg, then the crop activity starts. Expiry checks compare against getServerTime, which
 * corrects the device clock by a server offset.
 */
package com.velbetro.sayhi;

import app.chat.action.MultiTaskRunnable;
import app.effect.ItemSnapshot;
import app.effect.UserProfile;
import app.effect.UserProfile2;
import app.util.AppUtils;
import app.util.PermissionHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.crop.CropImageActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import app.provider.ChatListProvider;
import app.provider.ChatProvider2;
import app.provider.SnapshotProvider;
import app.provider.StatusProvider;
import app.provider.UserProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and shared by every caller in the process. The mutable fields carry no
 * synchronization, so callers on different threads must coordinate their access.
 */
public final class ChatDataHelper {

    public static final HashMap<Integer, Timer> timers = new HashMap<>();

    /**
     * The cached pool creates threads on demand and reuses idle ones. animateView uses it to run
     * its work off the calling thread.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();


    /**
     * setAccount resets this to 0 when it is called without an account.
     */
    public static long lastTime = 0;
    public static String currentId = "";
    /**
     * In-memory VIP expiry, in the same milliseconds as getServerTime. setVipExpire writes it
     * together with the "vipExpire" preference. isVipUser falls back to that preference when this
     * copy is 0 or already past.
     */
    private static long vipExpireTime = 0;
    public static long syncTimeOffset;
    /**
     * showBadgeCount displays this value and setAccount clears it on sign-out.
     */
    public static int badgeCount;


    public static final androidx.lifecycle.MutableLiveData<Object> updateLiveData =
            new androidx.lifecycle.MutableLiveData<>();

    /**
     * Holds the single dialog that hideProgressDialog and dismissProgress close. Each show method
     * stores the dialog it creates here.
     */
    private static ProgressDialog progressDialog;
    /**
     * Working bitmap used only while processAvatarImage runs. That method recycles it and sets it
     * to null once avatar.jpg is written.
     */
    public static Bitmap avatarBitmap = null;
    /**
     * Camera output URI set by pickAvatar. It is also saved under "avatar" in the "rxs"
     * preferences, so processAvatarImage can reload it when this field is null, for example in a
     * new process.
     */
    private static Uri avatarUri;


    /**
     * Plain holder for the views of one list row, with no behavior of its own.
     */
    public static final class ViewHolder {
        public TextView nameView;
        public TextView statusView;
        public ImageView avatarView;
        public ImageView genderView;
        public ImageView vipView;
    }


    /**
     * insertUserIfAbsent uses this only to test whether a row exists, so one small column is
     * enough.
     */
    private static final String[] genderProjection = new String[]{
            "gender"};
    /**
     * Column order matters: loadUser and saveUser read by index (0 img, 1 gender, 2 name, 3 ls, 4
     * ut, 5 status, 6 nn, 7 pt, 8 c). Reordering these entries changes what both methods read.
     */
    private static final String[] contactProjection = new String[]{
            "img",
            "gender",
            "name",
            "ls",
            "ut",
            "status",
            "nn",
            "pt",
            "c"
    };


    /**
     * saveMyselfStatus reads index 0 of this projection as the stored created time.
     */
    public static final String[] createdProjection = new String[]{
            "created"
    };
    /**
     * countUnread only counts the rows returned, so these columns are never read.
     */
    private static final String[] titleProjection = new String[]{
            "_id",
            "title",
            "created"};
    /**
     * Used by the duplicate checks in the insert-if-absent methods and by saveNoteRecord, which
     * look at the row count, not at the values.
     */
    public static final String[] noteProjection = new String[]{"_id",
            "note",
            "created"
    };


    /**
     * Used by saveSessionRecord, hasRecord and the fallback path of getRecordCount, all of which
     * look only at the row count.
     */
    public static final String[] typeProjection = new String[]{
            "_id",
            "type",
            "lu",
            "dis"
    };


    /**
     * Added to now in the created time of each new chat-list row, so rows inserted at the same
     * millisecond still differ. For example, two inserts at now=1000 get created 1000 and 1001.
     * The counter is never reset.
     */
    private static int insertSeq = 0;

    /**
     * A single aggregate column that getRecordCount reads at index 0. If the provider rejects this
     * query, getRecordCount falls back to counting rows.
     */
    private static final String[] countProjection =
            new String[]{"count(*) AS count"};

    /**
     * 0 means no expiry was recorded. The test is strict, so an expiry equal to the current server
     * time already counts as expired.
     */
    public static boolean isExpiryValid(long expiryUt) {
        return expiryUt != 0 && expiryUt > getServerTime();
    }

    /**
     * Checks the in-memory expiry first, then the stored preference. A valid preference value is
     * not copied back into vipExpireTime, so isVip and getVipExpire still report the in-memory
     * value.
     */
    public static boolean isVipUser(Context context) {
        if (isExpiryValid(vipExpireTime)) return true;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext()
        );
        return isExpiryValid(prefs.getLong("vipExpire", 0));
    }


    /**
     * Sends the prompt text as a plain ACTION_SEND with no chooser and no catch. If no app handles
     * the intent, startActivity throws ActivityNotFoundException to the caller.
     */
    public static void shareApp(Activity activity) {
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        final String message = activity.getString(R.string.promption_text_aha)
                + " https://rs.example/prompt?channel=webpage";
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setType("text/plain");
        activity.startActivity(shareIntent);
    }


    /**
     * Upserts a profile into UserProvider. If a row exists, it rewrites every column only when
     * something tracked has changed; if no row exists, it inserts a full row. The id lookup and
     * the query run before the try, so their exceptions reach the caller. Errors inside the try
     * are printed and dropped.
     */
    public static void saveUser(ContentResolver resolver, UserProfile vo) {
        final String hino = vo.userId;
        // The row key is the int hashCode of the user id. Two ids with equal hash codes address
        // the same row.
        final int idHash = hino.hashCode();
        final String selection = "_id=" + idHash;
        final Cursor cursor = resolver.query(UserProvider.CONTENT_URI,
                contactProjection,
                selection,
                null,
                "name ASC");

        final int gender = vo.gender;
        try {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Indices follow contactProjection. An empty imageFile never triggers an update by
                // itself, but a different non-empty one does. A stored last-seen of 0 always
                // forces a rewrite. A null stored name, city or status also counts as changed,
                // because equals(null) is false.
                if ((vo.imageFile.length() > 0 && !vo.imageFile.equals(cursor.getString(0)))
                        || cursor.getLong(3) == 0
                        || !vo.getDisplayName().equals(cursor.getString(2))
                        || !vo.getCity().equals(cursor.getString(8))
                        || !vo.getLanguage().equals(cursor.getString(5))
                ) {
                    final ContentValues values = new ContentValues();
                    values.put("_id", idHash);
                    values.put("gender", gender);

                    values.put("hino", hino);
                    values.put("name", vo.getDisplayName());
                    values.put("img", vo.imageFile);
                    values.put("status", vo.getLanguage());
                    values.put("ls", vo.getLastSeen());
                    values.put("nn", vo.noticeTime);
                    values.put("ut", vo.getFlags());
                    values.put("pt", vo.popularity);
                    values.put("c", vo.getCity());
                    // Writes the same column set as the insert below, including the unchanged _id,
                    // so the row always ends up matching the profile.
                    resolver.update(UserProvider.CONTENT_URI, values, "_id=" + idHash, null);
                }
                // Returns whether or not anything was written, so an existing row is never
                // inserted twice.
                return;
            }

            // Reached when the cursor is null or empty; the profile is then inserted as a new row.
            final ContentValues values = new ContentValues();
            values.put("_id", idHash);
            values.put("hino", hino);
            values.put("name", vo.getDisplayName());
            values.put("gender", gender);
            values.put("img", vo.imageFile);
            values.put("status", vo.getLanguage());
            values.put("ls", vo.getLastSeen());
            values.put("nn", vo.noticeTime);
            values.put("ut", vo.getFlags());
            values.put("pt", vo.popularity);
            values.put("c", vo.getCity());
            resolver.insert(UserProvider.CONTENT_URI, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * Inserts the same row layout as saveUser, but only when no row with this id hash exists. An
     * existing row is never updated. A null cursor is treated as absent, so an insert is
     * attempted.
     */
    public static void insertUserIfAbsent(ContentResolver resolver, UserProfile vo) {
        final String hino = vo.userId;
        final int idHash = hino.hashCode();
        final String selection = "_id=" + idHash;
        final Cursor cursor = resolver.query(UserProvider.CONTENT_URI,
                genderProjection,
                selection,
                null,
                "name ASC");

        try {
            if (cursor == null || cursor.getCount() == 0) {
                final ContentValues values = new ContentValues();
                values.put("_id", idHash);
                values.put("hino", hino);
                values.put("gender", vo.gender);
                values.put("name", vo.getDisplayName());

                values.put("img", vo.imageFile);
                values.put("status", vo.getLanguage());
                values.put("ls", vo.getLastSeen());
                values.put("nn", vo.noticeTime);
                values.put("ut", vo.getFlags());
                values.put("pt", vo.popularity);
                values.put("c", vo.getCity());
                resolver.insert(UserProvider.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Upserts the chat-list row of a conversation, keyed by the raw user id rather than its hash.
     * An existing row keeps its type and created time. A type of -1 only touches an existing row
     * and never creates one. This method has no catch, so provider and parsing errors reach the
     * caller after the cursor is closed.
     */
    public static void saveSessionRecord(Context context, UserProfile client, int type, long now) {
        final ContentResolver resolver = context.getContentResolver();
        final String id = client.userId;

        final Cursor cursor = resolver.query(ChatListProvider.CONTENT_URI, typeProjection,
                "_id=?", new String[]{id}, null);
        final ContentValues values;

        // The collator follows the device locale, so the "ns" sort value depends on that locale.
        Collator collator = Collator.getInstance(Locale.getDefault());
        try {

            if ((cursor != null) && (cursor.getCount() != 0)) {
                cursor.moveToFirst();
                values = new ContentValues();
                // With type -1 only the last-update time moves. Any other type also refreshes last
                // seen, resets dis to Integer.MAX_VALUE and recomputes the name sort value.
                if (type == -1) {
                    values.put("lu", now);
                } else {
                    values.put("lu", now);
                    values.put("ls", client.getLastSeen());
                    values.put("dis", Integer.MAX_VALUE);
                    values.put("ns", collationKeyToLong(collator.getCollationKey(client.resolveName(context)).toByteArray()));
                }

                final String[] where = new String[]{id};
                resolver.update(ChatListProvider.CONTENT_URI, values, "_id=?", where);
                return;
            }

            if (type == -1) return;

            values = new ContentValues();
            // Long.valueOf throws NumberFormatException for an id that is not all digits, and that
            // exception escapes this method.
            values.put("_id", Long.valueOf(id));
            values.put("type", type);
            values.put("created", (now + (insertSeq++)));
            values.put("lu", now);
            values.put("ls", client.getLastSeen());
            values.put("dis", Integer.MAX_VALUE);
            values.put("ns", collationKeyToLong(collator.getCollationKey(client.resolveName(context)).toByteArray()));
            resolver.insert(ChatListProvider.CONTENT_URI, values);

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Packs the first five bytes of a collation key into a long, most significant first, treating
     * each byte as unsigned. For example, bytes {0x01, 0xFF} give (1 << 8) + 255 = 511, and a byte
     * of -1 counts as 255. Five bytes use at most 40 bits, so the result is never negative.
     */
    private static long collationKeyToLong(byte[] bytes) {
        long num = 0;
        final int len = Math.min(bytes.length, 5);
        for (int i = 0; i < len; ++i) {
            int b = bytes[i];
            if (b < 0) b += 256;

            num = (num << 8) + b;
        }
        return num;
    }

    /**
     * Keeps one status row per conversation, keyed by the raw id, holding the state and created
     * time of its newest message. The two reserved ids are skipped entirely. Any exception,
     * including NumberFormatException from a non-numeric id on insert, is printed and dropped.
     */
    public static void saveMyselfStatus(ContentResolver resolver, String id, short status, long created) {
        if (TextUtils.equals(id, "chatgpt") ||
                TextUtils.equals(id, "chatgpt_history"))
            return;

        final Cursor cursor;
        cursor = resolver.query(StatusProvider.CONTENT_URI, createdProjection,
                "_id=?", new String[]{id},
                "created DESC");
        try {
            if (cursor == null || cursor.getCount() == 0) {
                final ContentValues values = new ContentValues();
                values.put("_id", Long.valueOf(id));
                values.put("myself", status);
                values.put("created", created);
                resolver.insert(StatusProvider.CONTENT_URI, values);
                return;
            }

            // The cursor is sorted by created, newest first, so index 0 of the first row is the
            // latest stored time.
            cursor.moveToFirst();
            long ref = cursor.getLong(0);
            // An older message never overwrites a newer status. An equal created time does
            // overwrite, so re-saving the same message updates its state.
            if (ref > created) {
                return;
            }

            final ContentValues values = new ContentValues();
            values.put("myself", status);
            values.put("created", created);
            resolver.update(StatusProvider.CONTENT_URI, values, "_id=?", new String[]{id});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * A null uid clears every chat-list row. Otherwise the uid is joined unquoted into the
     * selection, so it must be a bare number to match the numeric _id.
     */
    public static void deleteRecord(Context context, String uid) {
        final ContentResolver resolver = context.getContentResolver();
        if (uid == null) {
            resolver.delete(ChatListProvider.CONTENT_URI, null, null);
        } else {
            resolver.delete(ChatListProvider.CONTENT_URI, "_id=" + uid, null);
        }
    }

    /**
     * Rebuilds a profile from the row at id.hashCode(), reading columns by contactProjection
     * index. It returns null when the cursor is null or empty, or when reading throws. The image
     * file is set only when the stored value is non-null, so the profile keeps its own default
     * otherwise.
     */
    public static UserProfile loadUser(ContentResolver resolver, String id) {
        final Uri uniUri = UserProvider.CONTENT_URI;
        final String selection = "_id=" + id.hashCode();
        final Cursor cursor = resolver.query(
                uniUri,
                contactProjection,
                selection,
                null,
                "name ASC"
        );

        try {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                final UserProfile vo = new UserProfile(id,
                        cursor.getString(2),  //name
                        cursor.getInt(1));  //gender

                String imgFile = cursor.getString(0);
                if (imgFile != null) {
                    vo.setImageFile(imgFile);
                }

                vo.setLanguage(cursor.getString(5)); //status
                vo.setCity(cursor.getString(8)); // city
                vo.setFlags(cursor.getLong(4)); // uflags
                vo.noticeTime = cursor.getLong(6); // noticeTime
                vo.popularity = cursor.getLong(7); // popularity
                vo.setLastSeen(cursor.getLong(3)); // last seen
                cursor.close();

                return vo;

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Updates memory at once. apply() writes the preference asynchronously, and isVipUser reads it
     * back after a restart.
     */
    public static void setVipExpire(Context context, long expireUT) {
        vipExpireTime = expireUT;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext()
        );
        prefs.edit().putLong("vipExpire", expireUT).apply();
    }


    /**
     * Title and message are both the please_wait string. Errors such as a finishing activity are
     * printed, and progressDialog then keeps its earlier value.
     */
    public static void showProgress(Activity activity) {
        try {
            progressDialog = ProgressDialog.show(activity,
                    activity.getString(R.string.please_wait),
                    activity.getString(R.string.please_wait));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the same effect as dismissProgress. Setting the field to null lets a later call do
     * nothing instead of dismissing twice.
     */
    public static void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes any current dialog first, ignoring errors from a window that is already gone. The new
     * dialog can be cancelled with back but not by touching outside it, and cancelListener is told
     * when that happens.
     */
    public static void showProgressWithListener(Activity activity, int title,
                                                DialogInterface.OnCancelListener cancelListener) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        try {
            progressDialog = ProgressDialog.show(activity,
                    activity.getString(title),
                    activity.getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(cancelListener);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the picked or captured image, downsamples it toward 840x840, applies the stored
     * rotation, and saves it as a quality-100 JPEG named avatar.jpg. It then starts
     * CropImageActivity for result 993 with that file path. Any failure along the way is printed,
     * and the crop activity is not started.
     */
    public static void processAvatarImage(Activity activity, Intent data) {
        final Intent comeIntent = new Intent(activity, CropImageActivity.class);
        try {
            // Recovers the camera URI saved by pickAvatar when the field is empty.
            if (avatarUri == null) {
                final SharedPreferences prefs = activity.getSharedPreferences(
                        "rxs", Context.MODE_PRIVATE
                );
                final String prefAvatar = prefs.getString("avatar", null);
                avatarUri = prefAvatar == null ? null : Uri.parse(prefAvatar);
            }

            if (data != null) {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    // Frees the previous avatar bitmap before decoding a new one, so two large
                    // bitmaps are not held at once.
                    if (avatarBitmap != null) {
                        try {
                            avatarBitmap.recycle();
                            avatarBitmap = null;
                        } catch (Exception ignored) {
                        }
                    }
                    Uri selectedImageUri = data.getData();
                    // A camera result often carries no data URI, so the camera output URI saved
                    // earlier is used instead.
                    if (selectedImageUri == null) selectedImageUri = avatarUri;
                    if (selectedImageUri != null) {
                        final ContentResolver resolver = activity.getContentResolver();
                        if (avatarBitmap != null) {
                            try {
                                avatarBitmap.recycle();
                                avatarBitmap = null;
                            } catch (Exception ignored) {
                            }
                        }
                        // Two-pass decode. The bounds pass fills outWidth and outHeight without
                        // allocating pixels. calculateInSampleSize then picks the divisor, and the
                        // second pass decodes the reduced image.
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        decodeUri(resolver, selectedImageUri, options);
                        final int newImageSize = 840;
                        final int scale = AppUtils.calculateInSampleSize(options, newImageSize, newImageSize);

                        options.inJustDecodeBounds = false;
                        options.inSampleSize = scale;
                        avatarBitmap = decodeUri(resolver, selectedImageUri, options);
                        final int rotation = AppUtils.getImageRotation(activity, selectedImageUri);
                        // Only a positive rotation triggers the rotated copy. The source is
                        // recycled right after, because createBitmap has produced a new bitmap.
                        if (rotation > 0) {
                            final Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            Bitmap rotatedBitmap = Bitmap.createBitmap(avatarBitmap, 0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight(), matrix, true);
                            avatarBitmap.recycle();
                            avatarBitmap = rotatedBitmap;
                        }
                    }
                } else {
                    // Handles results with no extras, from the same URI choice; this path does not
                    // request RGB_565.
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri == null) selectedImageUri = avatarUri;

                    final ContentResolver resolver = activity.getContentResolver();
                    if (avatarBitmap != null) {
                        try {
                            avatarBitmap.recycle();
                            avatarBitmap = null;
                        } catch (Exception ignored) {
                        }
                    }
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    decodeUri(resolver, selectedImageUri, options);
                    final int newImageSize = 840;
                    final int scale = AppUtils.calculateInSampleSize(options, newImageSize, newImageSize);

                    options.inJustDecodeBounds = false;
                    options.inSampleSize = scale;
                    avatarBitmap = decodeUri(resolver, selectedImageUri, options);
                    final int rotation = AppUtils.getImageRotation(activity, selectedImageUri);
                    if (rotation > 0) {
                        final Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(avatarBitmap, 0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight(), matrix, true);
                        avatarBitmap.recycle();
                        avatarBitmap = rotatedBitmap;
                    }
                }
            }
            // Last fallback when there was no result intent or decoding gave nothing: decode
            // straight from the saved camera URI.
            if (avatarBitmap == null) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                decodeUri(activity.getContentResolver(), avatarUri, options);
                final int newImageSize = 840;
                final int scale = AppUtils.calculateInSampleSize(options, newImageSize, newImageSize);

                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                avatarBitmap = decodeUri(activity.getContentResolver(), avatarUri, options);
                final int rotation = AppUtils.getImageRotation(activity, avatarUri);
                if (rotation > 0) {
                    final Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(avatarBitmap, 0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight(), matrix, true);
                    avatarBitmap.recycle();
                    avatarBitmap = rotatedBitmap;
                }
            }

            // The app-specific external files directory is overwritten on every run, so only the
            // latest avatar is kept.
            final File avatarFile = new File(activity.getExternalFilesDir(null), "avatar.jpg");
            try (final OutputStream os = new BufferedOutputStream(new FileOutputStream(avatarFile))) {
                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            }
            comeIntent.putExtra("image-path", Uri.fromFile(avatarFile).getPath());
            comeIntent.putExtra("scale", true);
            // Forwards the int extra from the result so the crop activity receives it unchanged.
            if (data != null && data.hasExtra("live.aha.dt7")) {
                comeIntent.putExtra("live.aha.dt7", data.getIntExtra("live.aha.dt7", 0));
            }
            // The crop activity reads the file, so the in-memory bitmap is no longer needed and is
            // freed before leaving.
            if (avatarBitmap != null) {
                avatarBitmap.recycle();
                avatarBitmap = null;
            }
            activity.startActivityForResult(comeIntent, 993);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * try-with-resources closes the stream even when decoding throws. decodeStream returns null in
     * the bounds-only pass and for data it cannot decode.
     */
    private static Bitmap decodeUri(ContentResolver resolver, Uri uri,
                                    BitmapFactory.Options options) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * The view is made invisible right away on the calling thread. The loaded push_up_in
     * animation, the view and the count 3 are then handed to MultiTaskRunnable on the shared
     * executor.
     */
    public static void animateView(Activity activity, View view) {
        final Runnable runnable;
        Animation am = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
        view.setVisibility(View.INVISIBLE);
        runnable = new MultiTaskRunnable(activity, view, am, 3);

        executor.execute(runnable);
    }


    /**
     * The camera path first requests the CAMERA permission quietly under code 105 and opens the
     * front camera only when it is granted. The returned URI is stored in the field and in the
     * "rxs" preferences so processAvatarImage can find it later. The gallery path opens an image
     * chooser whose result arrives with code 991.
     */
    public static void pickAvatar(Activity activity, boolean camera, final PermissionHelper permissionHelper) {

        if (camera) {
            permissionHelper.requestPermissionQuietly(Manifest.permission.CAMERA,
                    105,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onResult(int requestCode, int permResult) {
                            // A denied permission does nothing here; PermissionHelper receives the
                            // settings message from getDeniedMessage below.
                            if (permResult == PackageManager.PERMISSION_GRANTED) {
                                setAvatarUri(launchCamera(activity, "avatar.jpg", true));
                                if (getAvatarUri() != null) {
                                    final Uri uri = getAvatarUri();
                                    activity.getSharedPreferences(
                                            "rxs", Context.MODE_PRIVATE)
                                            .edit()
                                            .putString("avatar", uri.toString())
                                            .apply();
                                }
                            }
                        }

                        @Override
                        public String getRationaleMessage(int requestCode) {
                            // An empty rationale message is returned.
                            return "";
                        }

                        @Override
                        public String getDeniedMessage(int requestCode) {
                            return activity.getString(R.string.permission_camera_set_in_settings);
                        }
                    });

        } else {
            final Intent galleryIntent = new Intent(
                    Intent.ACTION_PICK,
                    null
            );
            galleryIntent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "vnd.android.cursor.dir/image"
            );
            galleryIntent.setType("image/*");
            activity.startActivityForResult(
                    Intent.createChooser(
                            galleryIntent,
                            activity.getString(R.string.upload_avatar)
                    ),
                    991
            );
        }
    }

    /**
     * Asks for a capture into a share URI from AppUtils. It returns that URI once an activity was
     * started, and null otherwise. The front path sends result code 992; the other path grants
     * read and write access to the URI and uses 1231. A missing URI, no capable camera app or a
     * launch failure each show the same not-supported toast.
     */
    static Uri launchCamera(Activity activity, String fileName, boolean front) {
        Uri fileUri = null;
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = AppUtils.getShareUri(activity, fileName);
        Objects.toString(fileUri);
        // queryIntentActivities returns an empty list when no camera app can take the capture
        // intent, and that case ends here.
        if (fileUri == null
                || activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() <= 0) {
            AppUtils.showLongToast(activity, R.string.error_feature_not_supported);
            return null;
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        try {
            if (front) {
                // Each of these extras asks for the front camera under a different key. A camera
                // app reads the ones it knows and ignores the rest.
                intent
                        .putExtra("android.intent.extras.CAMERA_FACING", 1);
                intent
                        .putExtra("android.intent.extras.LENS_FACING_FRONT", 1);

                intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                intent.putExtra("camerasensortype", 2);

                intent.putExtra("return-data", true);
                activity.startActivityForResult(intent, 992);
            } else {

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, 1231);
            }
            return fileUri;

        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.showLongToast(activity, R.string.error_feature_not_supported);
        return null;
    }

    /**
     * Opens an image chooser under result code 1231, the same code launchCamera's rear-camera path
     * uses. Before that it clears AppUtils.pendingPhotoUri.
     */
    public static void pickPicture(Activity activity) {
        final Intent galleryIntent = new Intent(
                Intent.ACTION_PICK,
                null
        );
        galleryIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "vnd.android.cursor.dir/image"
        );
        galleryIntent.setType("image/*");
        AppUtils.pendingPhotoUri = null;
        activity.startActivityForResult(
                Intent.createChooser(
                        galleryIntent,
                        activity.getString(R.string.type_pic)
                ),
                1231
        );
    }

    /**
     * Starts the activity returned by the application's getLoginActivityClass, passing the peer
     * id, initial message, intention, album flag, optional avatar URI and raw JSON as extras. The
     * application context must be a TrackingInstant, or the cast throws ClassCastException.
     */
    public static void startChat(Context context, UserProfile2 value,
                                 String initMsg, boolean requestAlbum, int intention,
                                 Uri avatarUri) {
        final UserProfile clientInfo = value.getSource();
        final Class<?> clazz = ((TrackingInstant) context.getApplicationContext()).getLoginActivityClass();
        final Intent intent = new Intent(context, clazz);
        intent.putExtra("live.aha.dt", clientInfo.userId);
        intent.putExtra("live.aha.dt3", initMsg);
        intent.putExtra("live.aha.dt5", intention);
        intent.putExtra("live.aha.dt6", requestAlbum);
        if (avatarUri != null)
            intent.putExtra("live.aha.dt7", avatarUri.toString());
        // NEW_TASK is required by startActivity when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // An existing cached profile is kept and not replaced by this one.
        if (!TrackingInstant.userCache.containsKey(clientInfo.userId)) {
            TrackingInstant.userCache.put(clientInfo.userId, clientInfo);
        }

        intent.putExtra("live.aha.dt8", value.rawJson);

        context.startActivity(intent);
    }

    /**
     * Identifies one message by conversation hash and created time, and sets both its state (5)
     * and its tm text. updateContent uses the same key but leaves the state as it is.
     */
    public static void updateMessageTime(final long time, ContentResolver resolver, String hino, String tm) {
        ContentValues values = new ContentValues();
        values.put("myself", (short) 5);
        values.put("tm", tm);
        resolver.update(ChatProvider2.CONTENT_URI, values,
                "title=" + hino.hashCode() + " AND created=" + time, null);
    }


    /**
     * Stores the translation of one message (conversation hino, id created) in its "tm" column,
     * which the chat list shows with the original. The message's state is left as it is.
     */
    public static void updateContent(long created, ContentResolver resolver, String hino, String translated) {
        final ContentValues values = new ContentValues();
        values.put("tm", translated);
        // Passes the hash and time as selection arguments instead of joining them into the string
        // as the neighbouring methods do.
        resolver.update(ChatProvider2.CONTENT_URI, values, "title=? AND created=?",
                new String[]{String.valueOf(hino.hashCode()), String.valueOf(created)});
    }

    /**
     * Marks a name with the VIP badge while the given VIP expiry lies ahead; see setVipIcon.
     */
    public static void decorateName(Context context, long vipExpiry, TextView nameView, boolean pro) {
        // Any expiry of 0 or in the past leaves nameView unchanged, because setVipIcon does
        // nothing when vip is false.
        setVipIcon(context, isExpiryValid(vipExpiry), nameView, pro);
    }

    /**
     * Makes hino the signed-in account: the providers move to its tables. A null hino (sign-out)
     * drops what is held in memory for the account that was signed in: points, VIP expiry, the
     * avatar and the last sync time.
     */
    public static void setAccount(Context context, String hino) {
        // Any non-empty hino returns here without clearing the fields below. An empty string is
        // treated like null.
        if (hino != null && hino.length() > 0) {
            TrackingInstant.switchAccount(context, hino);
            return;
        }
        badgeCount = 0;
        vipExpireTime = 0;
        lastTime = 0;
        avatarBitmap = null;
        avatarUri = null;
    }

    /**
     * created is the key of the message to change, not a new time. Only the state column is
     * written.
     */
    public static void updateMyselfStatus(ContentResolver resolver, String hino, short status, long created) {
        ContentValues values = new ContentValues();
        values.put("myself", status);
        resolver.update(ChatProvider2.CONTENT_URI, values,
                "title=" + hino.hashCode() + " AND created=" + created, null);
    }


    /**
     * Raises every message in the conversation whose state is 0 or 1 to 2 and leaves higher states
     * alone. For example, states 0, 1, 2, 5 become 2, 2, 2, 5.
     */
    public static void markReplied(ContentResolver resolver, int hinoHash) {
        ContentValues values = new ContentValues();
        values.put("myself", (short) 2);
        resolver.update(ChatProvider2.CONTENT_URI, values,
                "title=" + hinoHash + " AND myself<2", null);
    }

    /**
     * Moves only state 0 to 1 in the conversation, so messages already at 1 or above keep their
     * state.
     */
    public static void markRead(ContentResolver resolver, int hinoHash) {
        ContentValues values = new ContentValues();
        values.put("myself", (short) 1);
        resolver.update(ChatProvider2.CONTENT_URI, values,
                "title=" + hinoHash + " AND myself=0", null);
    }


    /**
     * Only the message at this time whose state is 4 or 5 becomes 6. A message in any other state,
     * or a missing one, is left unchanged.
     */
    public static void markRecalled(ContentResolver resolver, String uid, final long time) {
        ContentValues values = new ContentValues();
        values.put("myself", (short) 6);
        resolver.update(ChatProvider2.CONTENT_URI, values,
                "title=" + uid.hashCode() +
                        " AND created=" + time +
                        " AND myself>3 AND myself<6",
                null);
    }

    /**
     * A null view is ignored, so callers can pass a view that is not inflated yet.
     */
    public static void showBadgeCount(TextView bageView) {
        if (bageView == null) return;
        bageView.setText(String.valueOf(badgeCount));
    }


    static Uri getAvatarUri() {
        return avatarUri;
    }

    static void setAvatarUri(Uri avatarUri) {
        ChatDataHelper.avatarUri = avatarUri;
    }


    // Writes or updates a "c://type/0|1[/extra]" note in the chat table, depending on the type.
    public static Uri saveNoteRecord(ContentResolver resolver, String hino, boolean outgoing, int type,
                                   Comparable key, Integer extra) {
        // The key must be a Long for type 1, type 3 and a non-Uri type 6, and a Uri of the row to
        // change for types 2, 4 and 5–8. A key of the wrong class, or a null extra for types 2 and
        // 4, throws inside the try and ends with null. Only the insert paths return a URI.
        Cursor cursor = null;
        try {
            final int titleId = hino.hashCode();
            final String note = "c://" + type + "/" + (outgoing ? "0" : "1");
            if (type == 3 || (type == 6 && !(key instanceof Uri))) {
                final Long created = (Long) key;
                final long createdValue = created;
                cursor = resolver.query(ChatProvider2.CONTENT_URI, noteProjection,
                        "title=" + titleId + " AND created=" + createdValue, null, "_id ASC");
                // A note already stored at this created time makes the call return null without
                // inserting.
                if (cursor != null && cursor.getCount() != 0) {
                    return null;
                }
                final ContentValues values = new ContentValues();
                values.put("title", titleId);
                values.put("note", note);
                values.put("myself", (short) 2);
                values.put("created", created);
                final Uri inserted = resolver.insert(ChatProvider2.CONTENT_URI, values);
                saveMyselfStatus(resolver, hino, (short) 2, createdValue);
                return inserted;
            }
            // Type 1 inserts with state 6 and no duplicate check, yet records state 2 in the
            // status table.
            if (type == 1) {
                final Long created = (Long) key;
                final long createdValue = created;
                final ContentValues values = new ContentValues();
                values.put("title", titleId);
                values.put("note", note);
                values.put("myself", (short) 6);
                values.put("created", created);
                final Uri inserted = resolver.insert(ChatProvider2.CONTENT_URI, values);
                saveMyselfStatus(resolver, hino, (short) 2, createdValue);
                return inserted;
            }
            if (type == 2 || type == 4) {
                final Uri uri = (Uri) key;
                final int extraValue = extra;
                // The row at the given URI is rewritten in place; its created time and state stay
                // unchanged.
                cursor = resolver.query(uri, noteProjection, null, null, null);
                cursor.moveToFirst();
                final ContentValues values = new ContentValues();
                values.put("note", note + "/" + extraValue);
                resolver.update(uri, values, null, null);
                return null;
            }
            if (type == 5 || type == 6 || type == 7 || type == 8) {
                final Uri uri = (Uri) key;
                cursor = resolver.query(uri, noteProjection, null, null, null);
                cursor.moveToFirst();
                final ContentValues values = new ContentValues();
                values.put("note", note);
                resolver.update(uri, values, null, null);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }


    /**
     * Copies an ItemSnapshot into SnapshotProvider, mapping its fields onto columns: userKey to
     * hino, label to name, detail to title, source to img, kind to gender, priority to dur and
     * attempts to type. Both flags start false. There is no duplicate check; hasContact later
     * finds these rows by hino.
     */
    public static void insertMessage(ContentResolver resolver, ItemSnapshot content) {
        final ContentValues values = new ContentValues();
        values.put("hino", content.userKey);
        values.put("name", content.label);
        values.put("created", content.createdAt);
        values.put("title", content.detail);
        final Boolean no = Boolean.FALSE;
        values.put("l", no);
        values.put("img", content.source);
        values.put("gender", content.kind);
        values.put("r", no);
        values.put("dur", content.priority);
        values.put("type", content.attempts);
        resolver.insert(SnapshotProvider.CONTENT_URI, values);
    }


    /**
     * Inserts a message with state reply unless the conversation already has one at msgid, and
     * returns true only when it inserted. The status row is then updated to match. Errors from the
     * query or insert reach the caller, because there is only a finally.
     */
    public static boolean insertMessageIfAbsent(long msgid, ContentResolver resolver,
                                                String hino, String msg, short reply) {
        final int titleId = hino.hashCode();
        final Uri uri = ChatProvider2.CONTENT_URI;
        final String selection = "title=" + titleId;
        Cursor cursor = resolver.query(
                uri, noteProjection, selection + " AND created=" + msgid,
                null, "_id ASC"
        );
        try {
            if (cursor != null && cursor.getCount() != 0) {
                return false;
            }
            final ContentValues values = new ContentValues();
            values.put("title", titleId);
            values.put("note", msg);
            values.put("myself", reply);
            values.put("created", msgid);
            resolver.insert(uri, values);
            ChatDataHelper.saveMyselfStatus(resolver, hino, reply, msgid);
            return true;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * Works like insertMessageIfAbsent with state fixed at 0, and also stores time in the tm
     * column of the new row.
     */
    public static boolean insertTaggedMessageIfAbsent(ContentResolver resolver, String hino, String msg, long msgid, String time) {
        final int titleId = hino.hashCode();
        final Uri uri = ChatProvider2.CONTENT_URI;
        final String selection = "title=" + titleId;
        Cursor cursor = resolver.query(
                uri, noteProjection, selection + " AND created=" + msgid,
                null, "_id ASC"
        );
        try {
            if (cursor != null && cursor.getCount() != 0) {
                return false;
            }

            final ContentValues values = new ContentValues();
            values.put("title", titleId);
            values.put("note", msg);
            values.put("myself", (short) 0);
            values.put("created", msgid);
            values.put("tm", time);
            resolver.insert(uri, values);
            ChatDataHelper.saveMyselfStatus(resolver, hino, (short) 0, msgid);
            return true;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The selection is built by joining the conversation hash and message time, the same key the
     * insert methods use.
     */
    public static void deleteMessage(ContentResolver resolver,
                                     String conversationId, long messageId) {
        final Uri deleteUrl;
        deleteUrl = ChatProvider2.CONTENT_URI;
        final String selection = "title=" + conversationId.hashCode() +
                " AND created=" + messageId;
        resolver.delete(deleteUrl, selection, null);
    }

    /**
     * A null userId clears all messages and all status rows. Otherwise, messages are matched by
     * the id hash and the status row by the raw id, because the two tables key conversations
     * differently.
     */
    public static void deleteMessages(Context context, String userId) {
        final ContentResolver resolver = context.getContentResolver();
        if (userId == null) {
            resolver.delete(ChatProvider2.CONTENT_URI, null, null);
            resolver.delete(StatusProvider.CONTENT_URI, null, null);
        } else {
            resolver.delete(ChatProvider2.CONTENT_URI, "title=" + userId.hashCode(), null);
            resolver.delete(StatusProvider.CONTENT_URI, "_id=?", new String[]{userId});
        }
    }

    @SuppressLint("NewApi")
    public static void copyToClipboard(Activity activity, CharSequence text) {
        // The clip label is "Copy". A toast confirms the copy once the primary clip has been set.
        final ClipboardManager clipman = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Copy", text);
        clipman.setPrimaryClip(clipData);
        AppUtils.showShortToast(activity, R.string.text_copied);
    }

    public static void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when vip is false, so a badge set earlier stays on the view. pro replaces all
     * four compound drawables with the badge at its intrinsic size on the left. Otherwise the
     * current start drawable is kept and the badge goes at the end, 20dp wide with height scaled
     * as h*20/w. For example, a 60x30 bitmap gives 10 before dpToPx, and the integer division
     * truncates first.
     */
    public static void setVipIcon(Context context, boolean vip, TextView nameView, boolean pro) {
        if (vip) {
            if (pro) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_sign2x, 0, 0, 0);
            } else {
                final Drawable[] drawables = nameView.getCompoundDrawablesRelative();
                BitmapDrawable bd = new BitmapDrawable(context.getResources(),
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.vip_sign2x));
                int w = bd.getBitmap().getWidth();
                int h = bd.getBitmap().getHeight();
                bd.setBounds(0, 0, AppUtils.dpToPx(context, 20), AppUtils.dpToPx(context, ((h * 20) / w)));
                nameView.setCompoundDrawablesRelative((drawables == null ? null : drawables[0]),
                        null,
                        bd,
                        null);
            }
        }
    }

    /**
     * Counts chat-list rows with a count(*) query. If that query throws, the catch counts the rows
     * of a plain query instead. A null cursor gives 0, and an error in the fallback query reaches
     * the caller.
     */
    public static int getRecordCount(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ChatListProvider.CONTENT_URI,
                    countProjection,
                    null,
                    null,
                    null
            );
            if (cursor != null) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            cursor = context.getContentResolver().query(
                    ChatListProvider.CONTENT_URI,
                    typeProjection,
                    null,
                    null,
                    null
            );
            if (cursor != null)
                return cursor.getCount();
            return 0;

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Reads the "d" array from the JSON in hobbies. For example, {"d":[3,5]} gives {3, 5}. A null
     * profile, empty hobbies, a missing or empty array, or any parse error gives null. The result
     * is assigned only after every element parses, so a bad element never yields a partial array.
     */
    public static int[] parseIntArray(UserProfile2 um) {
        int[] a = null;
        try {
            if (um == null) return a;
            if (TextUtils.isEmpty(um.hobbies)) return a;
            JSONObject obj = new JSONObject(um.hobbies);
            JSONArray ar = obj.optJSONArray("d");
            if (ar == null || ar.length() <= 0) return a;
            int i = 0;
            final int[] parsed = new int[ar.length()];
            while (i < ar.length()) {
                parsed[i] = ar.getInt(i);
                i++;
            }
            a = parsed;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return a;
    }

    /**
     * Local milliseconds corrected by the server offset. For example, local 10000 with sTSOffset
     * 2000 gives 8000.
     */
    public static long getServerTime() {
        return System.currentTimeMillis() - BaseRequest.sTSOffset;

    }

    /**
     * Counts messages in state 0 across all conversations. A null or empty cursor, or an error,
     * gives 0.
     */
    public static int countUnread(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(ChatProvider2.CONTENT_URI, titleProjection, "myself=0",
                    null, "_id ASC");
            if (cursor != null && cursor.getCount() != 0) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return 0;
    }

    public static void bulkInsertNotes(ContentResolver resolver, String hino, List notes, long idLow) {
        final int titleId = hino.hashCode();
        final ContentValues[] values = new ContentValues[notes.size()];

        for (int i = 0; i < values.length; ++i) {
            final ContentValues v = new ContentValues();
            v.put("title", titleId);
            v.put("note", "o://" + (String) notes.get(i));
            v.put("myself", (short) 0);
            v.put("created", i + idLow);
            values[i] = v;
        }
        resolver.bulkInsert(ChatProvider2.CONTENT_URI, values);
        saveMyselfStatus(resolver, hino, (short) 0, values.length - 1 + idLow);
    }

    /**
     * Returns only the in-memory value: 0 before setVipExpire or after sign-out, even if a stored
     * preference holds a later expiry.
     */
    public static long getVipExpire() {
        return vipExpireTime;
    }

    public static String getVipExpireDate() {
        return AppUtils.formatDate(vipExpireTime);
    }

    /**
     * The activity finishes only when the store intent started. If no app can open it, the
     * exception is dropped and the activity stays open.
     */
    public static void openMarket(Activity activity) {
        try {
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=live.aha.n"));
            activity.startActivity(marketIntent);
            activity.finish();
        } catch (ActivityNotFoundException e) {
        }
    }


    /**
     * Returns true when one of the two known codes was turned into a toast, and false otherwise,
     * leaving every other code to the caller.
     */
    public static boolean handleError(final Activity activity, int reason) {
        if (reason == 103) {
            AppUtils.showLongToast(activity, R.string.error_not_connected);
            return true;

        } else if (reason == 19235) {
            AppUtils.showLongToast(activity, R.string.error_network_not_available);
            return true;
        }
        return false;
    }


    public static boolean hasRecord(Context context, String id) {
        // Chat-list ids are numeric, as saveSessionRecord inserts them through Long.valueOf, so
        // any id that is not all digits is answered false without a query.
        if (!AppUtils.isAllDigits(id)) return false;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ChatListProvider.CONTENT_URI,
                    typeProjection,
                    "_id=?",
                    new String[]{id},
                    null
            );

            if (cursor != null) {
                return cursor.getCount() != 0;
            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when at least one snapshot row has this hino. A null cursor, an empty
     * result or an exception gives false.
     */
    public static boolean hasContact(ContentResolver resolver, String hino) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(SnapshotProvider.CONTENT_URI, null,
                    "hino=?", new String[]{hino},
                    "_id ASC");
            if (cursor == null || cursor.getCount() == 0)
                return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            // getApplicationInfo throws NameNotFoundException when no package with this name is
            // visible, which becomes false.
            pm.getApplicationInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Checks only the in-memory expiry. isVipUser also falls back to the stored preference.
     */
    public static boolean isVip() {
        return isExpiryValid(vipExpireTime);
    }
}
