/*
 * Source of RC5 codes; "no code" and disconnection arrive as exceptions.
 */
package org.pelmetec.yakamoz.daemon;

public interface IR {

	public int getRc5Code() throws CodeException, DisconnectedException;
}
