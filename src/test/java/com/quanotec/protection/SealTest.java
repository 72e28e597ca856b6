/*
 * Checks that Seal.open accepts the sealed value but throws SecurityException when one character
 * is changed or the value is cut short. Also checks that Seal.check refuses the Robolectric test
 * application.
 */
package com.quanotec.protection;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SealTest {
    /** PanelClient's sealed host; its content is neither shown nor compared. */
    private static final String SEALED = "98f6b1d9421225837e8e854255eae87a20257aa79df195cce038db8f2e2a35b233d50bcf959dbecea098d307b5d9d40c31c1";

    @Test public void alteredSealedValueIsRefused() {
        Seal.open(SEALED);
        char c = SEALED.charAt(40);
        // Replaces the character at index 40 with '0', or with '1' when it already is '0', so the
        // altered string always differs in exactly one place.
        String altered = SEALED.substring(0, 40) + (c == '0' ? '1' : '0') + SEALED.substring(41);
        assertThrows(SecurityException.class, () -> Seal.open(altered));
        // A value truncated to 60 characters must be refused too.
        assertThrows(SecurityException.class, () -> Seal.open(SEALED.substring(0, 60)));
    }

    @Test public void checkRefusesThisUnsignedPackage() {
        assertThrows(SecurityException.class, () -> Seal.check(RuntimeEnvironment.getApplication()));
    }
}
