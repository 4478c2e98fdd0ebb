/*
 * Supplies word-suggestion files from a local cache directory. A missing file is fetched from the
 * CDN host joined with fmt and saved under the same filename.
 */
package app.banner;

import com.melrabex.chatroulette.request.ImageDownloader;
import com.velbetro.sayhi.ChatActivity;

import app.chat.CdnConfig;

import java.io.File;

/**
 * 缓存文件解析器。
 *
 * <p>作用：根据 filename 在本地目录查找；若不存在则尝试从远端（CDN）下载到本地，
 * 下载完成后返回本地文件；下载失败时返回 null。</p>
 */
final class CachedFileResolver implements WordSuggestPopup.WordHost {
    final GiftAnimController parentRef;
    final ChatActivity activity;

    CachedFileResolver(GiftAnimController parentRef, ChatActivity activity) {
        this.parentRef = parentRef;
        this.activity = activity;
    }

    @Override
    public final File resolveFile(String filename, String fmt) {
        // 1) 先查本地是否已缓存
        File local = new File(CdnConfig.rootDir, filename);
        if (local.exists() && local.isFile()) {
            return local;
        }
        try {
            // The URL is the host prefix plus fmt, not filename, so fmt must carry the remote
            // path.
            String url = CdnConfig.cloudfrontHostI + fmt;
            ImageDownloader.saveUrlToFile(CdnConfig.rootDir, filename, url);
            // Returns the local file without checking that the download created it.
            return local;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
