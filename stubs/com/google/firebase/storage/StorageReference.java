// Stand-in for Firebase Storage's StorageReference: a bucket plus a "/"-joined path.
package com.google.firebase.storage;

import android.net.Uri;

public class StorageReference {
    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String p = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(bucket, path.isEmpty() ? p : p.isEmpty() ? path : path + "/" + p);
    }

    /** Copies the bytes of a content://, file:// Uri or plain path into the bucket, in the background. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(bucket, path, uri);
    }

    @Override public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
