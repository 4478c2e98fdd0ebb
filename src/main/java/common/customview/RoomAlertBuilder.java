/*
 * Builds a room-styled alert dialog on a custom layout that is inflated once in the constructor
 * and kept in mTotalView. The setters write straight into that layout's child views instead of the
 * base builder's fields: message text, action and cancel buttons, background, title icon and a
 * looping Lottie animation. The static helper rebuilds a raw Lottie JSON resource with new colors,
 * and setLottie plays the result. show() creates the dialog from the base builder, which already
 * holds the custom view, and returns null if anything fails.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;

import io.agora.chatroom.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomAlertBuilder extends AlertDialog.Builder {
    /**
     * Resolves the string and drawable resources that the int-based overloads pass on to their
     * text or Drawable versions.
     */
    private final Context mContext;
    private TextView mMessage;
    /**
     * Read only by show() for touch-outside cancelling; nothing in this class changes it from
     * true.
     */
    private boolean mCancelable = true;

    public RoomAlertBuilder(Activity context) {
        super(context);
        this.mContext = context;
        View customView = context.getLayoutInflater().inflate(R.layout.room_alert_dialog, null, false);

        mMessage = customView.findViewById(R.id.message);
        setView(customView);
        // Kept so the later setters can look up child views by id; setBackground, setIcon,
        // setLottie and the button setters all depend on it.
        mTotalView = customView;
    }

    /**
     * Reads a raw Lottie JSON resource and replaces the colors of its first four layers
     * with the given RGB color (alpha is ignored).
     */
    public static String getColoredLottieJsonString(Context context, int resInt, int color) {
        // Lines are joined without their line breaks, which JSON parsing tolerates between tokens;
        // if reading fails, the partial text flows on and any parse error is caught below.
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getResources().openRawResource(resInt), StandardCharsets.UTF_8));
            String str;
            while ((str = reader.readLine()) != null) {
                builder.append(str);
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        String jsonString = builder.toString();

        // These four arrays start empty, so a layer that is absent or fails to parse leaves its
        // array empty and the matching replace further down is skipped.
        JSONArray fillColorJsonArray = new JSONArray();

        JSONArray BGColorJsonArray = new JSONArray();

        JSONArray COfromColorJsonArray = new JSONArray();

        JSONArray COtoColorJsonArray = new JSONArray();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray layersJsonArray = (JSONArray) jsonObject.get("layers");
            // Only layers 0 to 3 are inspected, each along layers[i].shapes[0].it[1].c.k, except
            // layer 3, which reads it[2]; any later layers are ignored.
            for (int i = 0; i < layersJsonArray.length(); i++) {
                if (i == 0) {
                    JSONObject it0JsonObject = ((JSONArray) layersJsonArray.getJSONObject(i).get("shapes")).getJSONObject(0);
                    JSONObject it1JsonObject = ((JSONArray) it0JsonObject.get("it")).getJSONObject(1);
                    JSONObject cJsonObject = (JSONObject) it1JsonObject.get("c");
                    fillColorJsonArray = (JSONArray) cJsonObject.get("k");
                } else if (i == 1) {
                    JSONObject it0JsonObject = ((JSONArray) layersJsonArray.getJSONObject(i).get("shapes")).getJSONObject(0);
                    JSONObject it1JsonObject = ((JSONArray) it0JsonObject.get("it")).getJSONObject(1);
                    JSONObject cJsonObject = (JSONObject) it1JsonObject.get("c");
                    BGColorJsonArray = (JSONArray) cJsonObject.get("k");
                } else if (i == 2) {
                    JSONObject it0JsonObject = ((JSONArray) layersJsonArray.getJSONObject(i).get("shapes")).getJSONObject(0);
                    JSONObject it1JsonObject = ((JSONArray) it0JsonObject.get("it")).getJSONObject(1);
                    JSONObject cJsonObject = (JSONObject) it1JsonObject.get("c");
                    COfromColorJsonArray = (JSONArray) cJsonObject.get("k");
                } else if (i == 3) {
                    JSONObject it0JsonObject = ((JSONArray) layersJsonArray.getJSONObject(i).get("shapes")).getJSONObject(0);
                    JSONObject it1JsonObject = ((JSONArray) it0JsonObject.get("it")).getJSONObject(2);
                    JSONObject cJsonObject = (JSONObject) it1JsonObject.get("c");
                    COtoColorJsonArray = (JSONArray) cJsonObject.get("k");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Recoloring is textual: each array's serialized form is searched for in the whole JSON
        // text, and every occurrence is replaced, not only the one in the layer it was read from.
        String fillColorStr = fillColorJsonArray.toString();
        String BgColorStr = BGColorJsonArray.toString();
        String COstartColorStr = COfromColorJsonArray.toString();
        String COEndColorStr = COtoColorJsonArray.toString();
        // Alpha bits are masked off; for example color 0x80FF8000 gives r=255, g=128, b=0 and
        // colorStr "[255,128,0,1]".
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = (color & 0xff);
        String colorStr = "[" + r + "," + g + "," + b + ",1]";

        if (fillColorJsonArray.length() > 0) jsonString = jsonString.replace(fillColorStr, colorStr);
        if (BGColorJsonArray.length() > 0) jsonString = jsonString.replace(BgColorStr, colorStr);
        if (COfromColorJsonArray.length() > 0) jsonString = jsonString.replace(COstartColorStr, colorStr);
        if (COtoColorJsonArray.length() > 0) jsonString = jsonString.replace(COEndColorStr, colorStr);

        return jsonString;
    }

    /**
     * Sets the background of the layout's R.id.layout container, which show() leaves visible by
     * making the window background transparent.
     */
    public void setBackground(int bgId){
        mTotalView.findViewById(R.id.layout).setBackgroundResource(bgId);
    }

    @Override
    public AlertDialog.Builder setIcon(int iconId) {
        return setIcon(mContext.getResources().getDrawable(iconId));
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        // Puts the drawable to the left of the title text when the layout has a title view;
        // returns this either way.
        if (mTotalView != null) {//兼容dialog
            TextView title = mTotalView.findViewById(R.id.title);
            if (title != null) {
                title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
        } else {
            return super.setIcon(icon);
        }
        return this;
    }

    /**
     * The empty LottieDrawable is attached and shown at once, and the animation only appears after
     * the recolored JSON is parsed and the listener assigns the composition. It then loops forever
     * at half speed. Only the low 24 bits of the fixed color argument are used by the helper.
     */
    public RoomAlertBuilder setLottie(int id) {
        final LottieDrawable lottieDrawable = new LottieDrawable();
        lottieDrawable.setSpeed(.5f);
        ImageView iconView = mTotalView.findViewById(R.id.iv_icon);
        iconView.setImageDrawable(lottieDrawable);
        iconView.setVisibility(View.VISIBLE);
        LottieCompositionFactory
                .fromJsonString(getColoredLottieJsonString(mContext, id, 16535648), null)
                .addListener(result -> {
                    try {
                        lottieDrawable.setComposition(result);
                        lottieDrawable.setRepeatMode(LottieDrawable.RESTART);
                        lottieDrawable.setRepeatCount(LottieDrawable.INFINITE);
                        lottieDrawable.enableMergePathsForKitKatAndAbove(true);
                        lottieDrawable.playAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence charSequence) {
        // Writes into the layout's message view, so the base builder's own message is never set.
        mMessage.setText(charSequence);
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        // The title argument is discarded, so both setTitle overloads have no effect on the
        // dialog.
        return this;
    }

    public RoomAlertBuilder setOnActionCancelListener(int textId, int backId, View.OnClickListener listener) {
        // A backId of 0 keeps the button's layout background, because the String overload only
        // applies non-zero ids.
        return setOnActionCancelListener(mContext.getString(textId), backId, listener);
    }

    @Override
    public AlertDialog.Builder setMessage(int textId) {
        return setMessage(mContext.getString(textId));
    }

    public RoomAlertBuilder setOnActionCancelListener(int textId, View.OnClickListener listener) {
        return setOnActionCancelListener(mContext.getString(textId), 0, listener);
    }

    public RoomAlertBuilder setOnActionListener(int textId, View.OnClickListener listener) {
        return setOnActionListener(mContext.getString(textId), 0, listener);
    }

    /**
     * A null text hides the action button; otherwise its text and click listener are set, and a
     * non-zero backId replaces its background.
     */
    public RoomAlertBuilder setOnActionListener(String text, int backId, View.OnClickListener listener) {
        TextView actionButton = mTotalView.findViewById(R.id.bt_action);
        if(backId != 0)
            actionButton.setBackgroundResource(backId);
        if (text == null)
            actionButton.setVisibility(View.GONE);
        else {
            actionButton.setText(text);
            actionButton.setOnClickListener(listener);
        }

        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(int textId) {
        return setTitle(mContext.getString(textId));
    }

    public RoomAlertBuilder setOnActionCancelListener(String text, int backId, View.OnClickListener listener) {
        // Unlike the action button, this button is always made visible and its text is set even
        // when it is null.
        TextView actionButton = mTotalView.findViewById(R.id.bt_cancel);
        if(backId != 0)
            actionButton.setBackgroundResource(backId);
        actionButton.setText(text);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(listener);
        return this;
    }

    @Override
    public AlertDialog show(){
        try {
            AlertDialog dialog = super.create();
            dialog.show();
            // Clearing the window background after show() lets the custom layout's own background
            // define the dialog's look.
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(mCancelable);
            return dialog;
        } catch (Exception ignore){
            ignore.printStackTrace();
            return null;
        }

    }

    /**
     * Protected so that subclasses can reach the inflated layout's views.
     */
    protected View mTotalView;
}
