/*
 * Collects files with their part names in two parallel lists, then send streams them as one
 * multipart/form-data body over a new HttpURLConnection. Each part has its own header, the file's
 * bytes and a CRLF, and a closing boundary ends the body. A status outside 2xx throws. Otherwise
 * the reply is read whole and returned as trimmed UTF-8 text. The added parts stay after send, so
 * a second call posts them again.
 */
package http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One multipart/form-data POST: files are added under their field names, then send() posts them
 * and returns the reply body (the upload requests parse it as JSON).
 */
public final class MultipartPost {

    private static final String CRLF = "\r\n";

    private final URL url;
    /**
     * Hex of nanoTime, fixed per instance. It goes into the Content-Type header and delimits every
     * part.
     */
    private final String boundary = "----aha" + Long.toHexString(System.nanoTime());
    /**
     * names and files share indexes; addFile appends to both so they stay aligned.
     */
    private final List<String> names = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    public MultipartPost(URL url) {
        this.url = url;
    }

    /** Adds file as the part named name; a missing file fails send(). */
    public void addFile(File file, String name) {
        files.add(file);
        names.add(name);
    }

    /** Posts the parts and returns the reply; an HTTP error status throws. */
    public String send() throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(28000);
            connection.setReadTimeout(65000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Zero picks the default chunk length, so the body streams without a known total
            // length.
            connection.setChunkedStreamingMode(0);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                for (int i = 0; i < files.size(); i++) {
                    final File file = files.get(i);
                    // The filename given is the file's own name, not its path.
                    out.write(("--" + boundary + CRLF
                            + "Content-Disposition: form-data; name=\"" + names.get(i)
                            + "\"; filename=\"" + file.getName() + "\"" + CRLF
                            + "Content-Type: application/octet-stream" + CRLF + CRLF)
                            .getBytes(StandardCharsets.UTF_8));
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                    // Ends the part's data before the next delimiter.
                    out.write(CRLF.getBytes(StandardCharsets.UTF_8));
                }
                // The trailing "--" marks the closing delimiter.
                out.write(("--" + boundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            // Reached after the try block has closed the output stream, which completes the
            // request body.
            final int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                copy(in, body);
            }
            return body.toString("UTF-8").trim();
        } finally {
            // Runs on every exit, including the status error and failed reads.
            connection.disconnect();
        }
    }

    /**
     * Leaves both streams open; each caller closes its own.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
