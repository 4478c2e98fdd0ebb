package com.melrabex.chatroulette.structs;

import android.content.Context;

import app.effect.UserProfile;
import app.util.AppUtils;

/**
 * A chat partner as the Wear data layer lists it (AHADataLayerListenerService, from
 * chat.ChatManager): a stored profile, or a placeholder for an id with none. Its title is the user
 * id, whose hash keys the conversation's chat rows; its icon is the avatar file under
 * CdnConfig.rootDir.
 */
public final class ChatBuddy {
    private final UserProfile profile;

    /** A placeholder with no stored profile. */
    public ChatBuddy(String id, String name, int gender) {
        this(new UserProfile(id, name, gender));
    }

    public ChatBuddy(UserProfile profile) {
        this.profile = profile;
    }

    public String getTitle() {
        return profile.userId;
    }

    public int getGender() {
        return profile.gender;
    }

    /** The avatar's file name, "" for none. */
    public String getIconName() {
        return profile.imageFile;
    }

    /** The app keeps one-to-one conversations only (chat rows are keyed by one user id). */
    public boolean isGroup() {
        return false;
    }

    /** The reserved ids the app's own system messages come from. */
    public boolean isSystem() {
        return AppUtils.isReservedUserId(profile.userId);
    }

    /** The message center. */
    public boolean isOfficial() {
        return profile.isMessageCenter();
    }

    /** Voice rooms are not conversations here: a room shows in a chat only as a shared link. */
    public boolean isRoom() {
        return false;
    }

    /** The name the user gave this partner, or else the profile's name as the chat shows it. */
    public String getNickname(Context context) {
        return profile.resolveName(context);
    }

    /** The profile's name as the chat shows it (masked, message center, banned). */
    public String getDisplayName(Context context) {
        return profile.getFallbackName(context);
    }
}
