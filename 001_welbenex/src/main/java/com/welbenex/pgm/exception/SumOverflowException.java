/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.welbenex.pgm.exception;

public class SumOverflowException extends RuntimeException{
    private static final long serialVersionUID = 1390223252459445972L;

    public SumOverflowException(String message){
        super(message);
    }
}
