/*
 * Checks that Global.encrypt output differs from its input and decrypts back exactly, and that
 * decrypt returns null both for plain text and for a sealed string with its last eight characters
 * cut off.
 */
package com.fennotro.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void encryptRoundTripsAndDecryptGivesNullForForeignText() {
        String sealed = Global.encrypt("{\"service_id\":\"6\"}");
        assertNotEquals("{\"service_id\":\"6\"}", sealed);
        assertEquals("{\"service_id\":\"6\"}", Global.decrypt(sealed));
        assertNull(Global.decrypt("not encrypted"));
        assertNull(Global.decrypt(sealed.substring(0, sealed.length() - 8)));
    }
}
