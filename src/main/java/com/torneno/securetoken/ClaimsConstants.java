/*
 * Holds the standard JWT claim names shared by the builder, token, decoder and verifier.
 */
package com.torneno.securetoken;

public final class ClaimsConstants {
    // Claims
    public static final String AUDIENCE = "aud";
    public static final String EXPIRES_AT = "exp";
    public static final String ISSUED_AT = "iat";
    public static final String ISSUER = "iss";
    public static final String NOT_BEFORE = "nbf";
    public static final String SUBJECT = "sub";
    
    /**
     * Private constructor blocks instantiation.
     */
    private ClaimsConstants() {}
}
