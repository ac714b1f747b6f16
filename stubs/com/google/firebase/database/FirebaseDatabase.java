/*
 * Stand-in for the new Firebase SDK's com.google.firebase.database.FirebaseDatabase: its root reference
 * is the legacy client's root com.firebase.client.Firebase at Constants.FIREBASE_APP, so both SDKs share
 * one database.
 */
package com.google.firebase.database;

import com.firebase.client.Firebase;
import com.midatec.techbharat.Classes.Constants;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference() { return new DatabaseReference(new Firebase(Constants.FIREBASE_APP)); }
}
