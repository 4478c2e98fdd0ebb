/*
 * Marks fileName in SessionManager.skipSet and downloads the joined key, then writes the bytes to
 * disk. Only after a successful write does it remove the mark and call cb.onUpdate(0, fileName).
 */
package app.chat;

import com.melrabex.chatroulette.request.ImageDownloader;
import com.velbetro.sayhi.SessionManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

/**
 * Downloads the bytes for keyHead + '_' + keyTail, e.g. "a" and "b" give "a_b", and writes them to
 * a file named fileName under CdnConfig.rootDir.
 */
public final class CacheWriteTask implements Runnable {

    /**
     * Also serves as the entry placed in skipSet and the value passed to the callback.
     */
    public final String fileName;
    public final String keyHead;
    public final String keyTail;
    public final call.UpdateCallback cb;

    public CacheWriteTask(String key, String keyHead, String keyTail, call.UpdateCallback cb) {
        this.fileName = key;
        this.keyHead = keyHead;
        this.keyTail = keyTail;
        this.cb = cb;
    }

    @Override
    public void run() {
        final String keyHead = this.keyHead, keyTail = this.keyTail;
        final call.UpdateCallback cb = this.cb;
        final HashSet<String> skip = SessionManager.skipSet;
        final String key = this.fileName;
        // The mark is set before the download and stays in the set whenever the task ends early,
        // whether from null or empty data or from an exception.
        skip.add(key);
        try {
            final byte[] data = ImageDownloader.loadBytes(keyHead + '_' + keyTail);
            if (data != null && data.length > 0) {
                final File file = new File(CdnConfig.rootDir, key);
                // The FileOutputStream below truncates an existing file, so old contents are
                // replaced rather than appended to.
                if (!file.exists()) file.createNewFile();
                final FileOutputStream fos = new FileOutputStream(file);
                final BufferedOutputStream bos = new BufferedOutputStream(fos);
                try {
                    bos.write(data);
                    bos.close();
                } catch (Exception e) {
                    try { bos.close(); } catch (Exception ignored) {}
                    // A partial file is removed before the exception goes to the outer catch,
                    // which logs it and skips the callback.
                    file.delete();
                    throw e;
                }
                skip.remove(key);
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            cb.onUpdate(0, key);
        } catch (Exception ignored) {}
    }
}
