// Stand-in for Firebase Storage's progress listener (com.google.firebase.storage.OnProgressListener).
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
