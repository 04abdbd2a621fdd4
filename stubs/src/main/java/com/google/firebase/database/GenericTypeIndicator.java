// Stand-in for Firebase's GenericTypeIndicator: subclassed anonymously so DataSnapshot.getValue can read
// the generic type argument (e.g. HashMap<String, User>) from the subclass.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
