/*
 * Lists every category a token can be classified into: keywords, punctuation and operators, names,
 * literal values and null. UNKNOWN marks text that matches no lexical rule, which TokenClassifier
 * assigns so parsing can continue.
 */
package ru.briritor.autofarm.game.pl;

public enum TokenCategory {

    /*Ключевые слова*/
    FOR,
    TO,
    DOWNTO,
    STEP,

    LOOP,
    END_OF_LOOP,

    WHILE,
    CONTINUE,
    BREAK,

    IF,
    THEN,
    ELSE,
    END_IF,

    VAR,
    TABLE,

    INT,
    FLOAT,
    BOOLEAN,
    STRING,
    VOID,

    MAIN,
    END_OF_MAIN,

    SUBPROGRAM,
    RETURN,
    END_OF_SUBPROGRAM,

    /*Операторы*/
    SEMICOLON, // ;
    COMMA, // ,
    LEFT_PARENTHESIS, // (
    RIGHT_PARENTHESIS, // )
    LEFT_SQUARE_BRACKET, // [
    RIGHT_SQUARE_BRACKET, // ]
    ADD,
    SUB,
    MUL,
    DIV,
    REM,
    LOGIC_AND,
    LOGIC_OR,
    LOGIC_NOT,
    BITWISE_AND,
    BITWISE_OR,
    BITWISE_NOT,
    EQ,
    NOT_EQ,
    LESS,
    LESS_EQ,
    GREATER,
    GREATER_EQ,
    ASSIGN,


    /**
     * NAME is given to identifiers matched by the name pattern. Integer and float literals get
     * VALUE_INT and VALUE_FLOAT through their value token types.
     */
    NAME,
    VALUE_INT,
    VALUE_FLOAT,
    VALUE_BOOLEAN,
    VALUE_TRUE,
    VALUE_FALSE,
    VALUE_STRING,
    NULL,

    /*
    Не встретилось при парсинге исходного кода, токен не соответствует ни одному
    лексическому правилу (по идее, этого enum быть не должно)
    */
    UNKNOWN
    ;

    /**
     * True only for INT, FLOAT, BOOLEAN and STRING; VOID and every other category return false.
     */
    public static boolean isType(TokenCategory tokenCategory) {
        switch (tokenCategory) {
            case INT:
            case FLOAT:
            case BOOLEAN:
            case STRING:
                return true;
            default:
                return false;
        }
    }
}
