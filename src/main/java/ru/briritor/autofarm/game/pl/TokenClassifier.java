/*
 * Gives a token its TokenType by trying rules in a fixed order, and the first match wins. The
 * order is the lexeme table, math operators, decimal integer, float, name, hex integer, binary
 * integer and quoted string. It returns true on success. A number that matches its pattern but
 * fails to parse, or text that matches nothing, is reported to the optional errorReporter and
 * returns false. The matchers are shared static instances reset with each token, so every call
 * uses the same matcher state.
 */
package ru.briritor.autofarm.game.pl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TokenClassifier {
	
	/**
	 * Each matcher is built on empty input and reset with the token string before use.
	 */
	private static final Matcher integerMatcher = Pattern.compile("^[0-9]+$").matcher("");
	private static final Matcher hexIntegerMatcher = Pattern.compile("^0[xX][0-9a-fA-F]+$").matcher("");
	private static final Matcher binaryIntegerMatcher = Pattern.compile("^0[bB][01]+$").matcher("");
	/**
	 * Accepts forms such as 12, 1.5, .5 and 1e5, but not 1. because at least one digit must follow
	 * the dot.
	 */
	private static final Matcher floatMatcher = Pattern.compile("^[0-9]*\\.?[0-9]+([eE][+-]?[0-9]+)?$").matcher("");
    	/**
    	 * Latin and Cyrillic letters or an underscore first, then digits are allowed too.
    	 */
    	private static final Matcher nameMatcher = Pattern.compile("^[_a-zA-Zа-яА-Я][_a-zA-Zа-яА-Я0-9]*$").matcher("");
    	/**
    	 * Any text between an opening and a closing quote; the anchors make the lazy part span the
    	 * whole token, so inner quotes are allowed.
    	 */
    	private static final Matcher stringMatcher = Pattern.compile("^\".*?\"$").matcher("");

	static boolean classifyToken(Token token, ErrorReporter errorReporter){
		assert (token != null);

		String tokenStr = token.str;
        
		// Checked before the name pattern, so a word found in the lexeme table never becomes a
		// NAME.
		TokenCategory tokenCategory =  TokenLexemes.getTokenCategory(tokenStr);
        
		if (tokenCategory != null) { // Then the token string is one  of <TokenLexemes>
			token.setTokenType(new TokenType(tokenCategory));
			return true;
		}
        
		TokenMathOperator tokenMathOperator = TokenLexemes.getMathTokenDescriptor(tokenStr);
		if (tokenMathOperator != null) {
			token.setTokenType(tokenMathOperator);
			return true;
		}

		// Тип int
		integerMatcher.reset(tokenStr);
		// Tested before the float pattern, which also matches plain digits, so 123 becomes
		// VALUE_INT. A value like 99999999999 matches the pattern, but parseInt throws on overflow
		// and an error is reported.
		if (integerMatcher.matches()) {
   			try {
        			int value = Integer.parseInt(tokenStr, 10);
        			token.setTokenType(new TokenIntegerValue(value));
        			return true;
    			} catch (NumberFormatException e) {
				if(errorReporter != null) errorReporter.reportError(new ErrorMessage("Ошибка при декодировании десятичного целого числа", token.iPos, token.str.length()));
    				return false;
            		}
		}

        // Тип значения с плавающей точкой float
        floatMatcher.reset(tokenStr);
        if (floatMatcher.matches()) {
		   try {
				// Float.parseFloat returns Infinity instead of throwing on overflow, so 1e99 is
				// accepted as an infinite value.
				float value = Float.parseFloat(tokenStr);
				token.setTokenType(new TokenFloatValue(value));
				return true;
			} catch (NumberFormatException e) {
				if(errorReporter != null) errorReporter.reportError(new ErrorMessage("Ошибка при декодировании вещественного числа", token.iPos, token.str.length()));
				return false;
			}
        }

		nameMatcher.reset(tokenStr);
		// Names must start with a letter or underscore, so testing them before hex and binary
		// never captures 0x or 0b literals.
		if (nameMatcher.matches()) {
			// здесь, возможно, нужно проверять идентификаторы
			token.setTokenType(new TokenName(tokenStr));
			return true;
		}

		hexIntegerMatcher.reset(tokenStr);
		if (hexIntegerMatcher.matches()) {
   			try {
        			// Example: 0x1f becomes 1f and parses to 31. 0xffffffff exceeds
        			// Integer.MAX_VALUE, so parseInt throws and an error is reported.
        			String subStr = tokenStr.substring(2, tokenStr.length()); // отрезать '0x' с начала строки
        			int value = Integer.parseInt(subStr, 16);
        			token.setTokenType(new TokenIntegerValue(value));
        			return true;
    			} catch (NumberFormatException e) {
				if(errorReporter != null) errorReporter.reportError(new ErrorMessage("Ошибка при декодировании шестнадцатиричного числа", token.iPos, token.str.length()));
    				return false;
            		}
		}

		binaryIntegerMatcher.reset(tokenStr);
		if (binaryIntegerMatcher.matches()) {
   			try {
        			// Example: 0b101 becomes 101 and parses to 5.
        			String subStr = tokenStr.substring(2, tokenStr.length()); // отрезать '0b' с начала строки
        			int value = Integer.parseInt(subStr, 2);
        			token.setTokenType(new TokenIntegerValue(value));
        			return true;
    			} catch (NumberFormatException e) {
				if(errorReporter != null) errorReporter.reportError(new ErrorMessage("Ошибка при декодировании двоичного числа", token.iPos, token.str.length()));
    				return false;
            		}
		}

		stringMatcher.reset(tokenStr);
		if (stringMatcher.matches()) {
			// The content comes from strSrc so the case is kept, and the two quotes are cut off:
			// "Hi" yields Hi.
			token.setTokenType(new TokenStringValue(token.strSrc.substring(1, tokenStr.length()-1)));
			return true;
		}

        // Если дошло до сюда, встречена синтаксическая ошибка
        token.setTokenType(new TokenType(TokenCategory.UNKNOWN)); // присвоить какой-то тип, что продолжить разбор
        if (errorReporter != null) errorReporter.reportError(new ErrorMessage("Синтаксическая ошибка (этого не должно тут быть)", token.iPos, token.str.length()));
        return false;
	}

}
