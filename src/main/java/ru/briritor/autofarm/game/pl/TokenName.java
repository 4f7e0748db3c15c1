/*
 * Token of category NAME carrying the identifier text, asserted non-null; toString prints category
 * and name.
 */
package ru.briritor.autofarm.game.pl;

class TokenName extends TokenType {
    
    public final String sName;

	TokenName (String sName) {
        super (TokenCategory.NAME);
        assert sName != null;
        this.sName = sName;
	}

	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder (76);

        sb.append (tokenCategory).append (": ").append (sName);

		return sb.toString ();
	}
}
