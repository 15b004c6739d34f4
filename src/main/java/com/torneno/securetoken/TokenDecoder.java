/*
 * Parses a JWT string without checking its signature and rebuilds a Token from its claims. The
 * public decode maps library parse errors to InvalidTokenException; the package-level overload is
 * also reused by the verifier after a successful check.
 */
package com.torneno.securetoken;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;

public final class TokenDecoder {
    private String rawToken;

    private TokenDecoder() {}

    static TokenDecoder decoder() {
        return new TokenDecoder();
    }

    public TokenDecoder withToken(String token) {
        this.rawToken = token;
        return this;
    }

    public Token decode() {
        final DecodedJWT jwt;
        try {
            jwt = JWT.decode(rawToken);
        } catch (JWTDecodeException e) {
            throw new InvalidTokenException(e.getMessage());
        }
        return decode(jwt);
    }
    
    Token decode(DecodedJWT jwt) {
        final TokenBuilder tokenBuilder = Token.builder();
        jwt.getClaims().forEach((key, claim) -> {
            switch (key) {
                case ClaimsConstants.EXPIRES_AT:
                case ClaimsConstants.ISSUED_AT:
                case ClaimsConstants.NOT_BEFORE:
                    // convert seconds to millis
                    tokenBuilder.withClaim(key, claim.asLong() * 1000);
                    break;
                default:
                    // Other claims are kept as their string form.
                    tokenBuilder.withClaim(key, claim.asString());
            }
        });
        return tokenBuilder.build();
    }
}
