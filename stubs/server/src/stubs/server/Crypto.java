// Part of the replacement for the app's server (for tests and the start command): the "ed" parameter protocol.
package stubs.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * "ed" = Base64(RC4(form pairs)). The RC4 key is a wrapped key opened with the app's built-in RSA
 * public key, the same way the app opens it. Only one wrapped key exists in the app, so login hands
 * that one out as the session key, and every "ed" (session or default key) opens with it.
 */
final class Crypto {
    /** The app's RSA public key (modulus and exponent as the app's request code holds them). */
    static final BigInteger MODULUS = new BigInteger("4806989335106421368291704758764862065553594443916015927383349214540550992293235126345771747466782734032349170305902614244604083194025523861400606479779547");
    static final BigInteger EXPONENT = BigInteger.valueOf(65537);
    /** The wrapped key the app carries; login returns it in "ed". */
    static final String WRAPPED_KEY = "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==";
    static final byte[] KEY = unwrap(WRAPPED_KEY);

    private Crypto() {
    }

    /** RSA/PKCS#1 "decrypt" with the public key; the result read as text and used as ISO-8859-1 bytes. */
    static byte[] unwrap(String wrapped) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(MODULUS, EXPONENT)));
            String key = new String(c.doFinal(Base64.getMimeDecoder().decode(wrapped)), StandardCharsets.UTF_8);
            return key.getBytes(StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] rc4(byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RC4");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "RC4"));
        return c.doFinal(data);
    }

    /** The form text inside one "ed" value; a value that is not Base64 of RC4 text is plain pairs already. */
    static String open(String ed) {
        String b = ed.replace(' ', '+').replaceAll("\\s", "");
        if (b.length() % 4 == 0 && b.matches("[A-Za-z0-9+/]+={0,2}")) {
            try {
                String text = new String(rc4(Base64.getDecoder().decode(b)), StandardCharsets.ISO_8859_1);
                if (text.indexOf('=') > 0 && text.chars().allMatch(ch -> ch >= 0x20 && ch < 0x7f)) {
                    return text;
                }
            } catch (Exception ignored) {
                // not ours: read as plain pairs
            }
        }
        return ed;
    }

    /** The "ed" value a client sends for form text (RC4 is symmetric), before URL encoding. */
    static String seal(String text) throws Exception {
        return Base64.getEncoder().encodeToString(rc4(text.getBytes(StandardCharsets.ISO_8859_1)));
    }
}
