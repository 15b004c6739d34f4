/*
 * Turns a map of claim names to string values into a signed JWT, using an RSA key pair or a shared
 * secret. Both sign methods pass a supplier to one private method, which adds every claim before
 * building the algorithm. Timestamps are kept as millisecond strings and read back as Dates.
 */
package com.torneno.securetoken;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Map;

public class Token {
    /**
     * The same map object as the builder's, so later builder changes show here.
     */
    private final Map<String, String> claims;

    Token(TokenBuilder tokenBuilder) {
        this.claims = tokenBuilder.claims;
    }
    String sign(RSAPublicKey publicKey, RSAPrivateKey privateKey) {
        return sign(() -> Algorithm.RSA256(publicKey, privateKey));
    }

    // Signs with a shared secret (HMAC-SHA256); any holder of the secret can both sign and verify.
    String sign(byte[] secret) {
        return sign(() -> Algorithm.HMAC256(secret));
    }
    
    private String sign(AlgorithmSupplier algo) {
        JWTCreator.Builder jwt = JWT.create();
        claims.forEach((k, v) -> {
            switch (k) {
                case ClaimsConstants.EXPIRES_AT:
                case ClaimsConstants.ISSUED_AT:
                case ClaimsConstants.NOT_BEFORE:
                    // Timestamp claims hold milliseconds; e.g. "60000" becomes a Date of 60000 ms,
                    // which the library writes in seconds.
                    jwt.withClaim(k, new Date(Long.parseLong(v)));
                    break;
                default:
                    jwt.withClaim(k, v);
            }
        });
        return jwt.sign(algo.calculate());
    }

    /**
     * Returns null when the key is missing or its value is not a whole number.
     */
    public Date getDateClaim(String key) {
        if (!claims.containsKey(key)) {
            return null;
        }
        long ms;
        try {
            ms = Long.parseLong(claims.get(key));
        } catch (NumberFormatException e) {
            return null;
        }

        return new Date(ms);
    }

    public String getStringClaim(String key) {
        return claims.get(key);
    }
    
    public static TokenBuilder builder() {
        return TokenBuilder.builder();
    }
    
    public static TokenDecoder decoder() {
        return TokenDecoder.decoder();
    }
    public static TokenVerifier verifier() {
        return TokenVerifier.verifier();
    }
    
}
