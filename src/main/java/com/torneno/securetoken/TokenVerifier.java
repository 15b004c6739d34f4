/*
 * Checks a JWT string's signature and claims, then decodes it into a Token. Callers set the token,
 * optional audience and optional leeway, then call verify with an RSA public key or an HMAC
 * secret; both go through one private method that configures the library verifier. Failures are
 * split into signature errors and other token errors.
 */
package com.torneno.securetoken;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.AlgorithmMismatchException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.SignatureVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.Verification;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

public final class TokenVerifier {
    private String rawToken;
    private String baseUri;
    /**
     * Clock tolerance passed to the library; null leaves its default.
     */
    private Long leeway;

    private TokenVerifier() {}

    static TokenVerifier verifier() {
        return new TokenVerifier();
    }

    public TokenVerifier withToken(String token) {
        this.rawToken = token;
        return this;
    }

    public TokenVerifier withAudience(String baseUri) {
        this.baseUri = baseUri;
        return this;
    }

    public TokenVerifier withLeeway(Long leeway) {
        this.leeway = leeway;
        return this;
    }

    public Token verify(PublicKey publicKey) throws InvalidSignatureException, InvalidTokenException {
        // RSA verification always requires the audience; the cast fails for non-RSA keys, and no
        // private key is needed to verify.
        return verify(true, () -> Algorithm.RSA256((RSAPublicKey) publicKey, null));
    }

    // Symmetric verification checks the audience only when one is set.
    public Token verify(byte[] secret) throws InvalidSignatureException, InvalidTokenException {
        return verify(baseUri != null, () -> Algorithm.HMAC256(secret));
    }
    
    private Token verify(boolean audienceRequired, AlgorithmSupplier algo) 
            throws InvalidSignatureException, InvalidTokenException {
        
        final Verification verification = JWT.require(algo.calculate());
        if (audienceRequired) {
            verification.withAudience(baseUri);
        }
        if (leeway != null) {
            verification.acceptLeeway(leeway);
        }
        final JWTVerifier verifier = verification.build();
        final DecodedJWT decodedJWT;
        try {
            // Checks the signature and the time and audience claims configured above.
            decodedJWT = verifier.verify(rawToken);

        } catch (SignatureVerificationException | AlgorithmMismatchException e) {
            throw new InvalidSignatureException(e.getMessage());
        } catch (JWTVerificationException e) {
            // Invalid claim, token not yet valid, or expired
            throw new InvalidTokenException(e.getMessage());
        }
        return Token.decoder().decode(decodedJWT);
    }
}
