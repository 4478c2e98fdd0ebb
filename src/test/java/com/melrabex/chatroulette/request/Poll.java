package com.melrabex.chatroulette.request;

import static org.junit.Assert.assertEquals;

import app.effect.JsonMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** What another account's phone gets from its chat poll, given that account's login answer. */
public final class Poll {
    private Poll() {
    }

    public static List<String> texts(JSONObject login) throws Exception {
        ListRequest poll = new ListRequest(login.getString("l"), "http://" + login.getString("e") + "/");
        assertEquals(0, poll.getJSONResult());
        List<String> texts = new ArrayList<>();
        for (Object item : poll.items) {
            texts.add(((JsonMessage) item).getText());
        }
        return texts;
    }

    /** The "k" of each card the poll brings (call events: "friendcall", "frienddecline", ...). */
    public static List<String> kinds(JSONObject login) throws Exception {
        ListRequest poll = new ListRequest(login.getString("l"), "http://" + login.getString("e") + "/");
        assertEquals(0, poll.getJSONResult());
        List<String> kinds = new ArrayList<>();
        for (Object item : poll.items) {
            kinds.add(((JsonMessage) item).getJson().optString("k"));
        }
        return kinds;
    }
}
