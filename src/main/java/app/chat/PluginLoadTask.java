/*
 * Background step for a stamp message whose plugin package is not installed:
 * PushMessageHandler.handleMessages queues it on SessionManager.executor, and run uses that
 * handler's context and sink. It checks whether the stamp file is in the app's private file
 * storage, downloads it when it is not, and in both cases sends the original stamp text with the
 * message's time or now.
 */
package app.chat;

import android.content.Context;

import app.effect.JsonMessage;
import app.effect.UserProfile;
import app.util.AnimPack;
import app.util.AppUtils;

import com.velbetro.sayhi.MessageSender;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class PluginLoadTask implements Runnable {
    public final PushMessageHandler handler;
    public final String pluginKey;
    public final String fileName;
    public final UserProfile session;
    public final String source;
    public final JsonMessage message;
    public final String pluginName;

    public PluginLoadTask(PushMessageHandler handler, String pluginKey, String fileName, UserProfile session, String source, JsonMessage message, String pluginName) {
        this.handler = handler;
        this.pluginKey = pluginKey;
        this.fileName = fileName;
        this.session = session;
        this.source = source;
        this.message = message;
        this.pluginName = pluginName;
    }

    @Override
    public final void run() {

        PushMessageHandler h = this.handler;
        MessageSender sink = h.chatSink;
        Context context = h.appContext;

        new AnimPack(context, this.pluginKey);

        InputStream stream;

        try {
            stream = context.openFileInput(this.fileName);
        } catch (FileNotFoundException e) {
            // the stamp file is not stored yet: download it before sending
            try {
                // A failed download is only printed; the message is still sent.
                AppUtils.downloadScaledImage(context, this.pluginName, this.fileName);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            sink.sendMessage(this.message.getTimestampOrNow(), this.session, this.source);

            return;
        }

        // The file exists, so the stream served only as a probe and is closed without reading.
        try {
            stream.close();
        } catch (Exception ignored) {
        }

        sink.sendMessage(this.message.getTimestampOrNow(), this.session, this.source);
    }
}
