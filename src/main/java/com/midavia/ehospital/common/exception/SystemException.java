/*
 * A checked exception whose message describes the failure; the second constructor also keeps the
 * underlying cause.
 */
package com.midavia.ehospital.common.exception;

public class SystemException extends Exception {

    public SystemException(String message) {
        super(message);
    }

    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
