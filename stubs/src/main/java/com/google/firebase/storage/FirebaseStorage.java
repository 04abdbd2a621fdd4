// Stand-in for Firebase Storage: files kept on this machine under the folder named by the system
// property "firebase.storage.dir", else target/firebase-storage (see StorageReference).
package com.google.firebase.storage;

import java.io.File;

public final class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The local folder that holds the stored files. */
    public static File storageDir() {
        String dir = System.getProperty("firebase.storage.dir");
        return (dir != null && !dir.isEmpty() ? new File(dir) : new File("target/firebase-storage")).getAbsoluteFile();
    }

    /** Takes a gs://bucket/path address; the bucket is ignored, the path is kept. */
    public StorageReference getReferenceFromUrl(String url) {
        String path = url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        return new StorageReference("").child(path);
    }
}
