/*
 * Stand-in for the new Firebase SDK's com.google.firebase.database.Query: wraps a legacy
 * com.firebase.client.Query.
 */
package com.google.firebase.database;

public class Query {
    private final com.firebase.client.Query legacy;

    Query(com.firebase.client.Query legacy) { this.legacy = legacy; }

    public Query limitToLast(int limit) { return new Query(legacy.limitToLast(limit)); }

    /** The wrapped legacy query (used by the FirebaseRecyclerAdapter stand-in). */
    public com.firebase.client.Query getLegacyQuery() { return legacy; }
}
