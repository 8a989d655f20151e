package org.pelmetec.yakamoz.daemon;

/**
 * Thrown when no code is available to process from IR device.
 */
public class CodeException extends Exception{
    
}
