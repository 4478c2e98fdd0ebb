// Stand-in for the AppRTC example client's WebSocketRTCClient (org.appspot.apprtc, never published as a library): signalling over the room server's HTTP join/message/leave calls and its websocket, sent through app.chat.CdnConfig.route (so to stubs/server when it is set), with the app's own events ({"e": ...}) carried as channel messages.
package org.appspot.apprtc;

import android.os.Handler;
import android.os.HandlerThread;

import app.chat.CdnConfig;
import app.effect.JsonMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Joins a room with POST {room url}/join/{room id}, then registers on the websocket named in the
 * answer. The initiator posts its offer and candidates to {room url}/message/{room id}/{client id}
 * (the other side may not have joined yet); everything else goes over the websocket as
 * {"cmd":"send","msg":...}. Leaving sends {"type":"bye"} and POST {room url}/leave/{room id}/{client id}.
 * All work and all events run on this client's own thread.
 */
public class WebSocketRTCClient implements AppRTCClient {
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    private enum ConnectionState { NEW, CONNECTED, CLOSED, ERROR }

    private final Handler handler;
    private final SignalingEvents events;
    private RoomConnectionParameters connectionParameters;
    private ConnectionState roomState = ConnectionState.NEW;
    private boolean initiator;
    private String clientId;
    private WebSocket ws;
    private boolean registered;
    private boolean closeReported;
    private final List<String> wsOutbox = new ArrayList<>();

    public WebSocketRTCClient(SignalingEvents events) {
        this.events = events;
        final HandlerThread thread = new HandlerThread("WebSocketRTCClient");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void connectToRoom(RoomConnectionParameters connectionParameters) {
        this.connectionParameters = connectionParameters;
        handler.post(this::connectToRoomInternal);
    }

    @Override
    public void disconnectFromRoom() {
        handler.post(() -> {
            disconnectFromRoomInternal();
            handler.getLooper().quitSafely();
        });
    }

    private void connectToRoomInternal() {
        roomState = ConnectionState.NEW;
        closeReported = false;
        // Unlike the AppRTC client, which adds the connection parameters' URL query string to the
        // join URL, this stub posts to the bare join URL and sends every request through
        // CdnConfig.route.
        final String joinUrl = connectionParameters.roomUrl + "/join/" + connectionParameters.roomId;
        final JSONObject params;
        try {
            final JSONObject answer = new JSONObject(post(joinUrl, ""));
            final String result = answer.getString("result");
            if (!result.equals("SUCCESS")) {
                reportError("Room response error: " + result);
                return;
            }
            final Object p = answer.get("params");
            params = p instanceof JSONObject ? (JSONObject) p : new JSONObject(p.toString());
        } catch (Exception e) {
            reportError("Room connection error: " + e.getMessage());
            return;
        }
        try {
            initiator = params.getBoolean("is_initiator");
            clientId = params.getString("client_id");
            final String wssUrl = params.getString("wss_url");
            final String wssPostUrl = params.optString("wss_post_url", null);
            SessionDescription offerSdp = null;
            final List<IceCandidate> iceCandidates = new ArrayList<>();
            if (!initiator) {
                final JSONArray messages = params.optJSONArray("messages");
                for (int i = 0; messages != null && i < messages.length(); ++i) {
                    final JSONObject message = new JSONObject(messages.getString(i));
                    final String type = message.getString("type");
                    if (type.equals("offer")) {
                        offerSdp = new SessionDescription(SessionDescription.Type.OFFER, message.getString("sdp"));
                    } else if (type.equals("candidate")) {
                        iceCandidates.add(toJavaCandidate(message));
                    }
                }
            }
            roomState = ConnectionState.CONNECTED;
            openWebSocket(wssUrl);
            // The AppRTC client reads ICE servers from the join answer and passes them in
            // SignalingParameters; this stub passes no ICE servers.
            events.onConnectedToRoom(new SignalingParameters(initiator, clientId, wssUrl, wssPostUrl,
                    offerSdp, iceCandidates));
        } catch (JSONException e) {
            reportError("Room JSON parsing error: " + e);
        }
    }

    private void disconnectFromRoomInternal() {
        if (roomState == ConnectionState.CONNECTED) {
            // After the bye, the AppRTC client also sends an HTTP DELETE to the websocket's post
            // URL; this stub sends no DELETE and only passes wss_post_url on in
            // SignalingParameters.
            sendOverWebSocket(jsonOf("type", "bye"));
            try {
                post(connectionParameters.roomUrl + "/leave/" + connectionParameters.roomId + "/" + clientId, "");
            } catch (Exception e) {
                // Leaving is best effort: the call ends here either way.
            }
        }
        roomState = ConnectionState.CLOSED;
        if (ws != null) {
            ws.close(1000, "bye");
            ws = null;
        }
        registered = false;
        wsOutbox.clear();
    }

    @Override
    public void sendOfferSdp(SessionDescription sdp) {
        handler.post(() -> {
            if (roomState != ConnectionState.CONNECTED) {
                reportError("Sending offer SDP in non connected state.");
                return;
            }
            // Unlike the AppRTC client, this stub has no loopback case, so an offer is never
            // turned back into a local answer.
            final JSONObject json = jsonOf("type", "offer");
            put(json, "sdp", sdp.description);
            sendToRoom(json);
        });
    }

    @Override
    public void sendAnswerSdp(SessionDescription sdp) {
        handler.post(() -> {
            final JSONObject json = jsonOf("type", "answer");
            put(json, "sdp", sdp.description);
            sendOverWebSocket(json);
        });
    }

    @Override
    public void sendLocalIceCandidate(IceCandidate candidate) {
        handler.post(() -> {
            final JSONObject json = toJsonCandidate(candidate);
            if (initiator) {
                if (roomState != ConnectionState.CONNECTED) {
                    reportError("Sending ICE candidate in non connected state.");
                    return;
                }
                sendToRoom(json);
            } else {
                sendOverWebSocket(json);
            }
        });
    }

    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates) {
        handler.post(() -> {
            final JSONObject json = jsonOf("type", "remove-candidates");
            final JSONArray array = new JSONArray();
            for (IceCandidate c : candidates) {
                array.put(toJsonCandidate(c));
            }
            put(json, "candidates", array);
            if (initiator) {
                sendToRoom(json);
            } else {
                sendOverWebSocket(json);
            }
        });
    }

    /** Sends one of the app's own events ({"e": ...}) to the other side of the call. */
    public void sendEvent(JsonMessage message) {
        if (message == null) {
            return;
        }
        final JSONObject json = message.getJson();
        handler.post(() -> sendOverWebSocket(json));
    }

    private void openWebSocket(String wssUrl) {
        final Request request = new Request.Builder().url(CdnConfig.route(wssUrl)).build();
        ws = HTTP.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                handler.post(() -> {
                    if (webSocket != ws) {
                        return;
                    }
                    final JSONObject register = jsonOf("cmd", "register");
                    put(register, "roomid", connectionParameters.roomId);
                    put(register, "clientid", clientId);
                    webSocket.send(register.toString());
                    registered = true;
                    for (String m : wsOutbox) {
                        webSocket.send(m);
                    }
                    wsOutbox.clear();
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                handler.post(() -> {
                    if (webSocket == ws) {
                        onWebSocketMessage(text);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                handler.post(() -> {
                    if (webSocket == ws && roomState == ConnectionState.CONNECTED) {
                        roomState = ConnectionState.CLOSED;
                        reportClose();
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                handler.post(() -> {
                    if (webSocket == ws) {
                        reportError("WebSocket error: " + t.getMessage());
                    }
                });
            }
        });
    }

    /** A channel message: {"msg": the peer's JSON as a string, "error": ""}. */
    private void onWebSocketMessage(String text) {
        if (roomState != ConnectionState.CONNECTED) {
            return;
        }
        try {
            final JSONObject wrapper = new JSONObject(text);
            final String error = wrapper.optString("error");
            if (error.length() > 0) {
                reportError("WebSocket error message: " + error);
                return;
            }
            final String msgText = wrapper.optString("msg");
            if (msgText.length() == 0) {
                reportError("Unexpected WebSocket message: " + text);
                return;
            }
            final JSONObject json = new JSONObject(msgText);
            final String type = json.optString("type");
            if (type.equals("candidate")) {
                events.onRemoteIceCandidate(toJavaCandidate(json));
            } else if (type.equals("remove-candidates")) {
                final JSONArray array = json.getJSONArray("candidates");
                final IceCandidate[] candidates = new IceCandidate[array.length()];
                for (int i = 0; i < array.length(); ++i) {
                    candidates[i] = toJavaCandidate(array.getJSONObject(i));
                }
                events.onRemoteIceCandidatesRemoved(candidates);
            } else if (type.equals("answer")) {
                if (initiator) {
                    events.onRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, json.getString("sdp")));
                } else {
                    reportError("Received answer for call initiator: " + msgText);
                }
            } else if (type.equals("offer")) {
                if (!initiator) {
                    events.onRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, json.getString("sdp")));
                } else {
                    reportError("Received offer for call receiver: " + msgText);
                }
            } else if (type.equals("bye")) {
                reportClose();
            } else if (json.has("e")) {
                // The AppRTC client has no such branch and reports any unknown message type as an
                // error; here a message that carries "e" goes to onWebSocketMessage.
                events.onWebSocketMessage(json.getString("e"), json);
            } else {
                reportError("Unexpected WebSocket message: " + msgText);
            }
        } catch (JSONException e) {
            reportError("WebSocket message JSON parsing error: " + e);
        }
    }

    private void sendToRoom(JSONObject message) {
        final String url = connectionParameters.roomUrl + "/message/" + connectionParameters.roomId + "/" + clientId;
        try {
            final JSONObject answer = new JSONObject(post(url, message.toString()));
            if (!answer.optString("result").equals("SUCCESS")) {
                reportError("GAE POST error: " + answer.optString("result"));
            }
        } catch (Exception e) {
            reportError("GAE POST error: " + e.getMessage());
        }
    }

    private void sendOverWebSocket(JSONObject message) {
        final JSONObject json = jsonOf("cmd", "send");
        put(json, "msg", message.toString());
        final String text = json.toString();
        if (ws != null && registered) {
            ws.send(text);
        } else if (roomState != ConnectionState.CLOSED && roomState != ConnectionState.ERROR) {
            wsOutbox.add(text);
        }
    }

    /** The other side left (or the channel closed): reported once. */
    private void reportClose() {
        // The AppRTC client calls onChannelClose for every bye and every websocket close; this
        // stub reports at most once per connection, because connectToRoomInternal resets the flag.
        if (!closeReported) {
            closeReported = true;
            events.onChannelClose();
        }
    }

    private void reportError(String description) {
        if (roomState != ConnectionState.ERROR) {
            roomState = ConnectionState.ERROR;
            events.onChannelError(description);
        }
    }

    /** POSTs body (text) to url through CdnConfig.route and returns the reply's text. */
    private static String post(String url, String body) throws Exception {
        final HttpURLConnection c = (HttpURLConnection) new URL(CdnConfig.route(url)).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setConnectTimeout(8000);
            c.setReadTimeout(8000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            c.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(bytes);
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Non-200 response to POST to URL: " + url + " : " + c.getResponseCode());
            }
            final ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                final byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
            }
            return buf.toString(StandardCharsets.UTF_8.name());
        } finally {
            c.disconnect();
        }
    }

    private static JSONObject toJsonCandidate(IceCandidate candidate) {
        final JSONObject json = jsonOf("type", "candidate");
        put(json, "label", candidate.sdpMLineIndex);
        put(json, "id", candidate.sdpMid);
        put(json, "candidate", candidate.sdp);
        return json;
    }

    private static IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    private static JSONObject jsonOf(String key, Object value) {
        final JSONObject json = new JSONObject();
        put(json, key, value);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
