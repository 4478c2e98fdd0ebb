/*
 * Holds one purchasable item parsed from JSON: its key, crystal cost, currency and an integer
 * value. Only parse creates instances, and it throws JSONException when a field is missing.
 */
package app.effect;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseInfo {

    public final String key;
    public final int crystalCost;
    public final String currency;
    public final int value;

    private PurchaseInfo(final String key, final int crystalCost, final String currency, final int value) {
        this.key = key;
        this.crystalCost = crystalCost;
        this.currency = currency;
        this.value = value;
    }

    public static PurchaseInfo parse(final JSONObject jo) throws JSONException {
        final String key = jo.getString("k");
        final int crystalCost = jo.getInt("crystal_cost");
        final String currency = jo.getString("currency");
        // The value is read as a double and cast to int, which truncates toward zero; for example,
        // 4.99 becomes 4.
        final int cents = (int) jo.getDouble("value");
        return new PurchaseInfo(key, crystalCost, currency, cents);
    }
}
