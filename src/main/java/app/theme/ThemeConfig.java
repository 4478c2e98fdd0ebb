/*
 * Loads a theme's JSON settings from the "config" asset of another installed package and exposes
 * them as colors. load reads and parses the asset, keeps some values in instance fields and copies
 * others straight into static defaults of the tab strip, tab layout and arc menu, so it must run
 * before those widgets are built. The instance getters read the parsed JSONObject on demand. A
 * lazily parsed ListItemConfig is cached and shared by getCardColor and applyTextColors. A value
 * of 0 throughout means the key was absent.
 */
package app.theme;

import android.content.Context;

import com.renlevik.view.arcmenu.ArcMenuFlat;

import common.customview.SlidingTabLayout;
import common.customview.SlidingTabStrip;

import call.CallItemViewHolder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeConfig {
    /**
     * Colors for list items; 0 in a field means its key was missing, and applyTextColors then
     * leaves that view's color unchanged.
     */
    public static final class ListItemConfig {
        public int primaryColor;
        public int secondaryColor;
        private int cardColor;

        static int getCardColor(ListItemConfig item) {
            return item.cardColor;
        }

        /**
         * Every field starts at 0 and is overwritten only when its key exists; a key holding a
         * non-integer makes getInt throw, and both callers catch that.
         */
        static ListItemConfig parse(JSONObject config) throws JSONException {
            ListItemConfig item = new ListItemConfig();
            item.primaryColor = 0;
            item.secondaryColor = 0;
            item.cardColor=0;
            if (config.has("sibcd")) {
                config.getInt("sibcd");
            }
            if(config.has("sibcn")) {
                item.secondaryColor=config.getInt("sibcn") ;
            }
            if(config.has("sibcm")) {
                item.primaryColor=config.getInt("sibcm")  ;
            }
            if(config.has("aic")) {
                config.getInt("aic");
            }
            // cbic - card color
            if(config.has("cbic")) {
                item.cardColor = config.getInt("cbic");
            }
            return item;
        }
    }
    public JSONObject config;
    /**
     * Returns null when no theme package is given or when any step fails, for example when the
     * package is not installed, the asset is missing or the JSON is invalid; ThemeManager treats
     * null as the default look.
     */
    public static ThemeConfig load(Context context, String pkg) {
        // With no package, the static widget defaults are put back so an earlier theme's colors
        // don't linger.
        if (pkg == null || pkg.length() == 0) {
            SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR = 0x5fffffff;
            SlidingTabStrip.DEFAULT_BOTTOM_BORDER_COLOR = 0;

            SlidingTabStrip.DEFAULT_BKGROUND_COLOR = 0;

            ArcMenuFlat.defaultRadius = 0;
            SlidingTabLayout.TEXT_COLOR = -1;
            SlidingTabLayout.SELECTION_COLOR = 0;

            return null;
        }
        try {
            ThemeConfig me = new ThemeConfig();
            InputStream is = context.getPackageManager().getResourcesForApplication(pkg).getAssets().open("config");
            InputStreamReader streamReader = new InputStreamReader(is);

            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(streamReader);
            // Lines are joined without separators, which leaves valid JSON intact because a raw
            // newline in it can only be whitespace.
            String line = reader.readLine();

            //read until the end of the file
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
            String jsonString = sb.toString();
            // Closing is best effort; a failure here doesn't stop the text already read from being
            // parsed.
            try {
                is.close();
                streamReader.close();
            } catch (Exception ignored) {
            }
            me.config = new JSONObject(jsonString);
            JSONObject config = me.config;
            // mainBgColor
            if (config.has("mbc")) {
                me.backgroundColor = config.getInt("mbc");
            }
            // mpts_selectedIndicatorColor
            if (config.has("mptsc")) {
                SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR = config.getInt("mptsc");
            }
            // mpts_bottomBorderColor
            if (config.has("mptbbc")) {
                SlidingTabStrip.DEFAULT_BOTTOM_BORDER_COLOR = config.getInt("mptbbc");
            }
            // mpts_backgroundColor
            if (config.has("mptbc")) {
                SlidingTabStrip.DEFAULT_BKGROUND_COLOR = config.getInt("mptbc");
            }

            // mmh_color
            if (config.has("mmhc")) {
                ArcMenuFlat.defaultRadius = config.getInt("mmhc");
                // The mask clears every bit outside 0x2fffffff, so a top byte of 0xff becomes
                // 0x2f.
                ArcMenuFlat.defaultRadius &= 0x2fffffff;
            }
            // mpts_textColor
            if (config.has("mpttc")) {
                SlidingTabLayout.TEXT_COLOR = config.getInt("mpttc");
            }
            if (config.has("lsc")) {
                SlidingTabLayout.SELECTION_COLOR = config.getInt("lsc");
                me.selectionColor = SlidingTabLayout.SELECTION_COLOR;
                // Only the copy kept here is masked, so 0xff112233 becomes 0x5f112233 while the
                // tab layout keeps the unmasked value.
                me.selectionColor &= 0x5fffffff;
            }
            // An absent key gives 0, which ThemeManager reads as no accent.
            if (config.has("mac")) {
                me.accentColor = config.getInt("mac");
            } else {
                me.accentColor = 0;
            }


            ThemeManager.loadDrawable(context, "bkg_tab");
            if (config.has("as")) {
                config.getInt("as");
            }
            if (config.has("icd")) {
                me.iconScale = config.getInt("icd");
            }
            return me;
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
        return null;
    }

    public int selectionColor;
    public int iconScale;
    public int accentColor;
    /**
     * Parsed on first use by getCardColor or applyTextColors and reused after that.
     */
    private ListItemConfig siblingConfig;

    public int backgroundColor;

    // get color from config value cbic
    public final int getCardColor() {
        try {
            // If parsing throws, 0 is returned and siblingConfig stays null, so the next call
            // parses again.
            if (siblingConfig == null) {
                siblingConfig = ListItemConfig.parse(this.config);
            }
            return ListItemConfig.getCardColor(siblingConfig);
        } catch (Exception ex) {
            return 0;
        }
    }


    /**
     * Returns the "ebc" value, or 0 when it is absent or unreadable.
     */
    public final int getEnabledColor() {
        int color = 0;
        try {
            // enabled background color
            if (this.config.has("ebc")) {
                color = this.config.getInt("ebc");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return color;
    }

    /**
     * ageView takes primaryColor and nameView takes secondaryColor, and a color of 0 is skipped.
     */
    public final void applyTextColors(CallItemViewHolder holder) {
        try {
            if (siblingConfig == null) {
                siblingConfig = ListItemConfig.parse(this.config);
            }
            if (siblingConfig.primaryColor != 0) {
                holder.ageView.setTextColor(siblingConfig.primaryColor);
            }
            if (siblingConfig.secondaryColor != 0) {
                holder.nameView.setTextColor(siblingConfig.secondaryColor);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
