// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served on Maven Central): an
// in-memory store with the calls the app makes, collection().document().update() and add(), answering through
// the served play-services Task. An update of a missing document fails with NOT_FOUND, add() creates a new id.
// set() writes a whole document (what another client does); documents() and fields() and clear() are the
// stand-in's own, for a test to read what was written.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseFirestore private constructor() {
    // Document path ("env/dev/printer/abc") -> its fields, in the order the documents were created.
    internal val store = LinkedHashMap<String, MutableMap<String, Any?>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, checkPath(collectionPath, 1))

    /** Stand-in only: drops every document. */
    fun clear() = synchronized(store) { store.clear() }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance

        // A collection path has an odd number of segments, a document path an even one; none is empty.
        internal fun checkPath(path: String, parity: Int): String {
            val segments = path.split("/")
            require(segments.none { it.isEmpty() } && segments.size % 2 == parity) { "Invalid path: '$path'" }
            return path
        }
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    fun document(documentPath: String): DocumentReference =
        DocumentReference(db, FirebaseFirestore.checkPath("$path/$documentPath", 0))

    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val alphabet = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        val ref = document((1..20).map { alphabet.random() }.joinToString(""))
        synchronized(db.store) { db.store[ref.path] = LinkedHashMap(data) }
        return Tasks.forResult(ref)
    }

    /** Stand-in only: the documents directly in this collection, id -> fields. */
    fun documents(): Map<String, Map<String, Any?>> = synchronized(db.store) {
        db.store.filterKeys { it.substringBeforeLast('/') == path }
            .map { (key, fields) -> key.substringAfterLast('/') to LinkedHashMap(fields) }.toMap()
    }
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(db, FirebaseFirestore.checkPath("$path/$collectionPath", 1))

    fun set(data: Map<String, Any?>): Task<Void> {
        synchronized(db.store) { db.store[path] = LinkedHashMap(data) }
        return Tasks.forResult(null)
    }

    /** Sets the given fields (field, value, field, value, ...) of an existing document. */
    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> {
        require(moreFieldsAndValues.size % 2 == 0) { "Fields and values must come in pairs" }
        val changes = linkedMapOf(field to value)
        for (i in moreFieldsAndValues.indices step 2) {
            changes[moreFieldsAndValues[i] as String] = moreFieldsAndValues[i + 1]
        }
        synchronized(db.store) {
            val fields = db.store[path]
                ?: return Tasks.forException(FirebaseFirestoreException("No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND))
            fields.putAll(changes)
        }
        return Tasks.forResult(null)
    }

    /** Stand-in only: the document's fields, or null when it doesn't exist. */
    fun fields(): Map<String, Any?>? = synchronized(db.store) { db.store[path]?.let { LinkedHashMap(it) } }
}

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code { NOT_FOUND }
}
