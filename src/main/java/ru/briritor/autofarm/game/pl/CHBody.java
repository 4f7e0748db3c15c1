/*
 * Parses and compiles a block of statements, such as the body of the main program, a procedure, a
 * loop or a branch, up to one of the caller's terminator tokens, which it leaves unread.
 * generateData opens a new scope level, dispatches each statement by its first token to a
 * specialized helper, and keeps the helpers in source order. It then applies the return rules and
 * closes the scope, recording how many variables that scope held. compile replays the helpers in
 * order and, outside dry runs, appends one release command for this scope's variables. The
 * retFound flag marks that a return, break or continue has been seen, after which any further
 * statement is reported as dead code.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;

import ru.briritor.autofarm.gui.TextRes;

/**
 * Тело многих комманд, как то основная программа, функция, цикл, условный компонент.
 */
class CHBody extends ComHelper {

    /**
     * Statement helpers in source order; compile runs them in the same order.
     */
    private ArrayList<ComHelper> alCHs;

    /**
     * Количество переменных текущего уровня видимости, освобождаемых в конце тела.
     */
    private int iVarsToRelease;

    /**
     * Сообщение об ошибке, которое подставляется, когда тело заканчивается неожиданной
     * лексемой, вроде <code>MAIN</code>, <code>END_OF_MAIN</code>, <code>SUBPROGRAM</code>,
     * <code>END_OF_SUBPROGRAM</code>, <code>ELSE</code>, <code>END_IF</code>,
     * <code>END_OF_LOOP</code> и <code>NULL</code>.<br/>
     * Устанавливается снаружи.
     */
    private String strEndOfBlockErrorMessage;


    CHBody(Compiler compiler, Token cpp) {
        super(compiler, cpp);
        this.alCHs = new ArrayList<ComHelper>(32);
    }


    @Override
    public boolean compile(boolean dryRun) {
        Compiler compiler = this.compiler;

        // The first failing statement stops compile, so later statements are not compiled.
        for (ComHelper ch : alCHs) {
            if (!ch.compile( dryRun )) {
                return false;
            }
        }

        if (dryRun) { return true; }

        //Удалить все переменные из текущего фрейма
        if (iVarsToRelease > 0) {
            // The release follows the code of the last statement; the count was fixed when
            // generateData closed the scope, and a scope with no variables gets no command.
            compiler.putMicroCommand(
                new MCReleaseVars( cpp.iPos, cpp.strSrc.length(), iVarsToRelease )
            );
        }

        return true;
    }



    /**
     * @param bnInFunction Существует ли возвращаемый тип у данного участка?
     * @param bnRetValNeeded Требуется ли в конце тела команда возврата.
     * @param bnInLoop Находится ли тело внутри цикла (разрешены ли break и continue).
     * @param vtResultType Возвращаемый тип. Если передан <code>null</code>, то
     * <code>bnInFunction</code> должно быть равно <code>false</code>.
     * @param tcTypeTerminators Список допустимых токенов для конца тела. Встретив один из
     * них, экземпляр данного класса завершает свою работу, не считывая его.
     * Должно быть ненулевой длины.
     */
    public boolean generateData(
        boolean bnInFunction,
        boolean bnRetValNeeded,
        boolean bnInLoop,
        Var.VarType vtResultType,
        TokenCategory[] tcTypeTerminators
    ) {
        // Arguments are validated before the scope level is raised, so a bad call throws without
        // touching the compiler's scope state.
        if (bnInFunction && vtResultType == null) {
            throw new IllegalArgumentException(
                "В качестве типа возвращаемого значения передан null"
            );
        }
        if (tcTypeTerminators == null) {
            throw new IllegalArgumentException(
                "В качестве массива типов данных терминаторов был переданн null"
            );
        }
        if (tcTypeTerminators.length == 0) {
            throw new IllegalArgumentException(
                "Длина массива с типами данных терминаторов равна 0"
            );
        }
        for (TokenCategory tc : tcTypeTerminators) {
            if (tc == null) {
                throw new IllegalArgumentException(
                    "В массиве с типами данных терминаторов найден null"
                );
            }
        }

        Compiler compiler = this.compiler;
        // Every local declared by statements in this body is counted in the scope level opened
        // here.
        compiler.increaseScopeLevel();

        Token currentToken;
        //Встречен ли return, break или continue: код после них недостижим
        boolean retFound = false;

        loop: while ( true ) {
            //Проверим, не соответствует ли наша следующая лексема терминатору
            currentToken = compiler.peekToken();
            // The terminator is only peeked, so the caller reads it; because this check precedes
            // the dead-code check, a terminator right after return is accepted.
            if ( termCheck( currentToken.getTokenCategory(), tcTypeTerminators ) ) {
                break loop;
            }
            // Any statement after a return, break or continue in the same body is rejected.
            if (retFound) {
                compiler.reportError(
                    TextRes.getStr( "BODY_DEAD_CODE" ),
                    currentToken
                );
                return false;
            }

            //Считаем след токен
            currentToken = compiler.getToken();
            TokenCategory tokenCategory = currentToken.getTokenCategory();
            switch (tokenCategory) {
                case VAR: {
                    // true marks the declaration as local.
                    CHAllocateVar chav = new CHAllocateVar( compiler, currentToken, true );
                    if (chav.generateData()) {
                        alCHs.add(chav);
                    } else
                    { return false; }
                    break;
                }
                case TABLE: {
                    CHAllocateArray chaa = new CHAllocateArray( compiler, currentToken, true );
                    if (chaa.generateData()) {
                        alCHs.add(chaa);
                    } else
                    { return false; }
                    break;
                }
                case RETURN: {
                    // Outside a function, return becomes a plain exit with an optional semicolon.
                    if (!bnInFunction) {
                        //Возможно отсутствие возвращаемого значения
                        alCHs.add(new CHExit( compiler, currentToken ));
                        //Возврат без значения может заканчиваться ";"
                        if (compiler.peekToken().getTokenCategory() == TokenCategory.SEMICOLON) {
                            compiler.getToken();
                        }
                        retFound = true;
                    } else {
                        // Inside a function, the value is parsed against the declared result type.
                        CHReturn chr = new CHReturn(
                            compiler, currentToken, vtResultType
                        );
                        if (chr.generateData()) {
                            alCHs.add(chr);
                        } else
                        { return false; }
                        //Если не войд, то следующим идет тока семиколон; у войда он может быть
                        if (vtResultType != Var.VarType.VOID) {
                            compiler.getToken();
                        } else if (compiler.peekToken().getTokenCategory() == TokenCategory.SEMICOLON) {
                            compiler.getToken();
                        }
                        retFound = true;
                    }
                    break;
                }
                case NAME: {
                    //Присвоение переменной своего значения или вызов процедуры,
                    //одного из двух
                    Token mainToken = currentToken;
                    // The next token is only peeked, so a parenthesis selects a call and anything
                    // else an assignment, with nothing consumed.
                    currentToken = compiler.peekToken();
                    switch ( currentToken.getTokenCategory() ) {
                        case LEFT_PARENTHESIS: {
                            //Вызов процедуры
                            CHProcCall chProcCall;

                            chProcCall = new CHProcCall( compiler, mainToken );
                            if (chProcCall.generateData()) {
                                alCHs.add(chProcCall);
                            } else
                            { return false; }

                            currentToken = compiler.getToken();
                            // A procedure call statement must end with a semicolon.
                            if (currentToken.getTokenCategory() != TokenCategory.SEMICOLON) {
                                compiler.reportError(
                                    TextRes.getStr( "SEMICOLON_EXPECTED" ),
                                    compiler.getPreviousToken( currentToken )
                                );
                                return false;
                            }

                            break;
                        }
                        default: {
                            //Присвоение значения своей переменной.

                            //Проверяем наличие переменной, которой присваиваем
                            if (compiler.getGlobalVarDesc( mainToken.str ) == null &&
                                compiler.getLocalVarDesc( mainToken.str ) == null) {
                                compiler.reportError(
                                    TextRes.getStr( "BODY_UNDECLARED_VARIABLE" ),
                                    mainToken
                                );
                                return false;
                            }

                            CHOpPseudo chp = new CHOpPseudo( compiler, mainToken );
                            chp.setErrorMessage(
                                TextRes.getStr( "BODY_ASSIGNMENT_EXPECTED" ),
                                TextRes.getStr( "BODY_END_OF_EQUATION_EXPECTED" )
                            );
                            // The assignment expression ends at a semicolon, and the true flag
                            // selects assignment parsing; this method then consumes the semicolon
                            // itself.
                            if (chp.generateData(
                                new TokenCategory[] {TokenCategory.SEMICOLON}, true
                            )) {

                                alCHs.add(chp);
                                //"Отчерпываем" семиколон
                                compiler.getToken();
                            } else
                            { return false; }
                            break;

                        }
                    }

                    break;
                }
                case IF: {
                    CHIf chi = new CHIf( compiler, currentToken );
                    // Only IF receives bnInLoop, so break and continue inside its branches follow
                    // the enclosing body; the loop helpers take no such flag.
                    if (chi.generateData( bnInFunction, bnInLoop, vtResultType )) {
                        alCHs.add(chi);
                    } else {
                        return false;
                    }
                    break;
                }
                case FOR: {
                    CHFor chf = new CHFor( compiler, currentToken );
                    if (chf.generateData( bnInFunction, vtResultType )) {
                        alCHs.add(chf);
                    } else {
                        return false;
                    }
                    break;
                }
                case WHILE: {
                    CHWhileLoop chwl = new CHWhileLoop( compiler, currentToken );
                    if (chwl.generateData( bnInFunction, vtResultType )) {
                        alCHs.add(chwl);
                    } else {
                        return false;
                    }
                    break;
                }
                case LOOP: {
                    CHLoopWhile chlw = new CHLoopWhile( compiler, currentToken );
                    if (chlw.generateData( bnInFunction, vtResultType )) {
                        alCHs.add(chlw);
                    } else {
                        return false;
                    }

                    //Считываем ";"
                    currentToken = compiler.getToken();
                    // A LOOP statement must end with a semicolon, read here.
                    if (currentToken.getTokenCategory() != TokenCategory.SEMICOLON) {
                        compiler.reportError(
                            TextRes.getStr( "BODY_END_OF_EQUATION_EXPECTED" ),
                            compiler.getPreviousToken( currentToken )
                        );
                        return false;
                    }
                    break;
                }
                case CONTINUE: {
                    // continue and break are accepted only in loop bodies, and both set retFound
                    // like return.
                    if (bnInLoop) {
                        CHContinue chc = new CHContinue( compiler, currentToken );
                        if (chc.generateData()) {
                            alCHs.add(chc);
                            retFound = true;
                            break;
                        } else {
                            return false;
                        }
                    } else {
                        compiler.reportError(
                            TextRes.getStr( "BODY_UNEXPECTED_CONTINUE" ),
                            currentToken
                        );
                        return false;
                    }
                }
                case BREAK: {
                    if (bnInLoop) {
                        CHBreak chb = new CHBreak( compiler, currentToken );
                        if (chb.generateData()) {
                            alCHs.add(chb);
                            retFound = true;
                            break;
                        } else {
                            return false;
                        }
                    } else {
                        compiler.reportError(
                            TextRes.getStr( "BODY_UNEXPECTED_BREAK" ),
                            currentToken
                        );
                        return false;
                    }
                }
                // An empty statement is an error.
                case SEMICOLON: {
                    compiler.reportError(
                            TextRes.getStr( "BODY_UNEXPECTED_SEMICOLON" ),
                            currentToken
                    );
                    return false;
                }
                // A block keyword that is not among the caller's terminators closes the wrong
                // block; the caller's message, if set, is reported at the preceding token,
                // otherwise a generic error is reported at the keyword.
                case NULL: case MAIN: case END_OF_MAIN: case SUBPROGRAM:
                case END_OF_SUBPROGRAM: case ELSE: case END_IF: case END_OF_LOOP: {
                    //Неожиданный конец блока
                    if (strEndOfBlockErrorMessage != null) {
                        compiler.reportError(
                            strEndOfBlockErrorMessage,
                            compiler.getPreviousToken(currentToken)
                        );
                    } else {
                        compiler.reportError( TextRes.getStr( "BODY_SYNTAX_ERROR" ), currentToken );
                    }
                    return false;
                }
                default: {
                    compiler.reportError( TextRes.getStr( "BODY_SYNTAX_ERROR" ), currentToken );
                    return false;
                }
            }
        }

        // A function body that needs a return and is not VOID must contain one; break or continue
        // also sets retFound, so either satisfies this check.
        if (bnInFunction && bnRetValNeeded &&
            vtResultType != Var.VarType.VOID) {

            if (!retFound) {
                compiler.reportError(
                    TextRes.getStr( "BODY_RETURN_EXPECTED" ),
                    currentToken
                );
                return false;
            }
        }

        //Добавить возвращающий код, если функция возвращает void и это не в условном теле
        if (bnInFunction && bnRetValNeeded && !retFound) {
            CHReturn chr = new CHReturn( compiler, currentToken , Var.VarType.VOID );
            chr.generateData();
            alCHs.add(chr);
        }

        // The count is taken before the scope is closed, so it covers only this body's own level.
        iVarsToRelease = compiler.getCurScopeLevelVarsCnt();
        compiler.decreaseScopeLevel();

        return true;
    }



    /**
     * Linear scan; the terminator lists are short.
     */
    private boolean termCheck(TokenCategory tcCurrent, TokenCategory[] tcTypeTerminators) {
        for (TokenCategory tc : tcTypeTerminators) {
            if (tcCurrent == tc) {
                return true;
            }
        }
        return false;
    }


    /**
     * Set by the enclosing helper before generateData runs; null falls back to the generic syntax
     * error.
     */
    void setEndOfBlockErrorMessage(String strEndOfBlockErrorMessage) {
        this.strEndOfBlockErrorMessage = strEndOfBlockErrorMessage;
    }

}
