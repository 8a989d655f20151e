package org.pelmetec.yakamoz.daemon;

/**
 * Thrown when the RC5 device is not connected.
 */
public class DisconnectedException extends Exception{

}
