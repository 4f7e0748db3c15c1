/*
 * Token for an operator, adding a fixed precedence level to its category; toString prints the
 * category followed by that level.
 */
package ru.briritor.autofarm.game.pl;

class TokenMathOperator extends TokenType {

    final int iPrecedence;

	TokenMathOperator (TokenCategory tokenCategory, final int iPrecedence) {
        super (tokenCategory);
        this.iPrecedence = iPrecedence;
	}

	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder (76);

        sb.append (tokenCategory.toString());
        sb.append (": Precedence: ").append (iPrecedence);

		return sb.toString ();
	}
}
