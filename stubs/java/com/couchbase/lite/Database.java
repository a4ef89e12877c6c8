// Stand-in for Couchbase Lite 1.x (no registry serves it): a database of JSON documents, one file per document.
package com.couchbase.lite;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Documents are files directory/docId.json holding the current revision's properties, _id and
 * _rev included. Only the current revision is kept, so compact() has nothing to drop. Document
 * objects are cached: getDocument returns the same instance for the same id.
 */
public class Database {
    final ObjectMapper mapper = new ObjectMapper();
    private final File directory;
    private final Map<String, Document> documents = new HashMap<>();

    Database(File directory) {
        this.directory = directory;
    }

    /** A new document with a random id. It has no properties until its first putProperties. */
    public synchronized Document createDocument() {
        String documentId = UUID.randomUUID().toString();
        Document document = new Document(this, documentId, null);
        documents.put(documentId, document);
        return document;
    }

    /**
     * The document with this id, read from its file. A document never saved has null properties.
     * Unlike Couchbase, which returns null for an empty id, an empty id throws, so that callers
     * take their CouchbaseLiteException path.
     */
    public synchronized Document getDocument(String documentId) throws CouchbaseLiteException {
        if (documentId == null || documentId.isEmpty()) {
            throw new CouchbaseLiteException("Invalid document id: \"" + documentId + "\"");
        }
        Document document = documents.get(documentId);
        if (document == null) {
            File file = fileFor(documentId);
            byte[] json = null;
            if (file.isFile()) {
                try {
                    json = Files.readAllBytes(file.toPath());
                } catch (IOException e) {
                    throw new CouchbaseLiteException("Cannot read document " + documentId, e);
                }
            }
            try {
                document = new Document(this, documentId, json);
            } catch (IllegalStateException e) {
                throw new CouchbaseLiteException("Cannot read document " + documentId, e);
            }
            documents.put(documentId, document);
        }
        return document;
    }

    public void compact() throws CouchbaseLiteException {
        // Only current revisions are stored: nothing to compact.
    }

    /** Writes a document's JSON through a temporary file, replacing the old file in one step. */
    synchronized void write(String documentId, byte[] json) throws CouchbaseLiteException {
        File file = fileFor(documentId);
        File tmp = new File(directory, file.getName() + ".tmp");
        try {
            Files.write(tmp.toPath(), json);
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Cannot write document " + documentId, e);
        }
    }

    private File fileFor(String documentId) {
        try {
            return new File(directory, URLEncoder.encode(documentId, "UTF-8") + ".json");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
