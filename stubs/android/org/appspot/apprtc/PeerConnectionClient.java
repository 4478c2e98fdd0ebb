// Stand-in for the AppRTC example client's PeerConnectionClient (org.appspot.apprtc, never published as a library) over WebRTC, whose native library can't load on this JVM: no media travels; the camera's blank frames (see org.webrtc.CameraCapturer) go to the local view and, once connected, to the remote sinks as the peer's video (which can't travel here, so the picture is this camera's, as in AppRTC's loopback); it runs the offer/answer and candidate exchange with placeholder SDP and reports the connection events, so both sides of a call see them through the signalling.
package org.appspot.apprtc;

import android.content.Context;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One peer connection. All work runs on a single executor thread, and the events are called from
 * it. "Connected" is reported once both descriptions are set: there is no ICE or media here.
 */
public class PeerConnectionClient {

    /** Data channel settings of the call intent. */
    public static class DataChannelParameters {
        public final boolean ordered;
        public final int maxRetransmitTimeMs;
        public final int maxRetransmits;
        public final String protocol;
        public final boolean negotiated;
        public final int id;

        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits,
                String protocol, boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }
    }

    /** Media settings of the call intent. */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean disableWebRtcAGCAndHPF;
        public final boolean enableRtcEventLog;
        public final DataChannelParameters dataChannelParameters;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                DataChannelParameters dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.enableRtcEventLog = enableRtcEventLog;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    /** Connection events, called on the client's executor thread. */
    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        /**
         * This stub never calls onIceDisconnected, onIceCandidatesRemoved or
         * onPeerConnectionStatsReady, which AppRTC reports from the native connection's ICE
         * changes and stats.
         */
        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PeerConnectionClient");
        t.setDaemon(true);
        return t;
    });
    private final Context appContext;
    private final EglBase rootEglBase;
    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents events;
    private boolean factoryCreated;
    private boolean connectionCreated;
    private boolean isInitiator;
    private volatile VideoSink localRender;
    private volatile List<VideoSink> remoteSinks;
    private VideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private final int videoWidth;
    private final int videoHeight;
    private final int videoFps;
    private boolean videoCapturerStopped;
    private SessionDescription localSdp;
    private SessionDescription remoteSdp;
    private List<IceCandidate> queuedRemoteCandidates = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private volatile boolean iceConnected;
    private boolean enableAudio = true;
    private Integer videoMaxBitrate;
    private boolean closed;

    /** options: unused here (the app passes null). */
    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters peerConnectionParameters,
            Object options, PeerConnectionEvents events) {
        this.appContext = appContext;
        this.rootEglBase = eglBase;
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
        // With no resolution or rate asked, AppRTC captures HD at 30 fps.
        final boolean sized = peerConnectionParameters.videoWidth != 0 && peerConnectionParameters.videoHeight != 0;
        this.videoWidth = sized ? peerConnectionParameters.videoWidth : 1280;
        this.videoHeight = sized ? peerConnectionParameters.videoHeight : 720;
        this.videoFps = peerConnectionParameters.videoFps != 0 ? peerConnectionParameters.videoFps : 30;
    }

    /** The video source: each captured frame goes to the local view and, once connected, to the remote sinks. */
    private final CapturerObserver videoSource = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            final VideoSink local = localRender;
            if (local != null) {
                local.onFrame(frame);
            }
            final List<VideoSink> remote = remoteSinks;
            if (iceConnected && remote != null) {
                for (VideoSink sink : remote) {
                    sink.onFrame(frame);
                }
            }
        }
    };

    /** The app's native-library hook: nothing native is loaded here, so it reports success. */
    public static boolean loadLibrary(Context context, String name) {
        return true;
    }

    /**
     * Only marks the factory as built and ignores options; AppRTC creates the native
     * PeerConnectionFactory here, and createPeerConnection requires it just as it requires this
     * flag.
     */
    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        if (factoryCreated) {
            throw new IllegalStateException("PeerConnectionFactory has already been constructed");
        }
        factoryCreated = true;
    }

    /** Builds the connection; a video call starts the capturer, whose frames feed the sinks. */
    public void createPeerConnection(VideoSink localRender, List<VideoSink> remoteSinks,
            VideoCapturer videoCapturer, AppRTCClient.SignalingParameters signalingParameters) {
        this.localRender = localRender;
        this.remoteSinks = remoteSinks;
        this.videoCapturer = videoCapturer;
        executor.execute(() -> {
            if (closed) {
                return;
            }
            if (!factoryCreated) {
                events.onPeerConnectionError("PeerConnectionFactory is not created");
                return;
            }
            isInitiator = signalingParameters.initiator;
            connectionCreated = true;
            if (peerConnectionParameters.videoCallEnabled && this.videoCapturer != null) {
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
                this.videoCapturer.initialize(surfaceTextureHelper, appContext, videoSource);
                this.videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
            }
        });
    }

    public void createOffer() {
        executor.execute(() -> {
            if (connectionCreated && !closed) {
                setLocal(new SessionDescription(SessionDescription.Type.OFFER, placeholderSdp("actpass")));
            }
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (!connectionCreated || closed) {
                return;
            }
            if (remoteSdp == null) {
                events.onPeerConnectionError("createAnswer: no remote description");
                return;
            }
            setLocal(new SessionDescription(SessionDescription.Type.ANSWER, placeholderSdp("active")));
        });
    }

    public void setRemoteDescription(SessionDescription sdp) {
        executor.execute(() -> {
            if (!connectionCreated || closed) {
                return;
            }
            final SessionDescription.Type expected = isInitiator ? SessionDescription.Type.ANSWER
                    : SessionDescription.Type.OFFER;
            // Only the description's type is checked: an ANSWER for the initiator and an OFFER
            // otherwise. The SDP text is never parsed, whereas the native connection would reject
            // malformed SDP.
            if (sdp.type != expected) {
                events.onPeerConnectionError("setRemoteDescription: unexpected " + sdp.type.canonicalForm());
                return;
            }
            remoteSdp = sdp;
            if (queuedRemoteCandidates != null) {
                remoteCandidates.addAll(queuedRemoteCandidates);
                queuedRemoteCandidates = null;
            }
            checkConnected();
        });
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        executor.execute(() -> {
            // Candidates are only kept in these lists and never affect whether the call connects,
            // unlike AppRTC, which hands them to the native connection.
            if (queuedRemoteCandidates != null) {
                queuedRemoteCandidates.add(candidate);
            } else {
                remoteCandidates.add(candidate);
            }
        });
    }

    public void removeRemoteIceCandidates(IceCandidate[] candidates) {
        executor.execute(() -> {
            if (queuedRemoteCandidates != null) {
                queuedRemoteCandidates.removeAll(Arrays.asList(candidates));
            }
            remoteCandidates.removeAll(Arrays.asList(candidates));
        });
    }

    public void setAudioEnabled(boolean enable) {
        // Only the flag changes, and it shows only in the direction line of a later placeholder
        // SDP; AppRTC also enables or disables the local audio track.
        executor.execute(() -> enableAudio = enable);
    }

    public void setVideoMaxBitrate(Integer maxBitrateKbps) {
        // Stored but never applied; AppRTC sets it as the maximum bitrate of the video sender's
        // encoding.
        executor.execute(() -> videoMaxBitrate = maxBitrateKbps);
    }

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        executor.execute(() -> {
            if (videoCapturer instanceof CameraVideoCapturer && peerConnectionParameters.videoCallEnabled && !closed) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(handler);
            }
        });
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        executor.execute(() -> {
            if (videoCapturer != null && peerConnectionParameters.videoCallEnabled && !closed) {
                videoCapturer.changeCaptureFormat(width, height, framerate);
            }
        });
    }

    public void stopVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null && !videoCapturerStopped) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                videoCapturerStopped = true;
            }
        });
    }

    public void startVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null && videoCapturerStopped) {
                videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
                videoCapturerStopped = false;
            }
        });
    }

    /** Stops capture, drops the connection and reports it closed. */
    public void close() {
        executor.execute(() -> {
            if (closed) {
                return;
            }
            closed = true;
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
            localRender = null;
            remoteSinks = null;
            connectionCreated = false;
            events.onPeerConnectionClosed();
        });
        executor.shutdown();
    }

    private void setLocal(SessionDescription sdp) {
        localSdp = sdp;
        events.onLocalDescription(sdp);
        // Each local description yields exactly one fixed loopback host candidate, whereas native
        // ICE gathering reports candidates as it finds them.
        events.onIceCandidate(new IceCandidate("0", 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host generation 0"));
        checkConnected();
    }

    private void checkConnected() {
        // Connected is declared once both descriptions are set, whichever comes last, with no
        // check of candidates; AppRTC reports it when ICE reaches the connected state.
        if (!iceConnected && localSdp != null && remoteSdp != null) {
            iceConnected = true;
            events.onIceConnected();
        }
    }

    /** An SDP of the right shape with no real media lines' transport. */
    private String placeholderSdp(String setup) {
        final StringBuilder sb = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(System.nanoTime()).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\nt=0 0\r\n")
                .append("a=group:BUNDLE 0").append(peerConnectionParameters.videoCallEnabled ? " 1" : "").append("\r\n")
                .append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\n")
                .append("a=setup:").append(setup).append("\r\n")
                .append("a=rtpmap:111 opus/48000/2\r\n")
                .append(enableAudio ? "a=sendrecv\r\n" : "a=recvonly\r\n");
        if (peerConnectionParameters.videoCallEnabled) {
            sb.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:1\r\n")
                    .append("a=setup:").append(setup).append("\r\n")
                    .append("a=rtpmap:96 ").append(peerConnectionParameters.videoCodec == null
                            ? "VP8" : peerConnectionParameters.videoCodec).append("/90000\r\n")
                    .append("a=sendrecv\r\n");
        }
        return sb.toString();
    }
}
