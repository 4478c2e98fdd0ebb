/*
 * Sends a stamp message as plain parameters to the "sop" endpoint and exposes its message id
 * through getMessageId.
 */
package app.chat.action;

import app.chat.CdnConfig;

import com.melrabex.chatroulette.request.JsonRequest;

public final class MessageStampRequest extends JsonRequest {


    private final long messageId;

    public MessageStampRequest(String target, String hash, String data, long message, boolean gv) {
        super(true, true);
        messageId = message;
        request.addParam("gt", "stamp");
        request.addParam("op", "sst");
        request.addParam("h", hash);
        request.addParam("t", target);

        request.addParam("d", data);
        request.addLongParam(message, "m");
        // "pts"=1 is sent only when gv is true; otherwise the parameter is absent rather than 0.
        if (gv) request.addIntParam(1, "pts");
        request.addIntParam(2, "of");
    }

    @Override
    protected String getRequestURL() {
        return CdnConfig.DOMAIN + "sop";
    }

    @Override
    public long getMessageId() {
        return messageId;
    }
}
