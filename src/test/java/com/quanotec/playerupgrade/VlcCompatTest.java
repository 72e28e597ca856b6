/*
 * Checks VlcCompat.getSystemService. At the running SDK it returns a Vibrator for Vibrator.class.
 * With SDK_INT forced to 22, it resolves MediaRouter, AudioManager, DisplayManager and
 * WindowManager by class but throws IllegalArgumentException for Vibrator, so below API 23 only a
 * fixed set of classes is mapped to service names.
 */
package com.quanotec.playerupgrade;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Vibrator;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VlcCompatTest {
    @Test public void mapsEachServiceClassToItsNameBeforeApi23() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(VlcCompat.getSystemService(context, Vibrator.class) instanceof Vibrator);
        int sdk = Build.VERSION.SDK_INT;
        // Robolectric rewrites the static field, so VlcCompat sees API 22. The finally block
        // restores the real value so later tests in the same run are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            for (Class<?> type : new Class<?>[] {
                    MediaRouter.class, AudioManager.class, DisplayManager.class, WindowManager.class})
                assertTrue(type.getName(), type.isInstance(VlcCompat.getSystemService(context, type)));
            assertThrows(IllegalArgumentException.class, () -> VlcCompat.getSystemService(context, Vibrator.class));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
