/*
 * Base token holding only its final category, asserted non-null; subclasses add a name, literal
 * text or precedence and override toString.
 */
package ru.briritor.autofarm.game.pl;

class TokenType {
	public final TokenCategory tokenCategory;
	
	TokenType (TokenCategory tokenCategory) {
        assert tokenCategory != null;
		this.tokenCategory = tokenCategory;
	}

	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder (76);

        sb.append (tokenCategory);

		return sb.toString ();
	}
}
