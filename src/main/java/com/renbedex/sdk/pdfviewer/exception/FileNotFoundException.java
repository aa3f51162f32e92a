/*
 * Unchecked exception carrying a message and optionally a cause, so callers need not declare it.
 */
package com.renbedex.sdk.pdfviewer.exception;

public class FileNotFoundException extends RuntimeException {

    public FileNotFoundException(String message) {
        super(message);
    }

    public FileNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
