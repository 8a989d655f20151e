package org.pelmetec.yakamoz.common;

/**
 * Exception thrown when event is not available in XML file.
 */
public class EventNotFoundException extends Exception {
}
