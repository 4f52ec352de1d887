// Stand-in for the Firebase Realtime Database, client and server in one: the error a listener
// could be cancelled with. The in-memory database never fails, so none is made.
package com.google.firebase.database;

/** A failed read. */
public class DatabaseError {
}
