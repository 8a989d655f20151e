package org.pelmetec.yakamoz.common;

/**
 * Exception thrown when given file contain valid xml tree, but it isn't
 * Yakamoz valid file.
 */
public class NotValidYakamozFileException extends Exception {
}
