package app.chat;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melrabex.chatroulette.request.ReportRequest;
import com.velbetro.sayhi.FriendManager;

public final class RatePromptDismissTask implements Runnable {
    public final FriendManager settings;
    public final String url;
    public final boolean remember;
    public final String tag;
    public final Context context;

    public RatePromptDismissTask(
            @NonNull FriendManager settings,
            @NonNull String url,
            boolean remember,
            @NonNull String tag,
            @NonNull Context context) {
        this.settings = settings;
        this.url = url;
        this.remember = remember;
        this.tag = tag;
        this.context = context;
    }

    @Override
    public void run() {
        int rt;
        var url = this.url;
        var remember = this.remember;
        var tag = this.tag;
        final var context = this.context;
        this.settings.getClass();
        try {
            final ReportRequest reportRequest = new ReportRequest(url, tag, remember);
            rt = reportRequest.getJSONResult();
            if (rt == 0) {
                if (remember) {
                    String pkgName;
                    try {
                        pkgName = url;
                        // a market:// link is reduced to the package named by its id parameter
                        if (pkgName.startsWith("market://")) {
                            final int idIndex = pkgName.indexOf("id=");
                            if (idIndex > -1) {
                                pkgName = pkgName.substring(idIndex + 3);
                                if (pkgName.contains("&")) {
                                    pkgName = pkgName.substring(0, pkgName.indexOf("&"));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure while parsing falls back to the full url as the key.
                        pkgName = url;
                    }

                    // Mode 0 is Context.MODE_PRIVATE; apply writes to disk asynchronously, so the
                    // removal may not be persisted when run() returns.
                    context.getSharedPreferences("CntPrompt", 0).edit().remove(pkgName).apply();
                }
            }
        } catch (final Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
    }
}
