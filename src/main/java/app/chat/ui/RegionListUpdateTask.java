package app.chat.ui;

import android.app.Activity;

import app.adapter.CountryCodeAdapter;

import common.customview.CustomAlertBuilderList;

import java.util.ArrayList;

/**
 * Runs on the UI thread once the country names have loaded: the first row of the region picker
 * names the user's country, and the row of the region in use is checked.
 */
final class RegionListUpdateTask implements Runnable {
    final Activity activity;
    final CustomAlertBuilderList builder;
    final String countryCode;
    final String regionKey;
    final ArrayList<String> items;

    RegionListUpdateTask(Activity activity, CustomAlertBuilderList builder, String countryCode,
                         String regionKey, ArrayList<String> items) {
        this.activity = activity;
        this.builder = builder;
        this.countryCode = countryCode;
        this.regionKey = regionKey;
        this.items = items;
    }

    @Override
    public void run() {
        try {
            // The country's name in the user's language, else the one in the mobilecode asset.
            String country = CountryCodeAdapter.languageNames.get(countryCode);
            if (country == null) {
                country = CountryCodeAdapter.countryNames.get(countryCode);
            }
            if (country != null && !items.get(0).endsWith(")")) {
                items.set(0, items.get(0) + " (" + country + ")");
            }
            int selected = 0;
            if ("region_Global".equals(regionKey)) {
                selected = 1;
            } else if (regionKey != null) {
                for (int i = 2; i < items.size(); i++) {
                    if (regionKey.equals(ChatDialogs.getRegionKey(activity, items.get(i)))) {
                        selected = i;
                        break;
                    }
                }
            }
            // Also redraws the rows, the renamed first one included.
            builder.setSelectedPosition(selected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
