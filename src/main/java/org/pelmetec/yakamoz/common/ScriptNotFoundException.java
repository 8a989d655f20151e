package org.pelmetec.yakamoz.common;

/**
 * <code>ScriptNotFoundException</code> is thrown when file doesn't contain
 * script with given ID.
 */
public class ScriptNotFoundException extends Exception {
}
