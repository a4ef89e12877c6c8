// Stand-in for Couchbase Lite 1.x (no registry serves it): a JSON document with _id and _rev, saved by putProperties.
package com.couchbase.lite;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * getProperties() returns a fresh, mutable copy of the current revision made of plain JSON types
 * (LinkedHashMap, ArrayList, String, Integer/Long/Double, Boolean), with "_id" and "_rev".
 * putProperties saves a new revision: when the map's "_rev" is not the current one (or is missing
 * while the document has one), it throws a conflict as Couchbase does.
 */
public class Document {
    private final Database database;
    private final String documentId;
    /** JSON of the current revision's properties, null while the document has none. */
    private byte[] currentJson;
    private String currentRevisionId;

    Document(Database database, String documentId, byte[] json) {
        this.database = database;
        this.documentId = documentId;
        if (json != null) {
            currentJson = json;
            currentRevisionId = (String) parse(json).get("_rev");
        }
    }

    public String getId() {
        return documentId;
    }

    /** The current properties, or null when the document was never saved. */
    public Map<String, Object> getProperties() {
        synchronized (database) {
            return currentJson == null ? null : parse(currentJson);
        }
    }

    public Object getProperty(String key) {
        Map<String, Object> properties = getProperties();
        return properties == null ? null : properties.get(key);
    }

    public void putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        synchronized (database) {
            Object revisionId = properties.get("_rev");
            if (!Objects.equals(revisionId, currentRevisionId)) {
                throw new CouchbaseLiteException("Conflict: revision " + revisionId + " of document "
                        + documentId + " is not the current one (" + currentRevisionId + ")");
            }
            int generation = 0;
            if (currentRevisionId != null) {
                generation = Integer.parseInt(currentRevisionId.substring(0, currentRevisionId.indexOf('-')));
            }
            String newRevisionId = (generation + 1) + "-" + UUID.randomUUID().toString().replace("-", "");
            Map<String, Object> newProperties = new LinkedHashMap<>();
            newProperties.put("_id", documentId);
            newProperties.put("_rev", newRevisionId);
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                if (!"_id".equals(entry.getKey()) && !"_rev".equals(entry.getKey())) {
                    newProperties.put(entry.getKey(), entry.getValue());
                }
            }
            byte[] json;
            try {
                json = database.mapper.writeValueAsBytes(newProperties);
            } catch (JsonProcessingException e) {
                throw new CouchbaseLiteException("Properties of document " + documentId + " are not JSON", e);
            }
            database.write(documentId, json);
            currentJson = json;
            currentRevisionId = newRevisionId;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parse(byte[] json) {
        try {
            return database.mapper.readValue(json, LinkedHashMap.class);
        } catch (IOException e) {
            throw new IllegalStateException("Document " + documentId + " holds invalid JSON", e);
        }
    }
}
