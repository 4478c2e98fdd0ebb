package app.chat;

import app.util.AppUtils;

import com.velbetro.sayhi.ChatDataHelper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import live.aha.ui.R;

public final class ChatMessageUtils {


    /**
     * Uses server time, falling back to the device clock when that is 0 or throws, and formats it
     * in the default time zone. For example, a time in March 2024 gives "hi-sp2403_" + hiNo + "_"
     * + time + "-jpg".
     */
    public static String buildPhotoFileName(Activity activity) {
        long time;
        try {

            time = ChatDataHelper.getServerTime();
            if (time == 0) {
                time = System.currentTimeMillis();
            }
        } catch (Exception ex) {
            time = System.currentTimeMillis();
        }

        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH) + 1;

        final StringBuilder sb = new StringBuilder();

        sb.append(year - 2000);
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        String monthYear = "hi-sp" + sb.toString();
        return monthYear + "_" + UserPrefs.getHiNo(activity) + "_" + time + "-jpg";
    }

    public static String toThumbName(final String fileName) {
        return fileName + "_s";
    }

    /**
     * Reads the 4 bits at positions 41 to 44, so the result is always 0 to 15; for example, v = 5L
     * << 41 gives 5.
     */
    public static int getMessageTypeBits(long v) {
        return (int) ((v >> 41) & 15);
    }

    public static String toCloudIconUrl(String urlOrigin) {
        try {
            int cloudfrontIndex = urlOrigin.indexOf("moca-icon");
            // Skips the marker plus the one separator character after it, so ".../moca-icon/a.jpg"
            // keeps "a.jpg" behind the fixed quality-filter prefix.
            if (cloudfrontIndex != -1) {
                cloudfrontIndex += "moca-icon".length() + 1;
                return "https://images.example/filters:quality(50)/" + urlOrigin.substring(cloudfrontIndex);
            } else {
                int offset = urlOrigin.indexOf("hi-icon");
                if (offset != -1) {
                    String url = CdnConfig.cloudfrontHostL;

                    offset += 8;// "hi-icon/".length();

                    return url + urlOrigin.substring(offset);

                } else {
                    return urlOrigin;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A null urlOrigin throws inside the try and is returned as null.
        return urlOrigin;
    }

    public static int getTypeLabelRes(String message) {
        if (message.startsWith("g://")) {
            return R.string.type_gift;
        } else if (message.startsWith("p://")) {
            return R.string.type_pic;

        } else if (message.startsWith("G://")||message.startsWith("T://")) {
            return R.string.gif;

        } else if (message.startsWith("w://")) {
            return R.string.plugin_animation;

        } else if (message.startsWith("W://STAMP")) {
            return R.string.plugin_animation;

        } else if (message.startsWith("t://")) {
            return R.string.category_notification;

        } else if (message.startsWith("c://")) {
            final String[] reps = stripPrefix(message).split("/");
            if (reps.length > 1) {
                if (reps[1].equals("0")) {
                    return R.string.call_video;
                } else {
                    return R.string.call_audio;
                }
            }
        }
        return R.string.type_chat;
    }

    public static void bindCallStatus(Context cxt, TextView tvMessage, String message, boolean callIcon) {
        // c://{status}/{type}/{duration}, type "0" is a video call
        String[] reps = stripPrefix(message).split("/");
        // A non-numeric status, or a missing duration field for statuses 2 and 4, throws out of
        // this method uncaught.
        final int call_status = Integer.parseInt(reps[0]);
        // With no type field the call is shown as video.
        boolean videoCall = reps.length > 1 ? reps[1].equals("0") : true;
        boolean isFailed = true;
        String s = "";
        switch (call_status) {

            case 1:
                isFailed = false;
                s = cxt.getString(R.string.call_calling);
                break;
            case 2:
                isFailed = false;
                s = cxt.getString(videoCall ? R.string.call_video : R.string.call_audio) + " " + AppUtils.formatDuration(Integer.parseInt(reps[2]));
                break;
            case 3:
                isFailed = false;
                s = cxt.getString(R.string.call_calling);
                break;
            case 4:
                isFailed = false;
                s = cxt.getString(videoCall ? R.string.call_video : R.string.call_audio) + " " + AppUtils.formatDuration(Integer.parseInt(reps[2]));
                break;
            case 5:
                s = cxt.getString(R.string.call_missed);
                break;
            case 6:
                s = cxt.getString(R.string.call_missed);
                break;
            case 7:
                s = cxt.getString(R.string.call_declined);
                break;
            case 8:
                s = cxt.getString(R.string.call_canceled);
                break;
            default:
                isFailed = false;
                break;
        }
        tvMessage.setText(s);

        // Icon and background change only when callIcon is set; otherwise the view keeps whatever
        // drawables it already had.
        if (callIcon) {
            tvMessage.setCompoundDrawablesRelativeWithIntrinsicBounds(videoCall ? R.drawable.img_video : R.drawable.icon_audio, 0, 0, 0);
            tvMessage.setBackgroundResource(isFailed ? R.drawable.chat_bubble_call_fail : R.drawable.chat_bubble_call_through);
        }
    }

    public static String[] parseCallParts(String text) {
        //c://{callStatus}/{call type}/{rest}
        String[] repeatedString = new String[]{"", "", ""};
        try {

            text = stripPrefix(text);

            //left most slash
            int firstSlash = text.indexOf("/");

            repeatedString[0] = text.substring(0, firstSlash);
            text = text.substring(firstSlash + 1);
            firstSlash = text.indexOf("/");
            repeatedString[1] = text.substring(0, firstSlash);
            repeatedString[2] = text.substring(firstSlash + 1);

        } catch (Exception ex) {
            ex.printStackTrace();
            return repeatedString;
        }
        return repeatedString;
    }

    public static String getSystemMessageText(Context cxt, String textMsg) {
        try {
            final String msg = stripPrefix(textMsg);
            // Bodies "37" and "38" map to the subscription on-hold and recovered strings; any
            // other body comes back without its prefix.
            if (msg.equals(String.valueOf(37))) {
                return cxt.getString(R.string.system_msg_subscription_on_hold);
            } else if (msg.equals(String.valueOf(38))) {
                return cxt.getString(R.string.system_msg_subscription_recovered);
            }
            return msg;

        } catch (Exception ex) {
            ex.printStackTrace();
            return textMsg;
        }
    }

    public static String stripPrefix(String text) {
        try {
            return text.substring(4);
        } catch (Exception ignored) {
        }
        return text;
    }

    public static int parseMessageType(String text) {

        if (text.length() > 3 && text.charAt(1) == ':') {
            // ://
            if (text.startsWith("g://")) {
                return 1;

            } else if (text.startsWith("p://")) {
                return 3;

            } else if (text.startsWith("s://")) {
                return 6;

            } else if (text.startsWith("d://")) {
                return 0;

            } else if (text.startsWith("W://STAMP")) {
                return 12;

            } else if (text.startsWith("o://")) {
                return 13;

            } else if (text.startsWith("c://")) {
                return 24;

            } else if (text.startsWith("Q://")) {
                return 22;

            } else if (text.startsWith("Z://")) {
                return 23;

            } else if (text.startsWith("n://")) {
                return 25;

            } else if (text.startsWith("a://")) {
                return 26;
            } else if (text.startsWith("m://")) {
                return 27;
            } else if (text.startsWith("G://")||text.startsWith("T://")) {
                return 28;
            } else if ( text.startsWith("C://") ) {
                return 30;
            } else if (text.charAt(2) == '/' && text.charAt(3) == '/') {
                //如果有2,3个字符是'/'
                return 11;
            }
        }
        return 0;
    }

    public static void createThumbnail(String hiName) {
        try {
            Bitmap b = null;
            final String thumbName = toThumbName(hiName);

            // The first pass decodes only the bounds, so the full image is not loaded just to
            // measure it. The options that now hold those bounds then set the sample size for a 96
            // by 96 target.
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            InputStream inputStream = new BufferedInputStream(new FileInputStream(new File(CdnConfig.rootDir + hiName)));
            BitmapFactory.decodeStream(inputStream, null, opt);
            inputStream.close();
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = AppUtils.calculateInSampleSize(opt, 96, 96);
            final File thumbFile = new File(CdnConfig.rootDir + thumbName);
            final OutputStream fos = new BufferedOutputStream(new FileOutputStream(thumbFile));
            boolean done = false;
            try {
                // The stream is reopened because the bounds pass already consumed the first one.
                inputStream = new BufferedInputStream(new FileInputStream(new File(CdnConfig.rootDir + hiName)));
                // A null bitmap makes compress throw, which runs the cleanup below and ends in the
                // outer catch.
                b = BitmapFactory.decodeStream(inputStream, null, opt);

                b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.close();
                done = true;
            } finally {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
                // On any failure before done is set, the half-written thumbnail is closed and
                // deleted so no truncated file remains.
                if (!done) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                    thumbFile.delete();
                }
            }
            try {
                b.recycle();
            } catch (Exception ignored) {
            }
        } catch (Exception ex) {
            // Any failure, including a missing source file, is only printed; callers get no
            // signal.
            ex.printStackTrace();
        }
    }

    public static boolean hasUnsentMessages(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return false;
        }

        // A closed cursor is not scanned and yields true.
        if (cursor.isClosed()) {
            return true;
        }

        // Scans from the last row back to the first and stops at the first row whose column 2
        // holds 2 or less, leaving the cursor on that row or on row 0.
        for (int i = cursor.getCount() - 1; i > -1; i--) {
            cursor.moveToPosition(i);
            if (cursor.getShort(2) <= 2) {
                return true;
            }
        }
        return false;
    }

    public ChatMessageUtils() {
    }
}
