/*
 * Builds the token pieces. buildToken fills AppConfig.body with MD5 hashes of a random number and
 * of the current time, placed around the id, the mac and fixed keys, and it returns a separate
 * id-based token. md5 renders digests as hex.
 */
package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class TokenUtil {

    public static String saltKey = "dirusk";

    public String buildToken(String mac, String id) {
        Random rand = new SecureRandom();
        // The random value from 0 to 499 and the current time make the body differ between calls.
        // The returned string depends only on id and AppConfig.tokenKey.
        int random = rand.nextInt(500);
        Date date = Calendar.getInstance().getTime();

        String kc = id+AppUtils.urlTokenHash+AppConfig.tokenKey;
        AppConfig.body = md5(random+"cotation")+kc+id+ CircleCropTransform.configKeyA +mac+md5(date+"cotation");
        return id+"cnn"+AppConfig.tokenKey;
    }

    /// true when a token body has been built for this app version
    public boolean verify(String appVersion, String body) {
        // Checks presence only: any non-null version with a non-empty body passes, and the
        // contents are never compared.
        return appVersion != null && body != null && body.length() > 0;
    }


    /**
     * Returns 32 lowercase hex chars. Each byte is masked to 0 to 255 and left-padded, so 0x0A
     * becomes "0a". It uses the platform default charset and returns an empty string if MD5 is
     * unavailable.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static int computeMix(int loop, int bIter, int cIter, int iterWord) {
        // The product is computed in int, so large inputs wrap silently.
        return AppUtils.minPageCount*AppUtils.scaleFactor*(cIter*iterWord);
    }


}
