package com.lorrazo.hkhd_common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.lorrazo.ba.ct.UserApp;

import java.io.File;
import java.util.Locale;

/**
 * Intents that open a local file in an app that shows its type.
 */
public class FileIntentUtil {

    /**
     * A view intent for the file, typed by its extension (any type when unknown); from Android 7
     * on the file goes through the app's file provider, as HKHDApp does for the update package.
     */
    public static Intent openFile(String filePath) {
        File file = new File(filePath);
        // Lower-cased because MimeTypeMap matches extensions case-sensitively, so "PDF" resolves
        // like "pdf".
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null)
            type = "*/*";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the intent may be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context ctx = UserApp.curApp();
            // Without this grant the viewing app cannot read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match the FileProvider declared in the manifest, and the file
            // must lie under a path it exposes, or getUriForFile throws IllegalArgumentException.
            intent.setDataAndType(FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileProvider", file), type);
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        return intent;
    }
}
