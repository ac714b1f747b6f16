// Stand-in for Firebase Storage's UploadTask: a gms Task (delegating to a TaskCompletionSource)
// whose worker thread copies the file into the local bucket folder, reports progress, then completes.
package com.google.firebase.storage;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.*;
import java.io.*;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private TaskSnapshot lastProgress;

    public static class TaskSnapshot {
        private final long bytes;
        private final Uri downloadUrl;

        TaskSnapshot(long bytes, Uri downloadUrl) {
            this.bytes = bytes;
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() { return downloadUrl; }
        public long getBytesTransferred() { return bytes; }
    }

    UploadTask(final String bucket, final String path, final Uri uri) {
        final Context app = application();
        new Thread(() -> {
            File dest = FirebaseStorage.fileOf(bucket, path);
            long total = 0;
            String url;
            try {
                dest.getParentFile().mkdirs();
                byte[] buf = new byte[64 * 1024];
                try (InputStream in = open(app, uri); OutputStream out = new FileOutputStream(dest)) {
                    for (int n; (n = in.read(buf)) > 0; total += n) {
                        out.write(buf, 0, n);
                        progress(new TaskSnapshot(total + n, null));
                    }
                }
                if (total == 0) progress(new TaskSnapshot(0, null));
                url = FirebaseStorage.downloadUrl(bucket, path);
            } catch (Exception e) {
                dest.delete();
                source.setException(e);
                return;
            }
            source.setResult(new TaskSnapshot(total, Uri.parse(url)));
        }, "upload " + path).start();
    }

    /** content:// through the application's ContentResolver; file:// or a plain path from disk. */
    private static InputStream open(Context app, Uri uri) throws IOException {
        if (!"content".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        InputStream in = app == null ? null : app.getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException(uri.toString());
        return in;
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized void progress(final TaskSnapshot s) {
        lastProgress = s;
        for (final OnProgressListener<? super TaskSnapshot> l : progressListeners) main.post(() -> l.onProgress(s));
    }

    /** Listeners added after progress was made get the latest snapshot at once (on the main thread). */
    public synchronized UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        final TaskSnapshot s = lastProgress;
        if (s != null) main.post(() -> listener.onProgress(s));
        return this;
    }

    @Override public boolean isComplete() { return task.isComplete(); }
    @Override public boolean isSuccessful() { return task.isSuccessful(); }
    /**
     * This is always false here, because nothing cancels the completion source. Firebase Storage's
     * UploadTask can be cancelled, paused and resumed, but this stub offers none of those.
     */
    @Override public boolean isCanceled() { return task.isCanceled(); }
    @Override public TaskSnapshot getResult() { return task.getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> c) throws X { return task.getResult(c); }
    @Override public Exception getException() { return task.getException(); }
    @Override public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) { task.addOnSuccessListener(l); return this; }
    @Override public Task<TaskSnapshot> addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) { task.addOnSuccessListener(e, l); return this; }
    @Override public Task<TaskSnapshot> addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) { task.addOnSuccessListener(a, l); return this; }
    @Override public Task<TaskSnapshot> addOnFailureListener(OnFailureListener l) { task.addOnFailureListener(l); return this; }
    @Override public Task<TaskSnapshot> addOnFailureListener(Executor e, OnFailureListener l) { task.addOnFailureListener(e, l); return this; }
    @Override public Task<TaskSnapshot> addOnFailureListener(Activity a, OnFailureListener l) { task.addOnFailureListener(a, l); return this; }
    @Override public Task<TaskSnapshot> addOnCompleteListener(OnCompleteListener<TaskSnapshot> l) { task.addOnCompleteListener(l); return this; }

    @Override public <R> Task<R> continueWith(Continuation<TaskSnapshot, R> c) { return task.continueWith(c); }
    @Override public <R> Task<R> continueWithTask(Continuation<TaskSnapshot, Task<R>> c) { return task.continueWithTask(c); }
}
