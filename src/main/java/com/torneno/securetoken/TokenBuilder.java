/*
 * Collects claims as strings in a map and produces either a signed token string or a Token sharing
 * that map. Dates are stored as epoch milliseconds, so every setter funnels into the String
 * overload. Setting the same key twice keeps only the last value.
 */
package com.torneno.securetoken;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class TokenBuilder {
    /**
     * Package-visible so Token can take it directly.
     */
    final Map<String, String> claims = new HashMap<>();

    private TokenBuilder() {}
    
    static TokenBuilder builder() {
        return new TokenBuilder();
    }
    
    public TokenBuilder withClaim(String key, Date value) {
        // A Date of 1500 ms is stored as the string "1500".
        return withClaim(key, value.getTime());
    }
    
    public TokenBuilder withClaim(String key, Long value) {
        return withClaim(key, Long.toString(value));
    }

    public TokenBuilder withClaim(String key, String value) {
        claims.put(key, value);
        return this;
    }

    public TokenBuilder withAudience(String value) {
        withClaim(ClaimsConstants.AUDIENCE, value);
        return this;
    }
    
    public TokenBuilder withExpiresAt(Date expiresAt) {
        withClaim(ClaimsConstants.EXPIRES_AT, expiresAt);
        return this;
    }

    public TokenBuilder withNotBefore(Date notBefore) {
        withClaim(ClaimsConstants.NOT_BEFORE, notBefore);
        return this;
    }

    public TokenBuilder withIssuer(String value) {
        withClaim(ClaimsConstants.ISSUER, value);
        return this;
    }

    public TokenBuilder withSubject(String value) {
        withClaim(ClaimsConstants.SUBJECT, value);
        return this;
    }
    
    /**
     * Throws ClassCastException if the pair does not hold RSA keys.
     */
    public String sign(KeyPair keys) {
        RSAPublicKey publicKey = (RSAPublicKey) keys.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keys.getPrivate();
        return sign(publicKey, privateKey);
    }

    public String sign(RSAPublicKey publicKey, RSAPrivateKey privateKey) {
        return new Token(this).sign(publicKey, privateKey);
    }
    
    /**
     * Signs with HMAC-SHA256 using the given secret.
     */
    public String signSymmetric(byte[] secret) {
        return new Token(this).sign(secret);
    }
    
    /**
     * Used by the decoder; the token holds this builder's map rather than a copy.
     */
    Token build() {
        return new Token(this);
    }
}
