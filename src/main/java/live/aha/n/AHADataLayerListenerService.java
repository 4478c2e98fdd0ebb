/*
 * Bridges the phone's chat data and paired wearable nodes over the Wearable data layer. Requests
 * from a watch arrive in onMessageReceived and are routed by path to handlers. Those handlers
 * query the chat content providers, turn the latest messages or recent sessions into compact JSON,
 * and reply only to the requesting node, and only while it advertises the matching capability.
 * Image requests are answered by streaming files over channels instead. Other app code calls
 * showToast or notifyNewMessage, which restart this service with an action intent so that
 * onStartCommand can push to every reachable watch. All traffic shares the one GoogleApiClient
 * that onCreate builds and connects and onDestroy disconnects.
 */
package live.aha.n;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import chat.ChatManager;

import columns.SessionProjection;

import com.melrabex.chatroulette.structs.ChatBuddy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.receiver.DirectReplyActivity;

import app.util.AppUtils;
import common.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.CdnConfig;
import app.chat.ChatMessageUtils;
import app.provider.ChatProvider2;
import app.provider.StatusProvider;

public class AHADataLayerListenerService extends WearableListenerService {

    /**
     * Single client shared by every send, channel and capability query in this service; it is
     * created in onCreate, so handlers and onStartCommand depend on onCreate having already run.
     */
    private GoogleApiClient client;

    /**
     * Returns the file under CdnConfig.rootDir only if it exists and its canonical path stays
     * inside that directory. Otherwise returns null, including when canonicalisation throws
     * IOException.
     */
    private static File findExistingFile(String name) {
        File f = new File(CdnConfig.rootDir, name);
        try {
            // Resolving "." inside rootDir yields the directory's own canonical path. Appending
            // the separator makes the prefix test exact: with base "/data/cdn/", a name such as
            // "../cdn2/x" canonicalises to "/data/cdn2/x" and is rejected, while "a.jpg" becomes
            // "/data/cdn/a.jpg" and passes.
            String base = new File(CdnConfig.rootDir, ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            if (!f.getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // Existence is checked only after the containment test, so a name pointing outside rootDir
        // yields null even if that file exists.
        return f.exists()? f : null;
    }
    /**
     * return the latest chat messages to wearable app
     * @param context context
     * @param buddyId buddy_id
     * @return bytes
     */
    private static byte[] buildChatMessages(Context context, String buddyId) {
        // The buddy is first looked up by id and then again by its title. Only the second lookup's
        // title and icon are used for the query and the JSON.
        ChatBuddy buddy = ChatManager.getBuddy(context, buddyId);
        ChatManager.getInstance();
        // look up the buddy again by its title
        buddy = ChatManager.getBuddy(context, buddy.getTitle());
        // get messages
        final Cursor cursor = context.getContentResolver().query(ChatProvider2.CONTENT_URI.buildUpon().appendPath("title").appendPath(""+(buddy.getTitle().length()>0? buddy.getTitle().hashCode() : "")).build(),
                ChatActivity.PROJECTION, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            Logger.log("AHADataLayerService", "get message:"+buddyId+":"+cursor.getCount());
            // Top-level keys sent to the watch are "i" (own icon name, or "" when missing), "b"
            // (buddy icon, omitted when missing), "k" (the requested buddy id) and "d" (the
            // message array).
            final JSONObject map = new JSONObject();
            String myIcon = ChatManager.getMyIcon();
            Logger.log("AHADataLayerService", "my icon:"+myIcon+", buddy:"+buddy.getIconName()+", myid:"+ChatManager.getMyId());
            if (TextUtils.isEmpty(myIcon) || findExistingFile(myIcon) == null) {
                map.put("i", ""); // no icon
            } else {
                map.put("i", myIcon);
            }
            // check buddy's icon existence
            if (!TextUtils.isEmpty(buddy.getIconName()) && findExistingFile(buddy.getIconName()) != null) {
                map.put("b", buddy.getIconName());
            }
            map.put("k", buddyId);

            final JSONArray array = new JSONArray();
            // Only the final ten rows of the cursor are visited. With 25 rows, iteration starts at
            // position 15 and covers positions 15 to 24. Rows skipped for state 4 or for having no
            // description make the payload shorter than ten.
            if (cursor.getCount() > 10) {
                cursor.moveToPosition(cursor.getCount() - 10);
            } else {
                cursor.moveToFirst();
            }
            short state;
            int msg_type;
            String content;
            String description;
            boolean isSent;
            long time;
            while (!cursor.isAfterLast()) {
                // Column positions follow ChatActivity.PROJECTION: 1 is the raw content, 2 the
                // state and 3 the timestamp.
                state = cursor.getShort(2);
                if (state == 4) {
                    // messages in state 4 are not sent to the wearable
                    cursor.moveToNext();
                    continue;
                }
                // A state above 2 marks a message sent by this user; 0 to 2 mean received. This
                // flag drives both the "m" field and the gift and wink wording in describeMessage.
                isSent = state > 2;
                content = cursor.getString(1);
                msg_type = ChatMessageUtils.parseMessageType(content);
                time = cursor.getLong(3);
                cursor.getString(4);

                description = describeMessage(context, buddy, isSent, msg_type, content);
                // describeMessage returns null for message types it has no case for, so those
                // messages are silently left out of the array.
                if (!TextUtils.isEmpty(description)) {
                    final JSONObject nObject = new JSONObject();
                    // Per-message keys: "m" is 1 for sent and 0 for received, "s" the parsed type,
                    // "c" the display text, "r" the untouched content and "t" the raw timestamp in
                    // milliseconds.
                    nObject.put("m", isSent? 1 : 0);
                    nObject.put("s", msg_type);
                    nObject.put("c", description);
                    nObject.put("r", content);
                    nObject.put("t", time);
                    array.put(nObject);
                }
                cursor.moveToNext();
            }

            cursor.close();

            map.put("d", array);
            Logger.log("AHADataLayerService", "chat message:" + map.toString());
            // String.getBytes uses the platform default charset, which is UTF-8 on Android, so the
            // watch must decode the payload as UTF-8.
            return map.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return null;
    }
    /**
     * return recent sessions to wearable app
     * @param context context
     * @return bytes
     */
    private static byte[] buildRecentSessions(Context context) {
        try {
            // Each row of StatusProvider is treated as one session whose "_id" column is the buddy
            // id.
            final Cursor cursor = context.getContentResolver().query(StatusProvider.CONTENT_URI.buildUpon().build(), SessionProjection.PROJECTION, null, null, null);
            try {
            Logger.log("AHADataLayerService", "cursor:" + cursor.getCount());
            final JSONArray array = new JSONArray();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final String buddyId = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                Logger.log("AHADataLayerService", "id:" + buddyId);
                ChatBuddy buddy = ChatManager.getInstance().queryBuddy(context.getContentResolver(), buddyId);
                // When no buddy row matches, a placeholder with an empty title and the value 1 is
                // used. Its later title-hash query then decides whether the session has any
                // messages.
                if (buddy == null) {
                    buddy = new ChatBuddy(buddyId, "", 1);
                }
                if (buddy.isGroup() || buddy.isSystem() || buddy.isOfficial() || buddy.isRoom()) {
                    // not supported on the wearable
                    cursor.moveToNext();
                    continue;
                }
                final String nickname = buddy.getNickname(context);
                String iconPath = buddy.getIconName();
                // The icon name is sent only when the file exists under rootDir; otherwise "i"
                // carries an empty string, so the watch never asks for a missing file.
                if (iconPath == null || iconPath.length() <= 0 || (!new File(CdnConfig.rootDir, iconPath).exists())) {
                    iconPath = "";
                }
                int msg_type;
                String content;

                String time;
                // The sort "_id DESC" puts the newest message first. The selection matches the
                // same title hash used in buildChatMessages, so both payloads describe the same
                // conversation.
                final Cursor cMcc = context.getContentResolver().query(ChatProvider2.CONTENT_URI, ChatActivity.PROJECTION, "title=" + buddy.getTitle().hashCode(), null, "_id DESC");
                // A session with no messages at all is dropped from the list, and the session
                // cursor still advances.
                if (cMcc == null || !cMcc.moveToFirst()) {
                    if (cMcc != null) {
                        cMcc.close();
                    }
                    cursor.moveToNext();
                    continue;
                }
                short state = -1;
                boolean found = false;
                // Walks from the newest message downward to the first one not in state 4. If every
                // message is in state 4, found stays false and the session is skipped.
                while (!cMcc.isAfterLast()) {
                    state = cMcc.getShort(2);
                    if (state == 4) {
                        cMcc.moveToNext();
                        continue;
                    }
                    found = true;
                    break;
                }
                if (!found) {
                    cMcc.close();
                    cursor.moveToNext();
                    continue;
                }
                content = cMcc.getString(1);
                long time2 = cMcc.getLong(3);
                cMcc.close();
                boolean isSent = state > 2;

                msg_type = ChatMessageUtils.parseMessageType(content);
                final String description = describeMessage(context, buddy, isSent, msg_type, content);
                // Unlike the chat payload, "t" here is a human-readable relative span measured
                // against the current time, not a raw timestamp.
                time = TimeUtils.getRelativeTimeSpan(time2, System.currentTimeMillis()).toString();
                // Sessions whose latest message has type 6 or 13 are left out of the list
                // entirely.
                if (msg_type == 6 || msg_type == 13) {
                    cursor.moveToNext();
                    continue;
                }

                if (!TextUtils.isEmpty(description)) {
                    final JSONObject nObject = new JSONObject();
                    // Per-session keys: "n" is the nickname, "k" the buddy id, "i" the icon name
                    // or "", "c" the description, "t" the relative time and "r" the raw content.
                    nObject.put("n", nickname);
                    nObject.put("k", buddyId);
                    nObject.put("i", iconPath);
                    nObject.put("c", description);
                    nObject.put("t", time);
                    nObject.put("r", content);
                    array.put(nObject);
                }
                cursor.moveToNext();
            }

            cursor.close();

            final JSONObject main = new JSONObject();
            main.put("d", array);
            Logger.log("AHADataLayerService", "recent session:" + main.toString());
            return main.toString().getBytes();
            } finally {
                cursor.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * describe a message. if you want to add a message type, change this method
     * @param context context
     * @param buddy buddy
     * @param isSent isSend
     * @param msg_type message type
     * @param content message content
     * @return description
     */
    private static String describeMessage(Context context, ChatBuddy buddy, boolean isSent, int msg_type, String content) {
        String content2 = null;

        // Only types 0, 1, 3, 11, 12 and 24 produce text. Any other type returns null, which both
        // builders treat as a reason to drop the entry.
        switch (msg_type) {
            // Type 0 is plain text and is passed through unchanged.
            case 0:
                content2 = content;
                break;
            case 3:
                content2 = context.getString(R.string.type_pic);
                break;
            case 1:
                if (isSent) {
                    content2 = context.getString(R.string.you_send_gift);
                } else {
                    content2 = context.getString(R.string.you_receive_gift, buddy.getDisplayName(context));
                }
                break;
            case 12:
                content2 = isSent? context.getString(R.string.winks_send) : context.getString(R.string.winks_receive);
                break;
            case 11:
                content2 = context.getText(R.string.please_update_to_see).toString();
                break;
            // Control continues into default, which only breaks, so the call description is what
            // gets returned.
            case 24:
                // calls
                content2 = describeCallStatus(context, content);
            default:
                break;
        }

        return content2;
    }
    /**
     * handle request for chat messages
     * @param event event
     */
    private void handleUpdateChatRequest(final MessageEvent event) {
        // The message payload is the buddy id as bytes. The reply is sent only if the requesting
        // node is still among the reachable "chat_active" nodes.
        final byte[] data = buildChatMessages(this, new String(event.getData()));
        final String nodeId = event.getSourceNodeId();
        if (data != null) {
            sendToCapability(client, "chat_active", nodeId, "/update_chat", data);
        }
    }
    /**
     * handle image request
     * @param event event
     */
    private void handleImageRequest(final MessageEvent event) {
        // Despite the variable name, the payload is a JSON array of file names, for example
        // ["a.jpg","b.jpg"]. Each name is handled independently.
        final String buddyId = new String(event.getData());
        final String nodeId = event.getSourceNodeId();

        try {
            // Malformed JSON ends the loop before anything is sent. A non-string element causes
            // the same early exit through JSONException.
            JSONArray array = new JSONArray(buddyId);
            String name;
            File f;
            for (int i = 0; i < array.length(); i++) {
                name = array.getString(i);
                f = findExistingFile(name);
                if (f != null) {
                    // A final copy is required so the anonymous callback can capture the file.
                    final File file = f;
                    // Each file gets its own channel whose path is "/image/" followed by the name,
                    // so the watch can match each stream to its request. The channel is closed
                    // after the send in both the success and failure callbacks.
                    Wearable.ChannelApi.openChannel(this.client, nodeId, "/image/" + name).setResultCallback(new ResultCallbacks<ChannelApi.OpenChannelResult>() {

                        @Override
                        public void onSuccess(ChannelApi.OpenChannelResult result) {
                            Logger.log("AHADataLayerService", "open channel result:" + result.getStatus().isSuccess() + "::" + (result.getChannel() != null));
                            if (result.getStatus().isSuccess() && result.getChannel() != null) {
                                final Channel ch = result.getChannel();
                                ch.sendFile(client, Uri.fromFile(file)).setResultCallback(new ResultCallbacks<Status>() {
                                    @Override
                                    public void onSuccess(Status status) {
                                        Logger.log("AHADataLayerService", "send file result:"+status);
                                        ch.close(client);
                                    }

                                    @Override
                                    public void onFailure(Status status) {
                                        Logger.log("AHADataLayerService", "send file result 11:"+status);
                                        ch.close(client);
                                    }
                                });
                            }
                        }

                        // A failed channel open sends nothing back, so the watch gets neither the
                        // file nor an "/image_not_found" reply for that name.
                        @Override
                        public void onFailure(Status status) {

                        }
                    });
                } else {
                    // Names that fail the rootDir check or do not exist are reported one message
                    // per name, carrying the name bytes.
                    Wearable.MessageApi.sendMessage(client, nodeId, "/image_not_found", name.getBytes());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * handle request for recent sessions
     * @param event event
     */
    private void handleRecentSessionRequest(final MessageEvent event) {
        // The request payload is ignored; the recent-session list does not depend on what the
        // watch sends.
        final String nodeId = event.getSourceNodeId();

        // build recent sessions
        final byte[] data = buildRecentSessions(this);
        if (data != null) {
            sendToCapability(client, "recent_chat_active", nodeId, "/recent_session", data);
        }
    }
    /**
     * describe a call notice
     * @param context context
     * @param content call content
     * @return text
     */
    private static String describeCallStatus(Context context, String content) {

        int type;
        String str = "";
        // type/call kind/duration
        final String content2 = ChatMessageUtils.stripPrefix(content);
        String[] callInfo = content2.split("/");
        type = Integer.parseInt(callInfo[0]);
        // A missing kind field, or a kind of "0", selects the video string.
        boolean isVideoCall = callInfo.length <= 1 || callInfo[1].equals("0");
        // Types 1 and 3 show calling, 5 and 6 missed, 2 and 4 connected with a duration, 7
        // declined and 8 canceled. Any other type returns the empty string, which the builders
        // then drop. Types 2 and 4 need the third field; without it, or with non-numeric fields,
        // parsing throws an unchecked exception that is not caught here.
        switch (type) {
            case 1:
            case 3:
                str = context.getString(R.string.call_calling);
                break;
            case 5:
                str = context.getString(R.string.call_missed);
                break;
            case 2:
                str = context.getString(isVideoCall? R.string.call_video : R.string.call_audio) + " " + AppUtils.formatDuration(Integer.parseInt(callInfo[2]));
                break;
            case 6:
                str = context.getString(R.string.call_missed);
                break;
            case 8:
                str = context.getString(R.string.call_canceled);
                break;
            case 7:
                str = context.getString(R.string.call_declined);
                break;
            case 4:
                str = context.getString(isVideoCall? R.string.call_video : R.string.call_audio) + " " + AppUtils.formatDuration(Integer.parseInt(callInfo[2]));
                break;
        }
        return str;
    }
    /**
     * send data to capability
     * @param client clientX
     * @param capability capability
     * @param expectedNodeId node id
     * @param path path
     * @param data data
     */
    private static void sendToCapability(final GoogleApiClient client, String capability, final String expectedNodeId, final String path, final byte[] data) {
        // Filter value 1 asks only for reachable nodes. At most one message is sent, and only when
        // the expected node is among them. A failed lookup or an absent node sends nothing and
        // reports nothing.
        Wearable.CapabilityApi.getCapability(client, capability, 1).setResultCallback(new ResultCallbacks<CapabilityApi.GetCapabilityResult>() {
            @Override
            public void onSuccess(CapabilityApi.GetCapabilityResult result) {
                if (result.getStatus().isSuccess()) {
                    // find out chat active peer
                    Iterator<Node> it = result.getCapability().getNodes().iterator();
                    String nodeId;
                    while (it.hasNext()) {
                        nodeId = it.next().getId();
                        if (nodeId.equals(expectedNodeId)) {
                            Wearable.MessageApi.sendMessage(client, nodeId, path, data);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Status status) {

            }
        });
    }
    /**
     * show a toast on wear
     * @param context context
     * @param message message
     */
    public static void showToast(final Context context, final String message) {
        try {
            // Instead of using a client here, the call restarts this service with "action_toast".
            // That way onStartCommand sends through the service's own connected client.
            final Intent intent = new Intent(context, AHADataLayerListenerService.class);
            intent.setAction("action_toast");
            intent.putExtra("toast_msg", message);
            context.startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }
    /**
     * broadcast toast to wear
     * @param client client
     * @param message msg
     */
    private static void broadcastToast(final GoogleApiClient client, final String message) {
        if (TextUtils.isEmpty(message)) return;
        // The message goes through Logger.encodeString. A null or empty result aborts the
        // broadcast, as does an empty message.
        final byte[] data = Logger.encodeString(message);
        if (data == null || data.length == 0) {
            return;
        }

        // Every reachable node advertising "chat_active" or "recent_chat_active" gets the toast. A
        // node advertising both receives it twice, once from each loop.
        Wearable.CapabilityApi.getAllCapabilities(client, 1).setResultCallback(new ResultCallbacks<CapabilityApi.GetAllCapabilitiesResult>() {
            @Override
            public void onSuccess(CapabilityApi.GetAllCapabilitiesResult result) {
                if (result.getStatus().isSuccess()) {
                    final Map<String, CapabilityInfo> map = result.getAllCapabilities();

                    if (map.containsKey("chat_active")) {
                        for (Node k : map.get("chat_active").getNodes()) {

                            Wearable.MessageApi.sendMessage(client, k.getId(), "/toast_msg", data);

                        }
                    }
                    if (map.containsKey("recent_chat_active")) {
                        for (Node k : map.get("recent_chat_active").getNodes()) {

                            Wearable.MessageApi.sendMessage(client, k.getId(), "/toast_msg", data);

                        }
                    }
                }
            }

            @Override
            public void onFailure(Status status) {

            }
        });

    }
    /**
     * notify a user that you received a new message and update it on the wearable
     * @param context context
     * @param remote_id remote user's id
     */
    public static void notifyNewMessage(final Context context, final String remote_id) {
        try {
            // Same startService pattern as showToast, so the push runs inside the service where
            // the client exists.
            final Intent intent = new Intent(context, AHADataLayerListenerService.class);
            intent.setAction("action_new_msg_notify");
            intent.putExtra("chat_id", remote_id);
            context.startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    /**
     * push new message updates
     * @param client clientx
     * @param context context
     * @param remote_id remote id
     */
    private static void pushNewMessageUpdates(final GoogleApiClient client, final Context context, final String remote_id) {
        Wearable.CapabilityApi.getAllCapabilities(client, 1).setResultCallback(new ResultCallbacks<CapabilityApi.GetAllCapabilitiesResult>() {
            @Override
            public void onSuccess(CapabilityApi.GetAllCapabilitiesResult result) {
                if (result.getStatus().isSuccess()) {
                    final Map<String, CapabilityInfo> map = result.getAllCapabilities();
                    // This loop only logs the capability and node layout; it has no effect on what
                    // is sent.
                    for (String key : map.keySet()) {
                        Logger.log("AHADataLayerService", "capa:"+key);
                        for (Node k : map.get(key).getNodes()) {
                            Logger.log("AHADataLayerService", "node:"+k.getDisplayName()+":"+k.getId());
                        }
                    }
                    byte[] data = null;
                    if (map.containsKey("chat_active")) {
                        // One payload for remote_id is built once and sent to every "chat_active"
                        // node, whichever chat each watch is showing.
                        data = buildChatMessages(context, remote_id);
                        if (data != null) {
                            for (Node k : map.get("chat_active").getNodes()) {

                                Wearable.MessageApi.sendMessage(client, k.getId(), "/update_chat", data);

                            }
                        }
                    }
                    if (map.containsKey("recent_chat_active")) {
                        // The recent-session list is rebuilt on each notification and sent to
                        // every "recent_chat_active" node.
                        data = buildRecentSessions(context);
                        if (data != null) {
                            for (Node k : map.get("recent_chat_active").getNodes()) {

                                Wearable.MessageApi.sendMessage(client, k.getId(), "/recent_session", data);

                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Status status) {

            }
        });
    }

    @Override
    public void onCapabilityChanged(final CapabilityInfo capabilityInfo) {
        super.onCapabilityChanged(capabilityInfo);

        for (Node k : capabilityInfo.getNodes()) {
            Logger.log("AHADataLayerService", "capability changed:" + capabilityInfo.getName() + ", name:" + k.getDisplayName() + ", id:" + k.getId() + ", isNearby:" + k.isNearby());
        }
    }

    @Override
    public void onConnectedNodes(final List<Node> connectedNodes) {
        super.onConnectedNodes(connectedNodes);
        for (Node n : connectedNodes) {
            Logger.log("AHADataLayerService", "connect node:" + n.getDisplayName() + ", id:" + n.getId() + ", isNearby:" + n
                    .isNearby());
        }
    }

    @Override
    public void onDataChanged(final DataEventBuffer event) {
        super.onDataChanged(event);
    }

    @Override
    public void onMessageReceived(final MessageEvent event) {
        super.onMessageReceived(event);
        // Logs whether the callback runs on the main looper, because the handlers below query
        // content providers directly on this thread.
        Logger.log("AHADataLayerService", "message received:["+event.getPath()+"] from ["+event.getSourceNodeId()+"], data:"+event.getData().length);
        Logger.log("AHADataLayerService", "is ui Thread:"+(Looper.myLooper() == Looper.getMainLooper()));
        // Paths are matched exactly, except for the "/send/" prefix. A request on "/image/" with a
        // suffix, or any unknown path, is ignored.
        if (event.getPath().equals("/check_version")) {
            // The version check replies on the same path with Logger.getVersionData and does not
            // check capabilities.
            Wearable.MessageApi.sendMessage(client, event.getSourceNodeId(), "/check_version", Logger.getVersionData());
        } else if (event.getPath().equals("/recent_session")) {
            handleRecentSessionRequest(event);
        } else if (event.getPath().equals("/image/")) {
            handleImageRequest(event);
        } else if (event.getPath().equals("/update_chat")) {
            handleUpdateChatRequest(event);
        } else if (event.getPath().startsWith("/send/")) {
            // Removes the six-character "/send/" prefix; "/send/12345" yields buddy id "12345".
            // The payload is the reply text.
            final String buddyId = event.getPath().substring(6);
            final String content = new String(event.getData());
            Logger.log("AHADataLayerService", "action:send message:"+content+" to "+buddyId);
            // send message method
            final Intent intent = new Intent(this, DirectReplyActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context, not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ChatBuddy buddy = ChatManager.getInstance().queryBuddy(getContentResolver(), buddyId);
            if (buddy == null) {
                buddy = new ChatBuddy(buddyId, "", 1);
            }
            // The extra is the quick-reply key DirectReplyActivity reads, id_gender_timestamp (the
            // same key NotificationHelper's reply action carries), built from the queried buddy, or
            // from a placeholder of gender 1 when no buddy row matches, as in buildRecentSessions.
            intent.putExtra("live.aha.dt", buddyId + "_" + buddy.getGender() + "_" + System.currentTimeMillis());
            // The reply text goes in a second extra, alongside the key built above.
            intent.putExtra("live.aha.dt2", content);
            startActivity(intent);
            // The acknowledgement, an encoded 0, goes only to the sending node and only if it
            // advertises "chat_input_active". It is sent right after startActivity returns, not
            // after the reply is delivered.
            sendToCapability(client, "chat_input_active",
                    event.getSourceNodeId(), "/send/", Logger.encodeInt(0));
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // The connection callbacks only log. Nothing is queued or retried when the connection is
        // suspended or fails.
        this.client = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(final Bundle bundle) {
                Logger.log("AHADataLayerService", "on client connected");
            }

            @Override
            public void onConnectionSuspended(final int i) {
                Logger.log("AHADataLayerService", "on suspend");
            }
        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(final ConnectionResult connectionResult) {
                Logger.log("AHADataLayerService", "connection failed:" + connectionResult
                        .toString());
            }
        }).build();
        this.client.connect();
        // Advertising "mobile" lets watch code find this phone through a capability query,
        // mirroring how this service finds watches through their capabilities.
        Wearable.CapabilityApi.addLocalCapability(client, "mobile");
    }

    @Override
    public void onDestroy() {
        // Disconnecting releases the shared client. The null check covers a destroy without a
        // completed onCreate.
        if (this.client != null) {
            this.client.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The system can redeliver a null intent, so the action checks sit behind this null test.
        if (intent != null) {
            // Only the two actions set by notifyNewMessage and showToast are handled; any other
            // action falls through to the default handling.
            if (intent.getAction().equals("action_new_msg_notify")) {
                final String chatId = intent.getStringExtra("chat_id");
                if (chatId != null) {
                    pushNewMessageUpdates(client, this, chatId);
                }
            } else if (intent.getAction().equals("action_toast")) {
                final String msg = intent.getStringExtra("toast_msg");
                if (msg != null) {
                    broadcastToast(client, msg);
                }
            }
        }
        // The superclass decides the restart behaviour; this method only adds the action handling.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onPeerConnected(Node peer) {
        // Peer connection changes are only logged. The peer lists used for sending come from fresh
        // capability queries each time.
        super.onPeerConnected(peer);
        Logger.log("AHADataLayerService", "peer connected:"+peer.getDisplayName());
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        Logger.log("AHADataLayerService", "peer disconnected:"+peer.getDisplayName());
    }
}
