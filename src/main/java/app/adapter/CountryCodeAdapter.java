/*
 * Loads the country codes and names from a bundled asset, and the country-name map for the device
 * language from a cached JSON file. When that file is missing it downloads it on a background
 * thread. Results go into maps the caller passes in, and the caller hears of success through
 * UpdateCallback.onUpdate(0, null). The static loading flag stops a second download from starting
 * while one runs.
 */
package app.adapter;

import app.util.AppUtils;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.SparseArray;

import app.chat.CdnConfig;

import app.dispatch.ArgRunnable;

import call.UpdateCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Adapter
 * to show country code
 */
public final class CountryCodeAdapter {
    /**
     * URL prefix for the language JSON files; downloadJson appends the two-letter language code to
     * it.
     */
    private static final String LANGUAGE_PATH_PREFIX = CdnConfig.cloudfrontHostH + "lan/";

    public final static String FLAG_PATH_PREFIX = CdnConfig.cloudfrontHostH + "flag/";

    static {
        new SparseArray<>();
    }

    /**
     * Static holders live for the whole process, so data loaded into them is reused across calls.
     */
    public final static ArrayList<String> fileList = new ArrayList<>();
    public final static HashMap<String, String> countryNames = new HashMap<>();
    public final static HashMap<String, String> languageNames = new HashMap<>();

    /**
     * Set when a download starts and cleared by downloadJson on success, on a non-200 reply and on
     * failure, so a later loadCodes can try again.
     */
    private static boolean loading = false;

    /**
     * Loads the country codes and names from the {@literal mobilecode} asset,
     * then the language names for the default locale's language from the
     * cached file in {@link CdnConfig#rootDir}, downloading it in the
     * background when it is missing.
     *
     * @param acc      Activity
     * @param fileList country code
     * @param names    country names
     */
    public static void loadCodes(final Activity acc
            , final ArrayList<String> fileList
            , final HashMap<String, String> names
            , final HashMap<String, String> langs
            , final UpdateCallback listener) {
        // Any exception is printed and swallowed; in that case the listener is not called.
        try {
            String line;
            // Codes load only while fileList is empty, so repeat calls add no duplicates.
            if (fileList.size() == 0) {
                final AssetManager assets = acc.getAssets();
                BufferedReader r =
                        new BufferedReader(new InputStreamReader(assets.open("mobilecode")));
                while ((line = r.readLine()) != null) {
                    // Only the first two space-separated tokens are used; for example the line "44
                    // UK" gives code "44" and name "UK".
                    String[] ss = line.split(" ");
                    final String code = ss[0];
                    final String name = ss[1];
                    fileList.add(code);
                    names.put(code, name);
                }
            }
            // When langs is already filled, nothing is read and the listener is told at once.
            if (langs.size() == 0) {
                // The default locale's language is cut to two characters, for example "en", and
                // used as the cache file name under CdnConfig.rootDir.
                final String currLang = Locale.getDefault().getLanguage().substring(0, 2);

                final File file = new File(CdnConfig.rootDir, currLang);
                if (file.exists()) {
                    final String jobStr = new String(AppUtils.readFully(file), "UTF-8");
                    // The file holds one flat JSON object; each value is cast to String, so a
                    // non-string value throws and is caught below.
                    final JSONObject job = new JSONObject(jobStr);
                    final Iterator<String> itr = job.keys();
                    while (itr.hasNext()) {
                        final String key = itr.next();
                        final String value = (String) job.get(key);
                        langs.put(key, value);
                    }
                    listener.onUpdate(0, null);
                } else {
                    // While a download is running this call returns without notifying its
                    // listener; only the listener given to the download hears the result.
                    if (loading) return;
                    loading = true;
                    //download it
                    new Thread(new ArgRunnable(currLang, langs, listener)).start();
                }
            } else {
                listener.onUpdate(0, null);
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

    }

    /**
     * Fetches fileName under LANGUAGE_PATH_PREFIX through CdnConfig.route. On HTTP 200 it parses
     * the first body line as a JSON object, copies its entries into langs and saves that line to
     * rootDir/fileName. A non-null listener gets onUpdate(0, null) after any reply, including a
     * non-200 one; an exception clears loading and skips the listener.
     */
    public static void downloadJson(String fileName,
                                    final HashMap<String, String> langs,
                                    final UpdateCallback listener) {

        try {

            URL url = new URL(CdnConfig.route(LANGUAGE_PATH_PREFIX + fileName));

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            // Connect timeout of 10000 ms.
            urlConnection.setConnectTimeout(10000);
            int resCode = urlConnection.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                urlConnection.getResponseMessage();

                BufferedReader reader;
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // Only the first line is read, so the JSON body must be on one line.
                String jsonStr = reader.readLine();

                //success, try to read it
                final JSONObject job = new JSONObject(jsonStr);
                final Iterator<String> itr = job.keys();
                while (itr.hasNext()) {
                    final String key = itr.next();
                    final String value = (String) job.get(key);
                    langs.put(key, value);
                }
                // store it
                File file = new File(CdnConfig.rootDir, fileName);
                // Saved only after parsing succeeds, so a broken body leaves no file and a later
                // loadCodes downloads it again.
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(jsonStr.getBytes());
                fos.close();
                reader.close();
            }
            // Clearing loading here lets a later loadCodes start a new download.
            urlConnection.disconnect();
            loading = false;
            if (listener != null) {
                listener.onUpdate(0, null);
            }
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
        }

    }

}
