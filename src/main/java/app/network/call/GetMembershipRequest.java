/*
 * Queries the CDN sop endpoint with gt=gmbp; GetCallInfoRequest uses the same endpoint with a
 * different gt value.
 */
package app.network.call;

import app.chat.CdnConfig;

import com.melrabex.chatroulette.request.JsonRequest;

public final class GetMembershipRequest extends JsonRequest {

    public GetMembershipRequest() {
        super(true, true);
        request.addParam("gt", "gmbp");
    }

    @Override
    protected final String getRequestURL() {
        return CdnConfig.cdnUrl + "sop";
    }
}
