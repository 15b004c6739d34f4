/*
 * Unchecked error for tokens whose signature or algorithm fails verification.
 */
package com.torneno.securetoken;

public class InvalidSignatureException extends RuntimeException {
    InvalidSignatureException(String message) {
        super(message);
    }
    
}
