/*
 * Captures a few profile fields at one moment together with a creation timestamp. Only attempts
 * and priority can change afterwards.
 */
package app.effect;

public final class ItemSnapshot {
    public final String userKey;
    public final String label;
    public final String source;
    public final int kind;
    public final long createdAt;
    public final String detail;
    public int attempts;
    public int priority;

    public ItemSnapshot(UserProfile profile, int priority) {
        this.userKey = profile.userId;
        this.label = profile.getMaskedName();
        this.source = profile.imageFile;
        this.kind = profile.gender;
        this.detail = profile.getCity();
        // The time is taken when the snapshot is built, not when the profile was loaded.
        this.createdAt = System.currentTimeMillis();
        this.attempts = 0;
        this.priority = priority;
    }
}
