/*
 * A lexical token that keeps its source text twice: as written (for string constants) and
 * lowercased (for every other check). It also stores its position and index. TokenClassifier
 * assigns its TokenType later, and the type getters assert that this has already happened.
 */
package ru.briritor.autofarm.game.pl;

public class Token {

	final String strSrc; //строка без lowerCase, для строковых констант
	public final String str; //строка с lowerCase, для всего остального
	public final int iPos;
	public final int iIndex; //Значение параметра index, переданного в конструктор при создании токена

	private TokenType tokenType;

	public Token(String str, int iPos, int index){
		assert str != null;
		this.strSrc = str;
		this.str = str.toLowerCase();
		this.iPos = iPos;
		this.iIndex = index;
	}

	void setTokenType(TokenType tokenType) {
		assert tokenType != null;
		this.tokenType = tokenType;
	}

	public TokenCategory getTokenCategory() { assert(tokenType != null); return this.tokenType.tokenCategory; }

	TokenType getTokenType() {
		assert tokenType != null;
		return tokenType;
	}

	/**
	 * Example output for position 7, text Foo, with a type set: 7: "Foo": <type text>; and without
	 * a type the type part is omitted.
	 */
	public String toString(){
		StringBuilder strBuf = new StringBuilder(16);
		strBuf.append(iPos);
		strBuf.append(':');
		strBuf.append(' ');
        strBuf.append('"');
		strBuf.append(strSrc);
        strBuf.append('"');
        if (tokenType != null){
            strBuf.append(':');
            strBuf.append(' ');
            strBuf.append(tokenType.toString());
        }
		strBuf.append(';');
		return strBuf.toString();
	}
}
