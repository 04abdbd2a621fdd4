// Stand-in for Firebase's ValueEventListener: receives a node's value, or a cancellation.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
