// Stand-in for Firebase Storage's StorageReference: a path of a file under FirebaseStorage.storageDir().
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** A reference below this one; the path may contain '/'. */
    public StorageReference child(String relative) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : relative.split("/")) {
            if (!s.isEmpty()) sb.append(sb.length() == 0 ? "" : "/").append(s);
        }
        return new StorageReference(sb.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    /** Writes the bytes to the file now; the task succeeds with the file's Uri as download URL. */
    public UploadTask putBytes(byte[] bytes) {
        File file = new File(FirebaseStorage.storageDir(), path);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return new UploadTask(new UploadTask.TaskSnapshot(Uri.fromFile(file)), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    @Override
    public String toString() {
        return getPath();
    }
}
