/*
 * Parses an array declaration of the form type, name, then a bracketed comma-separated list of
 * dimension expressions and a semicolon. It registers the array as a local or global table
 * variable, and later emits the micro-commands that build it. generateData must run first: it
 * consumes the tokens, records the element type and dimension count, and collects one
 * pseudo-expression helper per dimension. compile replays those helpers and checks that each
 * dimension evaluates to INT. The emitted order is a table-pointer command, then each dimension's
 * code followed by a push of the accumulator, then the allocation command. With dryRun set, only
 * the checks run and no micro-command is emitted.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;

import ru.briritor.autofarm.gui.TextRes;

/**
 * Аллоцирование массива
 */
class CHAllocateArray extends ComHelper {

    /**
     * Это локальный массив?
     */
    private final boolean bnLocal;

    /**
     * Количество измерений массива. Может принимать значения 1 и выше.
     */
    private int iDimsCnt;

    /**
     * Тип элементов таблицы.
     */
    private Var.VarType vtTableType;


    /**
     * Объекты, вычисляющие размерности массива.
     */
    private ArrayList<ComHelper> alCH;


    /**
     * bnLocal decides which variable table the array is registered in; the dimension list starts
     * empty and is filled only by generateData.
     */
    CHAllocateArray(Compiler compiler, Token cpp, boolean bnLocal) {
        super(compiler, cpp);
        this.bnLocal = bnLocal;
        this.alCH = new ArrayList<ComHelper>( 2 );
    }


    @Override
    public boolean compile(boolean dryRun) {
        Compiler compiler = this.compiler;
        ArrayList<ComHelper> alCH = this.alCH;

        // The pointer command comes before any dimension code, and the allocation command comes
        // after all of it.
        if (!dryRun) {
            compiler.putMicroCommand(
                new MCCreateTablePointer( cpp.iPos, cpp.str.length() )
            );
        }

        for (ComHelper ch : alCH) {
            // The accumulator type is read right after the dimension's own compile, so it is that
            // expression's result type; a FLOAT or any other non-INT dimension stops compilation
            // at that dimension's token.
            if (!ch.compile( dryRun )) { return false; }

            if (compiler.getAccumulatorVarType() != Var.VarType.INT) {
                compiler.reportError(
                    TextRes.getStr( "ARRAY_DIMENSION_INT_EXPECTED" ),
                    ch.cpp
                );
                return false;
            }
            // Each size is pushed as soon as it is computed, so for sizes 3 and 4 the values are
            // pushed in source order, 3 then 4, before the allocation.
            if (!dryRun) {
                compiler.putMicroCommand(
                    new MCPushAccum( ch.cpp.iPos, ch.cpp.str.length() )
                );
            }
        }

        if (!dryRun) {
            // The element type and dimension count come from generateData, e.g. INT and 2 for two
            // sizes; calling compile before a successful generateData would pass a null type and
            // 0.
            compiler.putMicroCommand(
                new MCAllocateArray( cpp.iPos, cpp.str.length(), vtTableType, iDimsCnt )
            );
        }
        return true;
    }


    /**
     * Разбирает объявление массива: тип, имя и список размерностей в квадратных скобках.
     */
    public boolean generateData() {
        Compiler compiler = this.compiler;
        Var.VarType vtTableType;

        // Only the four scalar type keywords are accepted as element types; the error is attached
        // to the token before the unexpected one.
        Token currentToken = compiler.getToken();
        switch ( currentToken.getTokenCategory() ) {
            case INT: {
                vtTableType = Var.VarType.INT;
                break;
            }
            case FLOAT: {
                vtTableType = Var.VarType.FLOAT;
                break;
            }
            case BOOLEAN: {
                vtTableType = Var.VarType.BOOLEAN;
                break;
            }
            case STRING: {
                vtTableType = Var.VarType.STRING;
                break;
            }
            default: {
                compiler.reportError(
                        TextRes.getStr( "ARRAY_TYPE_EXPECTED" ),
                        compiler.getPreviousToken( currentToken )
                );
                return false;
            }
        }

        Token varNameToken;
        //Следующая лексема должна быть именем переменной-таблицы
        {
            varNameToken = compiler.getToken();
            if (varNameToken.getTokenCategory() != TokenCategory.NAME) {
                compiler.reportError(
                    TextRes.getStr( "ARRAY_NAME_EXPECTED" ),
                    compiler.getPreviousToken( varNameToken )
                );
                return false;
            }
            // A clash with an existing local name is checked only for local arrays, while a clash
            // with a global name is rejected for both local and global arrays.
            if (bnLocal && compiler.getLocalVarDesc( varNameToken.str ) != null) {
                compiler.reportError(
                    TextRes.getStr( "LOCAL_VARIABLE_ALREADY_DEFINED" ),
                    varNameToken
                );
                return false;
            }
            if (compiler.getGlobalVarDesc( varNameToken.str ) != null) {
                compiler.reportError(
                    TextRes.getStr( "GLOBAL_VARIABLE_ALREADY_DEFINED" ),
                    varNameToken
                );
                return false;
            }
        }

        //Открывающая квадратная скобка списка размерностей
        {
            currentToken = compiler.getToken();
            TokenCategory tokenCategory = currentToken.getTokenCategory();
            if ( tokenCategory != TokenCategory.LEFT_SQUARE_BRACKET ) {
                compiler.reportError(
                    TextRes.getStr( "ARRAY_LEFT_BRACKET_EXPECTED" ),
                    compiler.getPreviousToken( currentToken )
                );
                return false;
            }
            // The token after the bracket is only peeked, so an empty list like [] is rejected
            // before any expression is parsed.
            if ( compiler.peekToken().getTokenCategory() ==
                    TokenCategory.RIGHT_SQUARE_BRACKET ) {
                compiler.reportError(
                    TextRes.getStr( "ALLOCATE_ARRAY_ONE_DIMENSION" ),
                    compiler.getPreviousToken( compiler.peekToken() )
                );
                return false;
            }
        }

        //Количество измерений
        int iDimCount = 0;

        // A dimension expression may end at either a right bracket or a comma.
        TokenCategory[] tokenCategoryTerminators = new TokenCategory[] {
            TokenCategory.RIGHT_SQUARE_BRACKET,
            TokenCategory.COMMA
        };

        ArrayList<ComHelper> alCH = this.alCH;
        {
            boolean first = true;
            // The loop condition consumes the token that ended the expression: a comma starts
            // another dimension and a right bracket ends the list, so sizes 3 and 4 run the body
            // twice and leave iDimCount at 2.
            do {
                currentToken = compiler.getToken();
                CHOpPseudo psCH = new CHOpPseudo( compiler, currentToken );
                // Only the first dimension gets its own error text; every later dimension shares a
                // second one.
                if (first) {
                    psCH.setErrorMessage(
                        TextRes.getStr( "ARRAY_FIRST_DIMENSION" ),
                        TextRes.getStr( "ARRAY_END_OF_DIMENSION_EQUATION_EXPECTED" )
                    );
                    first = false;
                } else {
                    psCH.setErrorMessage(
                        TextRes.getStr( "ALLOCATE_ARRAY_BRACKET" ),
                        TextRes.getStr( "ARRAY_END_OF_DIMENSION_EQUATION_EXPECTED" )
                    );
                }
                if (psCH.generateData(tokenCategoryTerminators, false)) {
                    alCH.add(psCH);
                } else { return false; }
                iDimCount++;
            } while ( compiler.getToken().getTokenCategory() !=
                    TokenCategory.RIGHT_SQUARE_BRACKET );
        }
        {
            currentToken = compiler.getToken();
            // After the closing bracket a semicolon is required.
            if (currentToken.getTokenCategory() != TokenCategory.SEMICOLON) {
                compiler.reportError(
                        TextRes.getStr( "ARRAY_SEMICOLON_EXPECTED" ),
                        compiler.getPreviousToken( currentToken )
                );
                return false;
            }
        }

        //добавляем наши данные
        {
            // The descriptor's index is the current top of the chosen variable table, and the name
            // is added only after the whole declaration parsed, so a failed parse registers
            // nothing.
            if (bnLocal) {
                ArrayDescription ad = new ArrayDescription(
                        varNameToken.str,
                        Var.VarType.TABLE,
                        compiler.getLocalVarTopIndex(),
                        vtTableType,
                        iDimCount
                );
                compiler.putLocalVar( ad );
            } else {
                ArrayDescription ad = new ArrayDescription(
                        varNameToken.str,
                        Var.VarType.TABLE,
                        compiler.getGlobalVarTopIndex(),
                        vtTableType,
                        iDimCount
                );
                compiler.putGlobalVar( ad );
            }
        }

        // The fields are written only on success.
        this.vtTableType = vtTableType;
        this.iDimsCnt = iDimCount;

        return true;
    }

}
