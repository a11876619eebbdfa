// Stand-in for Firestore's CollectionReference: its documents' fields, by document id, kept in this process.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class CollectionReference {

    public final Map<String, Map<String, Object>> documents = new HashMap<>();

    public DocumentReference document(String id) {
        return new DocumentReference(documents, id);
    }
}
