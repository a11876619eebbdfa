// Stand-in for Firebase Firestore, which no registry here serves: collections of documents kept in this process.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    private final Map<String, CollectionReference> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String name) {
        return collections.computeIfAbsent(name, key -> new CollectionReference());
    }
}
