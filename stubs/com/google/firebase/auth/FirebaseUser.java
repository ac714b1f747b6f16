// Stand-in for Firebase Authentication's signed-in user type (never instantiated here).
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
