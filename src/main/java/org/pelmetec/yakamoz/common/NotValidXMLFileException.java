package org.pelmetec.yakamoz.common;

/**
 * Exception thrown when given file doesn't contain valid xml tree.
 */
public class NotValidXMLFileException extends Exception {
}
