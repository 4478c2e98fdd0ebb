/*
 * Helpers that turn numeric room ids into short base-33 codes and back, pick a stable avatar
 * background color from a name, build a tag, and format display names. displayName depends on
 * encodeRoomId, and both conversions share the one alphabet, so changing it changes every code.
 */
package app.room;

import android.content.Context;
import android.content.res.Resources;

import io.agora.chatroom.R;

public final class RoomIdUtil {
    // Base-33 alphabet; leaves out 1, l and o.
    private static final String ROOM_ID_CODE_TRIM = "023456789abcdefghijkmnpqrstuvwxyz";

    /**
     * Reads the most significant digit first: for "20", '2' has index 1 and is worth 1×33, and '0'
     * adds 0, so the result is 33.
     */
    public static long decodeRoomId(String base) {
        long ret = 0;
        int pos;
        for (int i = 0; i < base.length(); i++) {
            pos = base.length() - i - 1;
            // A character outside the alphabet, such as an uppercase letter, gives index -1 and
            // subtracts its place value instead of failing.
            ret += (long) (ROOM_ID_CODE_TRIM.indexOf(base.charAt(i)) * Math.pow(33, pos));
        }
        return ret;
    }

    /**
     * Emits digits least significant first and reverses them at the end: 33 yields '0', leaves 1,
     * appends '2', and reverses to "20". Values 0 to 32 skip the loop and become one character.
     */
    public static String encodeRoomId(long cid) {
        final var sb = new StringBuilder();
        while (cid > 32) {
            sb.append(ROOM_ID_CODE_TRIM.charAt(
                    Long.valueOf(cid % 33).intValue()
            ));
            cid /= 33;
        }
        return sb.append(
                ROOM_ID_CODE_TRIM.charAt(
                        Long.valueOf(cid).intValue())).reverse().toString();
    }

    public static int avatarBackground(Context context, String name) {
        try {
            final var res = context.getResources();
            // hashCode % 15 lies in -14..14, so after Math.abs the index always falls within the
            // 15 colors.
            final var i = Math.abs(name.hashCode() % 15);
            final var colors = new int[]{
                    R.color.chatroom_avatar_bkg_1,
                    R.color.chatroom_avatar_bkg_2,
                    R.color.chatroom_avatar_bkg_3,
                    R.color.chatroom_avatar_bkg_4,
                    R.color.chatroom_avatar_bkg_5,
                    R.color.chatroom_avatar_bkg_6,
                    R.color.chatroom_avatar_bkg_7,
                    R.color.chatroom_avatar_bkg_8,
                    R.color.chatroom_avatar_bkg_9,
                    R.color.chatroom_avatar_bkg_10,
                    R.color.chatroom_avatar_bkg_11,
                    R.color.chatroom_avatar_bkg_12,
                    R.color.chatroom_avatar_bkg_13,
                    R.color.chatroom_avatar_bkg_14,
                    R.color.chatroom_avatar_bkg_15
            };
            return res.getColor(colors[i]);
        } catch (Resources.NotFoundException e) {
            // Returned when a color resource cannot be found.
            return 0xffc8ebf4;
        }
    }

    public static String uniqueTag(String userId) {
        // Concatenates the user id, current milliseconds, an underscore and the current user's id,
        // so two calls for the same user in the same millisecond give equal tags.
        return userId + System.currentTimeMillis()
                + "_" + UserInfoCache.currentUserId;
    }

    /**
     * A name that isLowerPrefixed accepts is read as a two-character prefix followed by a number,
     * and that number is re-encoded in base 33. With a leading 's' only the code is kept; any
     * other prefix keeps its first letter in upper case, so "ab33" would give "A20".
     */
    public static String displayName(String name) {
        try {
            if (UserInfoCache.isLowerPrefixed(name)) {
                if (name.charAt(0) == 's') {
                    return encodeRoomId(Long.parseLong(name.substring(2)));
                }
                return name.substring(0, 1).toUpperCase()
                        + encodeRoomId(Long.parseLong(name.substring(2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
}
