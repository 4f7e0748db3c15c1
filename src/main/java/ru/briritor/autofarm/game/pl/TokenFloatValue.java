/*
 * Token type for float literals, carrying the parsed value under VALUE_FLOAT.
 */
package ru.briritor.autofarm.game.pl;

class TokenFloatValue extends TokenType {

	public final float fValue;

	TokenFloatValue(float fValue) {
		super(TokenCategory.VALUE_FLOAT);
		this.fValue = fValue;
	}

	public String toString() { return "" + tokenCategory + ": " + Float.toString(fValue); }

}
