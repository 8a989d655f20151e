package org.pelmetec.yakamoz.daemon;

/**
 * Thrown when fails execution of Script.
 */
public class ExecutionException extends Exception {
}
