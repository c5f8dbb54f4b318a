package unnamed;

import android.util.Base64;

/**
 * Decodes the video ids stored in the video-list data files, which hold them in Base64.
 */
public class Decryptor {

    /**
     * A null id gives no bytes.
     */
    public byte[] decrypt(String id) {
        if (id == null)
            return new byte[0];
        // Throws IllegalArgumentException for malformed Base64 input.
        return Base64.decode(id, Base64.DEFAULT);
    }
}
