/*
 * Checks the crypto helpers the SDK uses. MD5 gives lower-case hex, and DES encryption gives
 * upper-case hex that decrypts back to the input. The shipped asset mta2data decrypts with the
 * same key string into the game's properties.
 */
package com.ta2.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ta2.security.crypto.DESUtil;
import com.ta2.security.crypto.FileUtil;
import com.ta2.security.crypto.MD5Util;

import org.junit.Test;

import java.io.FileInputStream;
import java.io.StringReader;
import java.util.Properties;

public class CryptoTest {

    @Test
    public void md5IsLowerCaseHex() {
        // The MD5 of "abc" is a standard test vector.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc"));
    }

    @Test
    public void desRoundTripsThroughUpperCaseHex() throws Exception {
        String enc = DESUtil.encrypt("CONFIG_PASSWORD", "landscape=1\napp_id=7");
        assertEquals(enc.toUpperCase(), enc);
        assertEquals("landscape=1\napp_id=7", DESUtil.decrypt("CONFIG_PASSWORD", enc));
    }

    @Test
    public void shippedConfigDecryptsToTheGameProperties() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        String enc = FileUtil.readFile(new FileInputStream("src/main/assets/mta2data"));
        Properties p = new Properties();
        p.load(new StringReader(DESUtil.decrypt("CONFIG_PASSWORD", enc)));
        assertEquals("1", p.getProperty("landscape"));
        assertEquals("com.ta2.darkgod.gp", p.getProperty("t_bundle_id"));
        assertTrue(Integer.parseInt(p.getProperty("t_channel_id")) > 0);
    }
}
