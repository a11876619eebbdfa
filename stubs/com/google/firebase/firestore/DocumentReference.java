// Stand-in for Firestore's DocumentReference: writes one document of a CollectionReference kept in this process.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final Map<String, Map<String, Object>> documents;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    /** SetOptions.merge() is the only option: the given fields are added or replaced, the document made when new. */
    public Task<Void> set(Map<String, ?> data, SetOptions options) {
        documents.computeIfAbsent(id, key -> new HashMap<>()).putAll(data);
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        Map<String, Object> fields = documents.get(id);
        if (fields == null) {
            return Tasks.forException(new IllegalStateException("No document to update: " + id));
        }
        fields.put(field, value);
        return Tasks.forResult(null);
    }
}
