/*
 * Splits source text into tokens with one regular expression, drops line comments, has
 * TokenClassifier type each remaining token, then appends a NULL-category sentinel and wraps the
 * list in a TokenizedProgram. Because the sentinel is always last, out-of-range lookups in
 * TokenizedProgram land on it.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tokenizer {
    private static final Matcher matcher;

    static {
        // Alternatives are tried left to right at each position, so comments, quoted strings and
        // two-character comparisons win before numbers, punctuation, Latin or Cyrillic identifiers
        // and, last, any run of non-blank characters.
        final String regex = "//.*?(?=[\\n]|$)|\".*?\"|[!=<>]?=|0[bB][01]+|0[xX][0-9a-fA-F]+|[0-9]*\\.?[0-9]+([eE][+-]?[0-9]+)?\\b|[;\\-+/*()<>,\\[\\]%&|~]|[a-zA-Zа-яА-Я_]?[a-zA-Zа-яА-Я_0-9]+|\\S+";
        matcher = Pattern.compile (regex).matcher ("");
    }

    /**
     * Кладет найденные в строке {@code string} токены в {@code dstList}
     */
    static void tokenize (final String string,
                          final List<Token> dstList) {

        assert string != null;
        assert dstList != null;

        matcher.reset (string);

        // Counts only kept tokens, so a comment consumes no index.
        int iIndex = 0;

        while (matcher.find ()) {
            final int iStart = matcher.start ();
            final String str = string.substring(iStart, matcher.end ());

            // line comments are skipped
            if (!(str.length() >= 2 && str.startsWith("//")))
                dstList.add (new Token (str, iStart, iIndex++));
        }
    }

    public static TokenizedProgram tokenizeProgram (final String sourceCode,
    		final ErrorReporter errorReporter) {

        // A null source is handled as empty text, yielding just the sentinel.
        if (sourceCode == null)
            return tokenizeProgram ("", errorReporter);

        final List<Token> listTokens = new ArrayList<Token> (64);

        tokenize (sourceCode, listTokens);

        //определяем тип каждого токена
        for (final Token token : listTokens) {
            TokenClassifier.classifyToken (token, errorReporter);
        }

        if (!listTokens.isEmpty ()) {
        	final Token token = listTokens.get (listTokens.size () - 1);
        	// The sentinel copies the last token's text, position and index, so it reports the
        	// same index as the last real token.
        	final Token nullToken = new Token (token.str, token.iPos, token.iIndex);
        	nullToken.setTokenType (new TokenType(TokenCategory.NULL));
        	listTokens.add (nullToken);
        }
        else {
        	final Token token = new Token ("", 0, 0);
        	token.setTokenType (new TokenType(TokenCategory.NULL));
        	listTokens.add (token);
        }

        return new TokenizedProgram (listTokens);
    }
}
