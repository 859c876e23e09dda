package com.yd.saas.hm.adx.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AesUtilTest {

    @Test
    public void encryptsWithoutTheLegacyBouncyCastleProvider() {
        // This ciphertext is compared with one made after "BC" is removed, so the same text and
        // key must always give the same output.
        String withBc = AesUtil.encrypt("{\"a\":1}", "k");
        // Recent Android versions no longer serve AES from "BC".
        Provider bc = Security.getProvider("BC");
        // Provider positions start at 1, so indexOf + 1 puts "BC" back where it was.
        int position = Arrays.asList(Security.getProviders()).indexOf(bc) + 1;
        Security.removeProvider("BC");
        try {
            String withoutBc = AesUtil.encrypt("{\"a\":1}", "k");
            assertEquals(withBc, withoutBc);
            assertEquals("{\"a\":1}", AesUtil.decrypt(withoutBc, "k"));
        } finally {
            if (bc != null) {
                Security.insertProviderAt(bc, position);
            }
        }
    }
}
