/*
 * Holds the token string read from the authentication reply.
 */
package com.guruji.Authenticate;

public class AuthenticateRes {

    private String token;

    public String getToken() {
        return token;
    }
}
