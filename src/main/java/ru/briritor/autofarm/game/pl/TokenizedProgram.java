package ru.briritor.autofarm.game.pl;

import java.util.List;

public class TokenizedProgram {
    private Token[] tokens;

    TokenizedProgram (final List<Token> list) {
        tokens = new Token[list.size ()];
        tokens = list.toArray (tokens);
    }

    /**
     * Если не удается получить доступ по индексу, возвращает самый последний
     * токен (TokenCategory.NULL);
     */
    public Token getTokenByIndex (int index) {
        if (index < 0 || index >= tokens.length)
            return tokens[tokens.length - 1];
        
        return tokens [index];
    }
}
