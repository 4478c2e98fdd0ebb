// Stand-in for the Facebook SDK (facebook-core): sign-in services are not rebuilt; carries the answer the stand-in GraphRequest computes.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final GraphRequest request;
    private final JSONObject graphObject;

    public GraphResponse(GraphRequest request, JSONObject graphObject) {
        this.request = request;
        this.graphObject = graphObject;
    }

    public JSONObject getJSONObject() {
        return graphObject;
    }
}
