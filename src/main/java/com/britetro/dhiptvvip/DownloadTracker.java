/*
 * Keeps an in-memory map from content URI to the latest Download for it. The map is filled from
 * the manager's download index in the constructor and then kept current by the listener callbacks.
 * getDownloadRequest answers only for downloads in the completed state.
 */
package com.britetro.dhiptvvip;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;

import java.io.IOException;
import java.util.HashMap;

/**
 * Follows the download manager's downloads by URI, starting from those already in its index, so a
 * player can open a downloaded stream through its stored request.
 */
public class DownloadTracker implements DownloadManager.Listener {
    private static final String TAG = "DownloadTracker";
    private final HashMap<Uri, Download> downloads = new HashMap<>();

    public DownloadTracker(DownloadManager downloadManager) {
        // Registered before the index is read, so a change during the scan still reaches the map.
        downloadManager.addListener(this);
        // try-with-resources closes the cursor even when reading fails. An IOException is only
        // logged and leaves whatever entries were read before it.
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                // One entry per URI, so a later download of the same URI replaces the earlier one.
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed to query downloads", e);
        }
    }

    /** Returns the request of the completed download of uri, or null when there is none. */
    @Nullable
    public DownloadRequest getDownloadRequest(Uri uri) {
        Download download = downloads.get(uri);
        // Queued, downloading, failed and other states all give null, as does an unknown URI.
        return download != null && download.state == Download.STATE_COMPLETED ? download.request : null;
    }

    @Override
    public void onDownloadChanged(DownloadManager manager, Download download, @Nullable Exception finalException) {
        // Every state change overwrites the entry, so the map holds the newest state for each URI.
        downloads.put(download.request.uri, download);
    }

    @Override
    public void onDownloadRemoved(DownloadManager manager, Download download) {
        downloads.remove(download.request.uri);
    }
}
