/*
 * Stand-in for Firebase Storage, whose bucket lies on Google's servers: the bucket is the local
 * folder target/firebase-storage.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage s_instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return s_instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File("target/firebase-storage"), "");
    }
}
