/*
 * Stand-in for Firebase Storage's UploadTask: copies the file at once and runs the success or
 * failure listeners through a play-services Task.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadTask {
    private final TaskCompletionSource<TaskSnapshot> m_source = new TaskCompletionSource<>();

    UploadTask(File file, File target) {
        try {
            target.getParentFile().mkdirs();
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            m_source.setResult(new TaskSnapshot(target));
        } catch (IOException e) {
            m_source.setException(e);
        }
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        m_source.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        m_source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public class TaskSnapshot {
        private final File m_stored;

        TaskSnapshot(File stored) {
            m_stored = stored;
        }

        /** The stored copy, which stands for its metadata. */
        public File getMetadata() {
            return m_stored;
        }
    }
}
