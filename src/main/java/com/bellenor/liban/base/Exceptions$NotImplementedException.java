/*
 * Unchecked exception adding no state; both constructors simply delegate to RuntimeException.
 */
package com.bellenor.liban.base;

public class Exceptions$NotImplementedException extends RuntimeException {

    public Exceptions$NotImplementedException() {
        super();
    }

    public Exceptions$NotImplementedException(Throwable cause) {
        super(cause);
    }
}
