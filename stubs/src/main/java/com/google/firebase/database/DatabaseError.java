// Stand-in for Firebase's DatabaseError: why a read was cancelled (the in-process database never cancels).
package com.google.firebase.database;

public class DatabaseError {
}
