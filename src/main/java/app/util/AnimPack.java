package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import app.chat.CdnConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An animation pack: the animated stamps of one plugin ("com.renlevik.plugin.<key>", stamps named
 * "<key>_<n>") or the gift animations under the app's own package name.
 * <p>
 * A pack is a folder named after its package (under {@link CdnConfig#baseUrl}, the app's data
 * folder) that holds {@code anim.json} and the frames, one file per frame named
 * "<animation>_<frame index>". Each animation's preview image is the app file named after the
 * animation ({@link Context#getFileStreamPath}), where the stamp grids read it.
 * <p>
 * {@code anim.json}: {"AnimationSets":{"Animation":[{"name":"duck_1","delays":[100,100,150],
 * "duration":1200,"alpha":[1,0],"scale":[0.5,1],"translate":[0,0,0.5,0]}, ...]}}. "delays" holds
 * one delay in ms per frame, so its length is the frame count. The other keys describe the view
 * animation that runs while the frames play (duration in ms, defaulting to the frames' total;
 * alpha and scale as [from, to]; translate as [fromX, toX, fromY, toY] in multiples of the view's
 * size); each is optional.
 * <p>
 * A pack that is not on the device is fetched from the CDN folder of its package
 * (CdnConfig.cloudfrontHostI + package + "/"): anim.json, the frames under their file names, and
 * the previews through {@link AppUtils#downloadScaledImage}.
 */
public final class AnimPack {
    private static final String JSON_NAME = "anim.json";

    private final File dir;
    private final Resources resources;
    private JSONObject json = null;

    public AnimPack(Context context, String pkg) {
        this.dir = packDir(context, pkg);
        this.resources = context.getResources();
    }

    public AnimPack(File parent, String pkg) {
        this.dir = new File(parent, pkg);
        this.resources = null;
    }

    /**
     * Reads anim.json; a pack that is missing or unreadable stays empty (getNames throws, the
     * getters return null).
     */
    public final void load() {
        try {
            final String text = loadJson();
            json = text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
    }

    /**
     * The text of anim.json, or null when the pack has none.
     */
    public final String loadJson() {
        final File file = new File(dir, JSON_NAME);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(AppUtils.readFileBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The animation names in the order of anim.json.
     */
    public final String[] getNames() throws JSONException {
        if (json == null) {
            throw new JSONException("pack not loaded: " + dir.getName());
        }
        final JSONArray array = animations(json);
        final String[] names = new String[array.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = array.getJSONObject(i).getString("name");
        }
        return names;
    }

    /**
     * The frames of the named animation, looping, or null when the pack has no such animation or
     * a frame can't be decoded.
     */
    public final AnimationDrawable getAnimationDrawable(String name) {
        final JSONObject anim = find(name);
        if (anim == null) {
            return null;
        }
        final PluginAnim entry = new PluginAnim(dir, dir.getName(), anim);
        if (entry.frameCount == 0) {
            return null;
        }
        final AnimationDrawable drawable = new AnimationDrawable();
        for (int i = 0; i < entry.frameCount; i++) {
            final Bitmap bitmap = BitmapFactory.decodeFile(entry.getFrameFile(i).getAbsolutePath());
            if (bitmap == null) {
                return null;
            }
            drawable.addFrame(new BitmapDrawable(resources, bitmap), entry.frameDelays[i]);
        }
        drawable.setOneShot(false);
        return drawable;
    }

    /**
     * The view animation that accompanies the named animation's frames, or null when the pack has
     * no such animation. Without alpha, scale or translate it holds the view still for the
     * duration.
     */
    public final AnimationSet getAnimationSet(String name) {
        final JSONObject anim = find(name);
        if (anim == null) {
            return null;
        }
        final PluginAnim entry = new PluginAnim(dir, dir.getName(), anim);
        long total = 0;
        for (int delay : entry.frameDelays) {
            total += delay;
        }
        final long duration = anim.optLong("duration", total > 0 ? total : 1000);
        final AnimationSet set = new AnimationSet(true);
        final JSONArray alpha = anim.optJSONArray("alpha");
        if (alpha != null) {
            set.addAnimation(new AlphaAnimation((float) alpha.optDouble(0, 1), (float) alpha.optDouble(1, 1)));
        }
        final JSONArray scale = anim.optJSONArray("scale");
        if (scale != null) {
            final float from = (float) scale.optDouble(0, 1), to = (float) scale.optDouble(1, 1);
            set.addAnimation(new ScaleAnimation(from, to, from, to,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        }
        final JSONArray translate = anim.optJSONArray("translate");
        if (translate != null) {
            set.addAnimation(new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, (float) translate.optDouble(0, 0),
                    Animation.RELATIVE_TO_SELF, (float) translate.optDouble(1, 0),
                    Animation.RELATIVE_TO_SELF, (float) translate.optDouble(2, 0),
                    Animation.RELATIVE_TO_SELF, (float) translate.optDouble(3, 0)));
        }
        if (set.getAnimations().isEmpty()) {
            set.addAnimation(new AlphaAnimation(1f, 1f));
        }
        set.setDuration(duration);
        return set;
    }

    private JSONObject find(String name) {
        if (json == null || name == null) {
            return null;
        }
        try {
            final JSONArray array = animations(json);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject anim = array.getJSONObject(i);
                if (name.equals(anim.optString("name"))) {
                    return anim;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static JSONArray animations(JSONObject json) throws JSONException {
        return json.getJSONObject("AnimationSets").getJSONArray("Animation");
    }

    private static File packDir(Context context, String pkg) {
        final String base = CdnConfig.baseUrl != null ? CdnConfig.baseUrl
                : new File(context.getFilesDir(), "aha").getAbsolutePath();
        return new File(base, pkg);
    }

    /**
     * True when the pack's anim.json, every frame and every preview are on the device.
     */
    public static boolean isDownloaded(Context context, String pkg) {
        final File dir = packDir(context, pkg);
        final ArrayList<PluginAnim> entries = readEntries(dir, pkg);
        if (entries == null) {
            return false;
        }
        for (PluginAnim entry : entries) {
            if (!context.getFileStreamPath(entry.name).exists()) {
                return false;
            }
            for (int i = 0; i < entry.frameCount; i++) {
                if (!entry.getFrameFile(i).exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The animations of a pack. Without a local anim.json it is fetched from the pack's CDN folder
     * first (network: call off the main thread). Null when it can't be had or read.
     */
    public static ArrayList<PluginAnim> listEntries(Context context, String pkg) {
        final File dir = packDir(context, pkg);
        final File file = new File(dir, JSON_NAME);
        if (!file.isFile()) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            if (!download(CdnConfig.cloudfrontHostI + pkg + "/" + JSON_NAME, file)) {
                return null;
            }
        }
        return readEntries(dir, pkg);
    }

    private static ArrayList<PluginAnim> readEntries(File dir, String pkg) {
        final File file = new File(dir, JSON_NAME);
        if (!file.isFile()) {
            return null;
        }
        try {
            final JSONArray array = animations(new JSONObject(
                    new String(AppUtils.readFileBytes(file), StandardCharsets.UTF_8)));
            final ArrayList<PluginAnim> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(new PluginAnim(dir, pkg, array.getJSONObject(i)));
            }
            return list;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads url into file through a temporary file, so a broken transfer leaves no file.
     */
    private static boolean download(String url, File file) {
        final File temp = new File(file.getParentFile(), "tmp" + System.currentTimeMillis() + "_" + file.getName());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CdnConfig.route(url)).openConnection();
            conn.setConnectTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                final byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return temp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            temp.delete();
        }
    }

    /**
     * One animation of a pack: its name, its frames and their delays, and where they are kept and
     * fetched.
     */
    public static final class PluginAnim {
        public final String name;
        public final int frameCount;
        public final int[] frameDelays;
        private final File dir;
        private final String pkg;

        PluginAnim(File dir, String pkg, JSONObject anim) {
            this.dir = dir;
            this.pkg = pkg;
            this.name = anim.optString("name");
            final JSONArray delays = anim.optJSONArray("delays");
            this.frameCount = delays == null ? 0 : delays.length();
            this.frameDelays = new int[frameCount];
            for (int i = 0; i < frameCount; i++) {
                frameDelays[i] = delays.optInt(i, 100);
            }
        }

        /**
         * Makes the pack's folder, where the frames are written.
         */
        public static void preparePackage(String pkg) {
            if (CdnConfig.baseUrl != null) {
                new File(CdnConfig.baseUrl, pkg).mkdirs();
            }
        }

        public final File getFrameFile(int index) {
            return new File(dir, name + "_" + index);
        }

        public final String getFrameUrl(int index) {
            return CdnConfig.cloudfrontHostI + pkg + "/" + name + "_" + index;
        }

        /**
         * The CDN folder of the preview, in the form AppUtils.downloadScaledImage takes it with
         * the animation name (cloudfrontHostI + folder + "/scale/" + name).
         */
        public final String getPreviewUrl() {
            return pkg;
        }
    }
}
