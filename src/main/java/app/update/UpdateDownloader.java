/*
 * Downloads an update file through the system DownloadManager and opens it once done.
 * downloadUpdate registers a completion receiver and then queues the request. When the completion
 * broadcast arrives, the receiver unregisters itself and queries the download by id. On success it
 * launches a viewer intent for the saved file and finishes the activity.
 */
package app.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.quanotec.intro.independent.R;

import java.io.File;

public class UpdateDownloader {

    private Activity activity;

    /**
     * Unregisters itself on the first completion broadcast it sees, so each registration handles
     * at most one completion. A missing id extra falls back to 0.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                activity.unregisterReceiver(this);
                onDownloadComplete(context, downloadId);
            }
        }
    };

    public UpdateDownloader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null when the URL has no recognizable extension or the extension has no known type.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    // Handle download completion
    private void onDownloadComplete(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        // Only the first row is read. An empty result, a failed status or a missing local URI
        // leaves the file unopened, and the cursor is closed either way.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String mediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

            if (status == DownloadManager.STATUS_SUCCESSFUL && fileUri != null) {
                openDownloadedFile(context, Uri.parse(fileUri), mediaType);
            }
        }
        cursor.close();
    }

    // Open the downloaded Package/APK file with an external app
    private void openDownloadedFile(Context context, Uri fileUri, String mimeType) {
        if (fileUri == null)
            return;

        // Plain file URIs are rewrapped as content URIs through FileProvider, with the package
        // name plus ".provider" as the authority, so the viewing app can read the file with the
        // granted permission. This needs a provider declared for that authority.
        if ("file".equals(fileUri.getScheme())) {
            File file = new File(fileUri.getPath());
            fileUri = FileProvider.getUriForFile(activity, context.getApplicationContext().getPackageName() + ".provider", file);
        }

        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        // The context may be the receiver's rather than an activity, so a new task flag is set
        // before starting the viewer.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent.setDataAndType(fileUri, mimeType);
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(openIntent);
            // The activity is finished only after the viewer starts. If no app handles the intent,
            // a toast is shown and the activity stays open.
            activity.finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.unable_to_open_file),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void downloadUpdate(String updateUrl) {
        try {
            if (updateUrl == null || updateUrl.isEmpty())
                return;

            Uri uri = Uri.parse(updateUrl);

            // Registered before enqueue so a fast completion cannot arrive unheard.
            activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setMimeType(getMimeType(uri.toString()));
            request.setTitle("update.apk");
            request.setDescription("Downloading attachment..");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Always saves under the same name in the public Downloads directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "update.apk");

            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (IllegalStateException e) {
            activity.unregisterReceiver(downloadReceiver);
            Toast.makeText(activity, "Please insert an SD card to download file", Toast.LENGTH_SHORT).show();
        }
    }
}
