/*
 * Stand-in for Firebase Storage's StorageReference: a path in the bucket folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final File m_bucket;
    private final String m_path;

    StorageReference(File bucket, String path) {
        m_bucket = bucket;
        m_path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(m_bucket, m_path + "/" + pathString.replaceAll("^/+|/+$", ""));
    }

    /** "/" for the root, else "/a/b". */
    public String getPath() {
        return m_path.isEmpty() ? "/" : m_path;
    }

    /** Copies the file into the bucket folder under this path. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(new File(uri.getPath()), new File(m_bucket, m_path));
    }
}
