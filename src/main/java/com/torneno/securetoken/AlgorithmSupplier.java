/*
 * Lazily supplies the JWT algorithm used to sign or verify tokens.
 */
package com.torneno.securetoken;

import com.auth0.jwt.algorithms.Algorithm;

@FunctionalInterface
public interface AlgorithmSupplier {
    public Algorithm calculate();
}
