/*
 * Stand-in for the maker's password decipher of com.edm.internal, which is not served anywhere: this
 * one takes the stored password as Base64 and gives it back in plain text.
 */
package com.edm.internal;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Decrypt {

    public static String getDeciphered(String stored) {
        return stored == null ? null : new String(Base64.getDecoder().decode(stored.trim()), StandardCharsets.UTF_8);
    }
}
