/*
 * Checks that ColorRendering.vlc edits a libVLC option list in place. It removes every --vout and
 * --android-display-chroma entry, keeps the rest in order (null included), and appends
 * --vout=gles2 and --android-display-chroma=RV32. A second call leaves the list unchanged.
 */
package com.quanotec.rendering;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorRenderingTest {
    @Test public void vlcReplacesConflictingOptionsOnce() {
        // A mutable ArrayList is needed because vlc removes and adds entries, which a bare
        // Arrays.asList list refuses.
        List<String> options = new ArrayList<>(Arrays.asList("--vout=android_display", "--no-audio", null,
            "--android-display-chroma=YV12", "--vout=opengles2", "--avcodec-hw=any"));
        List<String> expected = Arrays.asList("--no-audio", null, "--avcodec-hw=any",
            "--vout=gles2", "--android-display-chroma=RV32");
        ColorRendering.vlc(options);
        assertEquals(expected, options);
        ColorRendering.vlc(options);
        assertEquals(expected, options);
    }
}
