/*
 * Unchecked error for tokens that cannot be decoded or fail claim checks.
 */
package com.torneno.securetoken;

public class InvalidTokenException extends RuntimeException {
    InvalidTokenException(String message) {
        super(message);
    }
    
}
