/*
 * Stand-in for the new Firebase SDK's com.google.firebase.database.DatabaseReference: wraps a legacy
 * com.firebase.client.Firebase reference (POJOs are mapped by the legacy client: getters -> properties).
 */
package com.google.firebase.database;

import com.firebase.client.Firebase;

public class DatabaseReference extends Query {
    private final Firebase ref;

    DatabaseReference(Firebase ref) { super(ref); this.ref = ref; }

    public DatabaseReference child(String path) { return new DatabaseReference(ref.child(path)); }

    public DatabaseReference push() { return new DatabaseReference(ref.push()); }

    public void setValue(Object value) { ref.setValue(value); }

    public String getKey() { return ref.getKey(); }
}
