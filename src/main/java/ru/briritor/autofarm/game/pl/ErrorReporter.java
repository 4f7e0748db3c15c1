/*
 * Single-method callback that receives each reported error as an ErrorMessage.
 */
package ru.briritor.autofarm.game.pl;

public interface ErrorReporter {
	void reportError( final ErrorMessage msg );
}
