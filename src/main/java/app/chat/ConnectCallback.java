/*
 * Bundles every login value given at construction and, when run, hands them all unchanged to the
 * static SessionManager.handleLoginResponse, so that call runs on whichever thread runs this
 * object. The object keeps no other state and does no work of its own.
 */
package app.chat;

import com.velbetro.sayhi.SessionManager;


/**
 * Runs one login on the session executor: the values go to SessionManager.handleLoginResponse in
 * the order it takes them.
 */
public final class ConnectCallback implements Runnable {
    private final SessionManager session;
    private final String loginId;
    private final String password;
    private final int version;
    private final String region;
    private final boolean getKey;
    private final String deviceType;
    private final String email;
    private final String country;
    private final int ageRange;
    private final String hobbies;
    private final String headline;
    private final String avatarUrl;
    private final String imageUrl;
    private final String location;
    private final long batteryLevel;
    /**
     * Passed straight through; handleLoginResponse alone decides when and with what it reports.
     */
    private final StringResultListener listener;
    private final boolean writeToDb;

    /**
     * The fields are final and set only here, so one instance always repeats the same login; a
     * retry with new values needs a new instance.
     */
    public ConnectCallback(SessionManager session, String loginId, String password, int version, String region,
                           boolean getKey, String deviceType, String email, String country, int ageRange,
                           String hobbies, String headline, String avatarUrl, String imageUrl, String location,
                           long batteryLevel, StringResultListener listener, boolean writeToDb) {
        this.session = session;
        this.loginId = loginId;
        this.password = password;
        this.version = version;
        this.region = region;
        this.getKey = getKey;
        this.deviceType = deviceType;
        this.email = email;
        this.country = country;
        this.ageRange = ageRange;
        this.hobbies = hobbies;
        this.headline = headline;
        this.avatarUrl = avatarUrl;
        this.imageUrl = imageUrl;
        this.location = location;
        this.batteryLevel = batteryLevel;
        this.listener = listener;
        this.writeToDb = writeToDb;
    }

    @Override
    public void run() {
        // The argument order must match handleLoginResponse's parameters exactly, since several
        // neighbours share a type (the many Strings) and a swap would still compile.
        SessionManager.handleLoginResponse(session, loginId, password, version, region, getKey, deviceType, email,
                country, ageRange, hobbies, headline, avatarUrl, imageUrl, location, batteryLevel, listener, writeToDb);
    }
}
