/*
 * Fetches remote images and files over HttpURLConnection, passing every URL through
 * CdnConfig.route first and using 20-second connect and read timeouts with redirects followed.
 * Keys of the form prefix_name are mapped to a base URL by their prefix and fetched into memory by
 * downloadBytes; loadBytes catches failures and returns null, while loadBytesFast lets them
 * propagate. saveUrlToFile writes to a .tmp file and renames it into place, while
 * downloadFileToDir and downloadFileAs write CDN files straight to their target through
 * downloadToFile, which reports success as a boolean.
 */
package com.melrabex.chatroulette.request;

import app.chat.CdnConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageDownloader {

    /**
     * Streams the response into targetFile in 1 KB chunks and returns true on success or false on
     * any IOException. A failed download leaves whatever was already written in the file.
     */
    private static boolean downloadToFile(File targetFile, String url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            connection = (HttpURLConnection) new URL(CdnConfig.route(url)).openConnection();
            connection.setConnectTimeout(20000);   // 20 sec
            connection.setReadTimeout(20000);  //  20 sec
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true);

            inputStream = new BufferedInputStream(connection.getInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

            int nSize = 0;
            byte[] buffer = new byte[1024];
            while ((nSize = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, nSize);
            }
            inputStream.close();
            connection.disconnect();

            // The streams are closed here and again in finally; any IOException from the second
            // close is ignored there.
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignore) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignore) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * Splits the key at its first underscore into a prefix and a name, picks a base URL by prefix
     * and downloads base plus name. Example: "g-st_a_b.png" fetches CdnConfig.stickerUrl +
     * "a_b.png", because only the first underscore splits. Returns null when the key is null, has
     * no underscore or starts with one, has an unknown prefix, has an empty body, or fails to
     * download.
     */
    public static byte[] loadBytes(String key) {
        try {
            // Keys look like "prefix_name"; the prefix selects the base URL.
            if ((key.indexOf("_") > 0)) {
                int index = key.indexOf("_");
                String[] ary;
                if (index != -1) {
                    String prefix = key.substring(0, index);
                    String bkt = key.substring(index + 1);
                    ary = new String[]{prefix, bkt};
                } else {
                    ary = null;
                }
                if (ary[0].equals("moca-icon")) {
                    try {
                        return ImageDownloader.downloadBytes("https://icons.example/filters:quality(50)/" + ary[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ary[0].equals("a-u")) {
                    try {
                        return ImageDownloader.downloadBytes(CdnConfig.iconUrl + ary[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ary[0].equals("g-st")) {
                    try {
                        return ImageDownloader.downloadBytes(CdnConfig.stickerUrl + ary[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ary[0].equals("hi-plugin")) {
                    try {
                        return ImageDownloader.downloadBytes(CdnConfig.pluginUrl + ary[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ary[0].equals("pluginroid")) {
                    // This branch has no inner catch, but the outer catch still turns its failure
                    // into null.
                    return ImageDownloader.downloadBytes("http://plugins.example/" + ary[1]);
                } else if (ary[0].equals("hi-icon")) {
                    try {
                        return ImageDownloader.downloadBytes(CdnConfig.iconUrl + ary[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ary[0].equals("urpo")) {
                    try {
                        return ImageDownloader.downloadBytes(CdnConfig.urpoUrl + ary[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same prefix table as loadBytes but catches nothing: download failures reach the
     * caller as the original exception via downloadBytes, while an unmatched key still returns
     * null. A new prefix has to be added to both methods.
     */
    public static byte[] loadBytesFast(String key) throws java.io.IOException {
        if ((key.indexOf("_") > 0)) {
            int index = key.indexOf("_");
            String[] ary;
            if (index != -1) {
                String prefix = key.substring(0, index);
                String bkt = key.substring(index + 1);
                ary = new String[]{prefix, bkt};
            } else {
                ary = null;
            }
            if (ary[0].equals("moca-icon")) {
                return downloadBytes("https://icons.example/filters:quality(50)/" + ary[1]);
            } else if (ary[0].equals("a-u")) {
                return downloadBytes(CdnConfig.iconUrl + ary[1]);
            } else if (ary[0].equals("g-st")) {
                return downloadBytes(CdnConfig.stickerUrl + ary[1]);
            } else if (ary[0].equals("hi-plugin")) {
                return downloadBytes(CdnConfig.pluginUrl + ary[1]);
            } else if (ary[0].equals("pluginroid")) {
                return downloadBytes("http://plugins.example/" + ary[1]);
            } else if (ary[0].equals("hi-icon")) {
                return downloadBytes(CdnConfig.iconUrl + ary[1]);
            } else if (ary[0].equals("urpo")) {
                return downloadBytes(CdnConfig.urpoUrl + ary[1]);
            }
        }
        return null;
    }

    /**
     * Reads the whole response into memory through a 128-byte buffer over an 8190-byte buffered
     * stream and returns null for an empty body. Any exception, including a checked IOException,
     * is printed and rethrown unchanged even though none is declared, so callers catching
     * Exception see the original type.
     */
    public static byte[] downloadBytes(String url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            connection = (HttpURLConnection) new URL(CdnConfig.route(url)).openConnection();
            connection.setConnectTimeout(20000);   // 20 sec
            connection.setReadTimeout(20000);      //  20 sec
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true);
            inputStream = connection.getInputStream();

            byte[] buff = new byte[128];
            BufferedInputStream bis = new BufferedInputStream(inputStream, 8190);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int n;

            while ((n = bis.read(buff)) != -1) {
                baos.write(buff, 0, n);
            }
            try {
                bis.close();
            } catch (Exception ignore) {
            }
            return baos.size() == 0 ? null : baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // sneakyThrow throws by itself; the throw keyword only tells the compiler this path
            // never returns normally.
            throw sneakyThrow(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                // If openConnection never ran, connection is null here and the resulting
                // NullPointerException is absorbed by the catch below.
                connection.disconnect();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Downloads into directory/fileName.tmp and renames it to fileName afterwards, so the final
     * name appears only once the body is fully written. On any failure, a failed rename included,
     * the temp file is deleted and the exception is rethrown unchanged.
     */
    public static void saveUrlToFile(String directory, String fileName, String url) {
        final File file = new File(directory, fileName + ".tmp");
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;

        try {
            connection = (HttpURLConnection) new URL(CdnConfig.route(url)).openConnection();
            connection.setConnectTimeout(20000);   // 20 sec
            connection.setReadTimeout(20000);      //  20 sec
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true);
            inputStream = connection.getInputStream();
            byte[] buff = new byte[4096];
            BufferedInputStream bis = new BufferedInputStream(inputStream, buff.length);
            fos = new FileOutputStream(file);
            int n;
            while ((n = bis.read(buff, 0, buff.length)) != -1) {
                fos.write(buff, 0, n);
            }
            try {
                bis.close();
                fos.close();
            } catch (Exception ig) {
            }

            if (!file.renameTo(new File(directory, fileName))) {
                throw new IOException("Rename failed: " + file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // fos can still be open when the failure happened mid-write, so it is closed before
            // the temp file is removed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
            if (file.exists()) {
                file.delete();
            }
            throw sneakyThrow(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                connection.disconnect();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Fetches CdnConfig.spUrl + name and saves it under that same name in directory, returning
     * downloadToFile's success flag.
     */
    public static boolean downloadFileToDir(String directory, String name) {
        String url = CdnConfig.spUrl + name;
        File targetFile = new File(directory, name);
        return downloadToFile(targetFile, url);
    }


    /**
     * Like downloadFileToDir, but the remote key and the local name differ: key "a.png" can be
     * stored as fileName "b.png".
     */
    public static boolean downloadFileAs(String directory, String key, String fileName) {
        String url = CdnConfig.spUrl + key;
        File targetFile = new File(directory, fileName);
        return downloadToFile(targetFile, url);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is and the
        // declared RuntimeException is never produced.
        throw (T) thrown;
    }
}
