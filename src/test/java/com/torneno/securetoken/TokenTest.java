/*
 * Tests the Token API end to end: the builder signs claims with an RSA key pair or a shared
 * secret, the verifier checks the signature, audience and time claims, and the decoder reads
 * claims without any key. The tests check which claims survive the round trip and how their values
 * come back. They also check which exception each failure raises: a wrong key or algorithm gives
 * InvalidSignatureException, while malformed input, a wrong audience or a bad time gives
 * InvalidTokenException. Both RSA key pairs are created once and shared by every test.
 */
package com.torneno.securetoken;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TokenTest {
    private static final String AUDIENCE = "https://api.torneno.com";
    /**
     * The same bytes both sign and verify, so any other byte array must fail verification.
     */
    private static final byte[] SECRET = "a shared secret of thirty-two bytes".getBytes(StandardCharsets.UTF_8);

    private static KeyPair keys;
    private static KeyPair otherKeys;

    @BeforeAll
    static void generateKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // The pairs are built once for the whole class because the static fields are shared by
        // every test.
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        // A second pair from the same generator serves only as a public key that does not match
        // the signer.
        otherKeys = generator.generateKeyPair();
    }

    private static Date secondsFromNow(long seconds) {
        // Seconds become milliseconds, and a negative count gives a past date; for example, -60
        // means one minute ago.
        return new Date(System.currentTimeMillis() + seconds * 1000);
    }

    @Test
    void rsaSignedTokenVerifiesAndReturnsItsClaims() {
        // The trailing 123 ms let the check below see that they are dropped from the expiry.
        Date expiresAt = new Date(4102444800123L);
        Date custom = new Date(1700000000123L);
        String token = Token.builder()
                .withAudience(AUDIENCE)
                .withIssuer("issuer")
                .withSubject("subject")
                .withExpiresAt(expiresAt)
                .withNotBefore(secondsFromNow(-60))
                .withClaim("role", "admin")
                .withClaim("count", 42L)
                .withClaim("seen", custom)
                .sign(keys);

        Token verified = Token.verifier().withToken(token).withAudience(AUDIENCE).verify(keys.getPublic());

        assertEquals(AUDIENCE, verified.getStringClaim(ClaimsConstants.AUDIENCE));
        assertEquals("issuer", verified.getStringClaim(ClaimsConstants.ISSUER));
        assertEquals("subject", verified.getStringClaim(ClaimsConstants.SUBJECT));
        assertEquals("admin", verified.getStringClaim("role"));
        // The claim was stored as the long 42 but reads back as its text form "42".
        assertEquals("42", verified.getStringClaim("count"));
        // Registered dates travel as seconds; other date claims keep their milliseconds.
        assertEquals(new Date(4102444800000L), verified.getDateClaim(ClaimsConstants.EXPIRES_AT));
        assertEquals(custom, verified.getDateClaim("seen"));
    }

    @Test
    void secretSignedTokenVerifiesWithTheSameSecret() {
        String token = Token.builder().withSubject("subject").withExpiresAt(secondsFromNow(60))
                .signSymmetric(SECRET);

        Token verified = Token.verifier().withToken(token).verify(SECRET);

        assertEquals("subject", verified.getStringClaim(ClaimsConstants.SUBJECT));
    }

    @Test
    void decodeReadsClaimsWithoutAKeyAndRejectsMalformedTokens() {
        // The 999 ms part is dropped, so the expected not-before below ends in 000.
        String token = Token.builder().withIssuer("issuer").withNotBefore(new Date(1700000000999L))
                .sign((RSAPublicKey) keys.getPublic(), (RSAPrivateKey) keys.getPrivate());

        // Decoding takes no key, yet it still reads the claims of a token signed with the explicit
        // public and private key overload.
        Token decoded = Token.decoder().withToken(token).decode();

        assertEquals("issuer", decoded.getStringClaim(ClaimsConstants.ISSUER));
        assertEquals(new Date(1700000000000L), decoded.getDateClaim(ClaimsConstants.NOT_BEFORE));
        // Three dot-separated parts alone are not enough to decode, and the verifier below also
        // rejects a string with no dots at all.
        assertThrows(InvalidTokenException.class, () -> Token.decoder().withToken("not.a.token").decode());
        assertThrows(InvalidTokenException.class,
                () -> Token.verifier().withToken("not-a-token").verify(SECRET));
    }

    @Test
    void wrongKeyOrAlgorithmIsAnInvalidSignature() {
        String rsaToken = Token.builder().withAudience(AUDIENCE).sign(keys);
        String secretToken = Token.builder().withAudience(AUDIENCE).signSymmetric(SECRET);

        assertThrows(InvalidSignatureException.class, () -> Token.verifier().withToken(rsaToken)
                .withAudience(AUDIENCE).verify(otherKeys.getPublic()));
        assertThrows(InvalidSignatureException.class, () -> Token.verifier().withToken(secretToken)
                .verify("another secret of thirty-two bytes".getBytes(StandardCharsets.UTF_8)));
        // Checking with a key of the other algorithm, RSA here and a secret on the next check,
        // fails as a bad signature rather than as a bad token.
        assertThrows(InvalidSignatureException.class, () -> Token.verifier().withToken(secretToken)
                .withAudience(AUDIENCE).verify(keys.getPublic()));
        assertThrows(InvalidSignatureException.class, () -> Token.verifier().withToken(rsaToken).verify(SECRET));
    }

    @Test
    void wrongAudienceIsAnInvalidToken() {
        String token = Token.builder().withAudience(AUDIENCE).sign(keys);

        assertThrows(InvalidTokenException.class, () -> Token.verifier().withToken(token)
                .withAudience("https://elsewhere.torneno.com").verify(keys.getPublic()));
        String secretToken = Token.builder().withAudience(AUDIENCE).signSymmetric(SECRET);
        assertThrows(InvalidTokenException.class, () -> Token.verifier().withToken(secretToken)
                .withAudience("https://elsewhere.torneno.com").verify(SECRET));
    }

    @Test
    void expiredOrNotYetValidTokenPassesOnlyWithinLeeway() {
        String expired = Token.builder().withExpiresAt(secondsFromNow(-30)).signSymmetric(SECRET);
        String early = Token.builder().withNotBefore(secondsFromNow(30)).signSymmetric(SECRET);

        // With no leeway, 30 seconds past expiry fails, and 5 seconds of leeway still falls short
        // of those 30.
        assertThrows(InvalidTokenException.class, () -> Token.verifier().withToken(expired).verify(SECRET));
        assertThrows(InvalidTokenException.class, () -> Token.verifier().withToken(early).verify(SECRET));
        assertThrows(InvalidTokenException.class,
                () -> Token.verifier().withToken(expired).withLeeway(5L).verify(SECRET));
        // These calls pass only by not throwing; 120 seconds of leeway covers the 30-second gap
        // either way.
        Token.verifier().withToken(expired).withLeeway(120L).verify(SECRET);
        Token.verifier().withToken(early).withLeeway(120L).verify(SECRET);
    }

    @Test
    void absentOrNonNumericDateClaimIsNull() {
        Token token = Token.decoder().withToken(Token.builder().withIssuer("issuer").signSymmetric(SECRET)).decode();

        assertNull(token.getDateClaim(ClaimsConstants.EXPIRES_AT));
        // The issuer holds a string, so reading it as a date returns null instead of throwing.
        assertNull(token.getDateClaim(ClaimsConstants.ISSUER));
    }
}
