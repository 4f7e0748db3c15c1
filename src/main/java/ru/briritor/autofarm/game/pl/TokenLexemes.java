/*
 * Builds, once at class load, the static lexicon of a small programming language. It ties each
 * keyword and punctuation mark to a TokenCategory, and each operator to a TokenMathOperator that
 * also holds its precedence; keywords come in both an English and a Russian spelling. putDataType
 * and putMathPiece fill separate lookup maps keyed by the lower-cased lexeme, and both feed
 * putLexeme, which groups the as-written spellings by category. getTokenCategory serves keywords
 * and punctuation, getMathTokenDescriptor serves operators, and the two autocompletion methods
 * copy as-written spellings into an AutoCompletioner, either all of them or one category's.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TokenLexemes {
    /**
     * Maps keyword and punctuation lexemes, lower-cased, to their category; addLexemes replaces it
     * with a new map before putting any entry.
     */
    private static Map<String, TokenCategory> tokenCategoryMap = new HashMap<String, TokenCategory>(64);
    /**
     * Maps each category to its lexemes in registration order and original case, so a keyword
     * category lists both spellings, e.g. LOOP gives [loop, цикл].
     */
    private static Map<TokenCategory, List<String>> mapCategoryToStrings = new HashMap<TokenCategory, List<String>>(64);
    /**
     * Maps operator lexemes, lower-cased, to their descriptor; operators never enter
     * tokenCategoryMap, so getTokenCategory("+") returns null.
     */
    private static Map<String, TokenMathOperator> hmMathOps = new HashMap<String, TokenMathOperator>(32);
    /**
     * Holds every registered lexeme in original case and registration order, and is fed whole to
     * autocompletion.
     */
    private static List<String> listOfStrings = new ArrayList<>(128);

    static {
        // Runs once when the class is first loaded, so every lookup below sees the complete
        // tables.
        addLexemes ();
    }

    private static void addLexemes () {
        tokenCategoryMap = new HashMap<String, TokenCategory>();
        hmMathOps = new HashMap<String, TokenMathOperator>();

        putDataType ("(", TokenCategory.LEFT_PARENTHESIS);
        putDataType (")", TokenCategory.RIGHT_PARENTHESIS);
        putDataType (";", TokenCategory.SEMICOLON);
        putDataType (",", TokenCategory.COMMA);

        //begin of subroutines
        putDataType ("началоПрограммы", TokenCategory.MAIN);
        putDataType ("конецПрограммы", TokenCategory.END_OF_MAIN);

        putDataType ("program", TokenCategory.MAIN);
        putDataType ("endOfProgram", TokenCategory.END_OF_MAIN);

        putDataType ("массив", TokenCategory.TABLE);
        putDataType ("array", TokenCategory.TABLE);

        putDataType ("[", TokenCategory.LEFT_SQUARE_BRACKET);
        putDataType ("]", TokenCategory.RIGHT_SQUARE_BRACKET);

        //math stuff
        putMathPiece ("&", new TokenMathOperator (TokenCategory.BITWISE_AND, 8));
        putMathPiece ("|", new TokenMathOperator (TokenCategory.BITWISE_OR, 10));
        putMathPiece ("~", new TokenMathOperator (TokenCategory.BITWISE_NOT, 2));

        putDataType ("subroutine", TokenCategory.SUBPROGRAM);
        putDataType ("подпрограмма", TokenCategory.SUBPROGRAM);

        putDataType ("endOfSubroutine", TokenCategory.END_OF_SUBPROGRAM);
        putDataType ("конецПодпрограммы", TokenCategory.END_OF_SUBPROGRAM);

        putDataType ("вернуть", TokenCategory.RETURN);
        putDataType ("return", TokenCategory.RETURN);
        //end of subroutines


        //start statements
        //math ops

        putMathPiece ("==", new TokenMathOperator (TokenCategory.EQ, 7));
        // Precedence levels as registered: ~ and not 2, * / % 3, + - 4, comparisons 6, equality 7,
        // & 8, | 10, and 11, or 12, = 14.
        putMathPiece ("!=", new TokenMathOperator (TokenCategory.NOT_EQ, 7));

        putMathPiece ("<", new TokenMathOperator (TokenCategory.LESS, 6));
        putMathPiece ("<=", new TokenMathOperator (TokenCategory.LESS_EQ, 6));

        putMathPiece (">", new TokenMathOperator (TokenCategory.GREATER, 6));
        putMathPiece (">=", new TokenMathOperator (TokenCategory.GREATER_EQ, 6));

        // One descriptor object is shared by both spellings, so getMathTokenDescriptor("not") and
        // getMathTokenDescriptor("не") return the same instance.
        TokenMathOperator tmo = new TokenMathOperator (TokenCategory.LOGIC_NOT, 2);
        putMathPiece ("not", tmo);
        putMathPiece ("не", tmo);

        tmo = new TokenMathOperator (TokenCategory.LOGIC_AND, 11);
        putMathPiece ("and", tmo);
        putMathPiece ("и", tmo);

        tmo = new TokenMathOperator (TokenCategory.LOGIC_OR, 12);
        putMathPiece ("or", tmo);
        putMathPiece ("или", tmo);

        putMathPiece ("*", new TokenMathOperator (TokenCategory.MUL, 3));
        putMathPiece ("/", new TokenMathOperator (TokenCategory.DIV, 3));
        putMathPiece ("%", new TokenMathOperator (TokenCategory.REM, 3));

        putMathPiece ("+", new TokenMathOperator (TokenCategory.ADD, 4));
        putMathPiece ("-", new TokenMathOperator (TokenCategory.SUB, 4));

        //operators
        putDataType ("loop", TokenCategory.LOOP);
        putDataType ("цикл", TokenCategory.LOOP);

        putDataType ("while", TokenCategory.WHILE);
        putDataType ("пока", TokenCategory.WHILE);

        putDataType ("endOfLoop", TokenCategory.END_OF_LOOP);
        putDataType ("конецЦикла", TokenCategory.END_OF_LOOP);

        putDataType ("continue", TokenCategory.CONTINUE);
        putDataType ("продолжить", TokenCategory.CONTINUE);

        putDataType ("break", TokenCategory.BREAK);
        putDataType ("прервать", TokenCategory.BREAK);

        putDataType ("for", TokenCategory.FOR);
        putDataType ("для", TokenCategory.FOR);

        putDataType ("to", TokenCategory.TO);
        putDataType ("до", TokenCategory.TO);

        putDataType ("downTo", TokenCategory.DOWNTO);
        putDataType ("уменьшатьДо", TokenCategory.DOWNTO);

        putDataType ("step", TokenCategory.STEP);
        putDataType ("шаг", TokenCategory.STEP);

        putDataType ("if", TokenCategory.IF);
        putDataType ("если", TokenCategory.IF);

        putDataType ("then", TokenCategory.THEN);
        putDataType ("тогда", TokenCategory.THEN);

        putDataType ("else", TokenCategory.ELSE);
        putDataType ("иначе", TokenCategory.ELSE);

        putDataType ("endif", TokenCategory.END_IF);
        putDataType ("конецЕсли", TokenCategory.END_IF);

        //types

        putDataType ("boolean", TokenCategory.BOOLEAN);
        putDataType ("булево", TokenCategory.BOOLEAN);

        putDataType ("true", TokenCategory.VALUE_TRUE);
        putDataType ("истина", TokenCategory.VALUE_TRUE);

        putDataType ("false", TokenCategory.VALUE_FALSE);
        putDataType ("ложь", TokenCategory.VALUE_FALSE);

        putDataType ("string", TokenCategory.STRING);
        putDataType ("строка", TokenCategory.STRING);

        putDataType ("var", TokenCategory.VAR);
        putDataType ("переменная", TokenCategory.VAR);

        // Assignment goes through putMathPiece, so "=" is found by getMathTokenDescriptor and not
        // by getTokenCategory.
        putMathPiece ("=", new TokenMathOperator (TokenCategory.ASSIGN, 14));

        putDataType ("boolean", TokenCategory.BOOLEAN);
        putDataType ("булево", TokenCategory.BOOLEAN);

        putDataType ("true", TokenCategory.VALUE_TRUE);
        putDataType ("истина", TokenCategory.VALUE_TRUE);

        putDataType ("false", TokenCategory.VALUE_FALSE);
        putDataType ("ложь", TokenCategory.VALUE_FALSE);

        putDataType ("var", TokenCategory.VAR);
        putDataType ("переменная", TokenCategory.VAR);

        putMathPiece ("=", new TokenMathOperator (TokenCategory.ASSIGN, 14));

        putDataType ("float", TokenCategory.FLOAT);
        putDataType ("вещественное", TokenCategory.FLOAT);

        putDataType ("var", TokenCategory.VAR);
        putDataType ("переменная", TokenCategory.VAR);

        putMathPiece ("=", new TokenMathOperator (TokenCategory.ASSIGN, 14));

        putDataType ("int", TokenCategory.INT);
        putDataType ("целое", TokenCategory.INT);

        putDataType ("void", TokenCategory.VOID);
        putDataType ("нуль", TokenCategory.VOID);

        putDataType ("var", TokenCategory.VAR);
        putDataType ("переменная", TokenCategory.VAR);

        putMathPiece ("=", new TokenMathOperator (TokenCategory.ASSIGN, 14));

    }

    /**
     *
     * @param sToken - lexeme
     * @param tokCategory - data type of the lexeme
     */
    private static void putDataType (String sToken, TokenCategory tokCategory) {
        // The list keeps the spelling as given while the map key is lower-cased: "endOfProgram" is
        // listed as written and stored under "endofprogram".
        listOfStrings.add(sToken);
        tokenCategoryMap.put (sToken.toLowerCase (), tokCategory);
        putLexeme (sToken, tokCategory);
    }

    private static void putMathPiece (String sToken, TokenMathOperator tmo) {
        listOfStrings.add(sToken);
        hmMathOps.put (sToken.toLowerCase (), tmo);
        // The category is taken from the descriptor, so "+" is grouped under ADD.
        putLexeme (sToken, tmo.tokenCategory);
    }

    private static void putLexeme (String sLexeme, TokenCategory tokenCategory) {
        // Creates the category's list on its first lexeme; later lexemes of the same category are
        // appended to it.
        if (!mapCategoryToStrings.containsKey (tokenCategory)) {
            mapCategoryToStrings.put (tokenCategory, new ArrayList<String> (2));
        }

        mapCategoryToStrings.get (tokenCategory).add (sLexeme);
    }

    static void putTokenCategoryLexemesToAutoCompletioner (
            TokenCategory tokenCategory,
            AutoCompletioner ac) {

        // A null completer is ignored rather than rejected.
        if (ac == null)
            return;

        // A category with no registered lexeme adds nothing.
        if (mapCategoryToStrings.containsKey (tokenCategory)) {
            List<String> strList = mapCategoryToStrings.get (tokenCategory);
            for (final String s : strList)
                ac.addString (s);
        }
    }

    static TokenCategory getTokenCategory (final String sToken) {
        // Looks the string up exactly as given; keys were lower-cased on insert, so "endofprogram"
        // yields END_OF_MAIN, while an operator or an unregistered word yields null.
        return tokenCategoryMap.get (sToken);
    }

    static TokenMathOperator getMathTokenDescriptor (final String str) {
        // Exact-match lookup over operators only, e.g. "<=" gives LESS_EQ with precedence 6 and
        // "if" gives null.
        return hmMathOps.get (str);
    }

    static void putAutoCompletionInformation (
            final AutoCompletioner ac) {

        if (ac == null)
            return;


        // Adds every lexeme, punctuation and operators included, in registration order and
        // original case.
        for (String s : listOfStrings)
            ac.addString (s);


    }
}
