/*
 * Token of category VALUE_STRING carrying a literal's text, asserted non-null; toString prints the
 * text in double quotes after the category.
 */
package ru.briritor.autofarm.game.pl;

class TokenStringValue extends TokenType {
    
    public final String sValue;

	TokenStringValue (String sValue) {
        super (TokenCategory.VALUE_STRING);
        assert sValue != null;
        this.sValue = sValue;
	}

	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder (76);

        sb.append (tokenCategory).append (": \"").append (sValue).append ('\"');

		return sb.toString ();
	}
}
