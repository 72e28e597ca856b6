/*
 * Lets an activity expose its own player controls, in milliseconds.
 */
package com.quanotec.fixes;

public interface PlaybackAccess {
    long playbackPosition();
    void playbackPlay(boolean play);
    boolean playbackReady();
    void playbackSeek(long milliseconds);
}
