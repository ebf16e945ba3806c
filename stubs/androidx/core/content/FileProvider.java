// Stand-in for androidx.core.content.FileProvider (not the AndroidX library): only builds the
// content URI of a file, content://<authority>/root/<absolute path>.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    /** Returns content://authority/root/path for the file. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return Uri.parse("content://" + authority + "/root" + Uri.encode(file.getAbsolutePath(), "/"));
    }
}
