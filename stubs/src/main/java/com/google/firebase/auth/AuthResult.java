// Stand-in for Firebase Authentication's AuthResult: the outcome of a sign-in, holding the e-mail used.
package com.google.firebase.auth;

public final class AuthResult {
    private final String email;

    AuthResult(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
