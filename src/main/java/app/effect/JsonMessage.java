/*
 * Wraps a JSONObject and reads fields under fixed short keys, turning a missing or mistyped value
 * into a default instead of an exception. The hash is computed once from the serialized JSON at
 * construction. Both equals and hashCode depend only on that hash. fromMap builds the object from
 * string pairs and returns null if that fails.
 */
package app.effect;

import java.util.Map;

import org.json.JSONObject;

public final class JsonMessage
{
    /**
     * Fixed at construction, so later edits to the object returned by getJson do not change
     * equality or hashing.
     */
    private final int hash;
    private JSONObject json;

    private JsonMessage(JSONObject jsonObject)
    {
        json = jsonObject;
        hash = jsonObject.toString().hashCode();
    }

    public static JsonMessage wrap(JSONObject json)
    {
        return new JsonMessage(json);
    }

    /**
     * Every value is stored as a string, so a numeric-looking entry such as "5" later fails getInt
     * and returns -1.
     */
    public static JsonMessage fromMap(Map<String, String> map)
    {
        try
        {
            final JSONObject jsObject = new JSONObject();
            for (String k : map.keySet())
            {
                jsObject.put(k, map.get(k));
            }
            final JsonMessage jsMsg = new JsonMessage(jsObject);
            jsMsg.json = jsObject;
            return jsMsg;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public final String getText()
    {
        try
        {
            return json.getString("d");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public final String getContent()
    {
        try
        {
            return json.getString("e");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public final String getExtra()
    {
        try
        {
            return json.getString("f");
        }
        catch (Exception e)
        {
            return "";
        }

    }

    @Override
    public final boolean equals(Object obj)
    {
        // Two messages are equal when their serialized JSON has the same String hash.
        return ((JsonMessage) obj).hash == hash;
    }

    public final int getType()
    {
        try
        {
            return json.getInt("g");
        }
        catch (Exception e)
        {
            return 1;
        }
    }

    public final String getImageUrl()
    {
        try
        {
            return json.getString("img");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    @Override
    public final int hashCode()
    {
        return hash;
    }

    public final JSONObject getJson()
    {
        return json;
    }

    public final int getInt(String key)
    {
        try
        {
            return json.getInt(key);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    public final String getName()
    {
        try
        {
            return json.getString("n");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public final String getDetail()
    {
        try
        {
            return json.getString("d");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public final long getTimestamp()
    {
        try
        {
            return json.getLong("ts");
        }
        catch (Exception e)
        {
            return System.currentTimeMillis();
        }
    }

    public final long getTimestampOrNow()
    {
        try
        {
            long timestamp;
            // Checking has first avoids the exception path for a missing key; a non-numeric "ts"
            // still ends in the catch and gives the current time.
            if (json.has("ts"))
            {
                timestamp = json.getLong("ts");
            }
            else
            {
                timestamp = System.currentTimeMillis();
            }
            return timestamp;
        }
        catch (Exception e) { }
        return System.currentTimeMillis();
    }

    public final String getString(final String key)
    {
        try
        {
            return json.getString(key);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public final boolean hasKey(final String key)
    {
        return json.has(key);
    }

    @Override
    public final String toString()
    {
        return json.toString();
    }
}
