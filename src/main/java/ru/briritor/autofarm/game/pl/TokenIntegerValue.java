/*
 * Token type for decimal, hex or binary integer literals, carrying the parsed value under
 * VALUE_INT.
 */
package ru.briritor.autofarm.game.pl;

class TokenIntegerValue extends TokenType {

	public final int iValue;

	TokenIntegerValue(int iValue) {
		super(TokenCategory.VALUE_INT);
		this.iValue = iValue;
	}

    public String toString() { return "" + tokenCategory + ": " + Integer.toString(iValue); }

}
