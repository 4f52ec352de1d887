// Stand-in for the Firebase Realtime Database, client and server in one: the listener that
// FirebaseDatabase calls on the main thread.
package com.google.firebase.database;

/** Receives the data of a query, once or after every change. */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    /** Never called by the stand-in: reads in memory don't fail. */
    void onCancelled(DatabaseError error);
}
