/*
 * Parses one operand together with its prefix unary operators, and hands the rest of the
 * expression to a binary node when an operator follows. generateData loops over tokens, storing
 * each prefix operator and then the operand in alCHOps; a parenthesised operand recurses through
 * CHOpPseudo. It then peeks at the next token. A success category ends the expression without
 * consuming that token, a math operator creates CHOpBinary or CHOpAssign linked to chBinary, and
 * anything else is an error. compile applies the list in reverse.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;

import ru.briritor.autofarm.gui.TextRes;

/**
 * ComHelper для унарной операции/унарных действий
 */
@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
class CHOpUnary extends ComHelper {
    // Уровень цепочки бинарных операций
    private CHOpBinaryBase chBinary;

    // Данные
    private ArrayList<ComHelper> alCHOps;

    // Messages for a missing operand and for a missing end of expression; when they are null,
    // generic messages are used.
    private String strEquationNotFoundError;
    private String strEndOfEquationNotFoundError;

    // When set, a missing operator after the operand is reported with the missing-operand message.
    private boolean bnAssignmentRequired;

    CHOpUnary(Compiler compiler, Token cpp, CHOpBinaryBase chPrevOp) {
        super(compiler, cpp);

        // The operator or pseudo root directly to the left of this operand; a following binary
        // operator links itself relative to it.
        chBinary = chPrevOp;
        alCHOps = new ArrayList<>(2); // Обычно только один
    }

    // Установка внешних данных компилятора
    void setErrorMessage(String strEquationNotFoundError, String strEndOfEquationNotFoundError) {
        this.strEquationNotFoundError = strEquationNotFoundError;
        this.strEndOfEquationNotFoundError = strEndOfEquationNotFoundError;
    }

    // Указание на то, что в конце обязательно должно быть присваивание
    void setAssignmentRequired(boolean bnAssignmentRequired) {
        this.bnAssignmentRequired = bnAssignmentRequired;
    }

    // Возвращает левую часть
    CHOpBinaryBase getBinary() {
        return chBinary;
    }

    // this.cpp must already be the first token of the operand. Returns false after reporting an
    // error, and true once the expression ends at one of aSuccessCategories.
    public boolean generateData(TokenCategory[] aSuccessCategories) {
        // Признак того, что текущий токен - унарная операция
        // и нужно читать следующий токен
        boolean bIsOp;

        Compiler compiler = this.compiler;

        ArrayList<ComHelper> alCHOps = this.alCHOps;

        Token cpp = this.cpp;

        while (true) {
            // Определяем, что перед нами:
            // скобки, имя, константа или унарная операция
            TokenCategory tc = cpp.getTokenCategory();
            switch (tc) {
                case LEFT_PARENTHESIS: {
                    // Псевдоэлемент

                    bIsOp = false;

                    // Moves past '(' to the first token inside the parentheses.
                    cpp = compiler.getToken();

                    // Создаем компилятор для выражения в скобках
                    CHOpPseudo chNext = new CHOpPseudo(compiler, cpp);
                    chNext.setErrorMessage(
                            TextRes.getStr("PARENTHESIS_OPERAND_EXPECTED"),
                            TextRes.getStr("PARENTHESIS_RIGHT_PARENTHESIS_EXPECTED"));
                    // The inner expression stops with ')' as the peeked token, which is consumed
                    // just below. The check after the switch therefore looks at the token after
                    // the parentheses.
                    if (!chNext.generateData(
                            new TokenCategory[]{TokenCategory.RIGHT_PARENTHESIS},
                            false))
                        return false;

                    alCHOps.add(chNext);

                    // Теперь мы находимся на ")"
                    compiler.getToken();
                } break;

                case NAME: {
                    // 3 варианта событий
                    // Переменная
                    // вызов процедуры
                    // индексный вызов
                    // Определяем

                    Token cppNext = compiler.peekToken();

                    // One token of lookahead, not consumed, decides between a procedure call, an
                    // array element and a plain variable.
                    switch (cppNext.getTokenCategory()) {
                        case LEFT_PARENTHESIS: {
                            // Вызов процедуры
                            CHProcCall chProcCall = new CHProcCall(compiler, cpp);
                            if (!chProcCall.generateData())
                                return false;

                            alCHOps.add(chProcCall);
                        } break;

                        case LEFT_SQUARE_BRACKET: {
                            // Актуальный массив
                            CHTable chTable = new CHTable(compiler, cpp);
                            if (!chTable.generateData())
                                return false;

                            alCHOps.add(chTable);
                        } break;

                        default: {
                            // Просто переменная
                            CHVar chi = new CHVar(compiler, cpp);
                            if (!chi.generateData())
                                return false;

                            alCHOps.add(chi);
                        } break;
                    }

                    bIsOp = false;
                } break;

                case VALUE_INT: {
                    // Целочисленная константа

                    CHConstInt chci = new CHConstInt(compiler, cpp);
                    if (!chci.generateData())
                        return false;

                    alCHOps.add(chci);
                    bIsOp = false;
                } break;
                case VALUE_FLOAT: {
                    // Значение с плавающей точкой

                    CHConstFloat chcf = new CHConstFloat(compiler, cpp);
                    if (!chcf.generateData())
                        return false;

                    alCHOps.add(chcf);
                    bIsOp = false;
                } break;
                case VALUE_BOOLEAN:
                case VALUE_TRUE:
                case VALUE_FALSE: {
                    // Булевское значение

                    CHConstBoolean chcb = new CHConstBoolean(compiler, cpp);
                    if (!chcb.generateData())
                        return false;

                    alCHOps.add(chcb);
                    bIsOp = false;
                } break;
                case VALUE_STRING: {
                    // Значение-строка

                    CHConstString chcs = new CHConstString(compiler, cpp);
                    if (!chcs.generateData())
                        return false;

                    alCHOps.add(chcs);
                    bIsOp = false;
                } break;
                // Prefix operators generate nothing here. The loop advances and keeps parsing the
                // operand they apply to, so -!x stores -, ! and x in that order.
                case LOGIC_NOT:
                case BITWISE_NOT:
                case ADD:
                case SUB: {
                    // Унарные операции

                    alCHOps.add(new CHOpUnaryOp(compiler, cpp)); // нет работы с токенами

                    // Контекст не меняется
                    bIsOp = true;
                } break;
                // Any other token cannot start an operand; the error points at the token before
                // it.
                default: {
                    // Нечего делать, поэтому извиняемся
                    if (strEquationNotFoundError != null)
                        compiler.reportError(strEquationNotFoundError, compiler.getPreviousToken(cpp));
                    else
                        compiler.reportError(TextRes.getStr("UNARY_SYNTAX_ERROR"), compiler.getPreviousToken(cpp));

                    return false;
                }
            }

            // Уходим, если:
            // Мы не на операции
            // А выше по стеку была необходимость в операции
            if (!bIsOp) {
                // Если текущая лексема предоставлена в списке успешных
                // То выходим

                boolean bIsSuccess = false;

                // Peeks so that a terminating token stays for the caller to consume, as with ')'
                // above.
                Token nextToken = compiler.peekToken();
                TokenCategory nextCat = nextToken.getTokenCategory();

                for (TokenCategory successCategory : aSuccessCategories) {
                    if (nextCat == successCategory) {
                        bIsSuccess = true;
                        break;
                    }
                }

                if (bIsSuccess)
                    return true;

                // А если это не операция?
                // То ошибка

                if (!(nextToken.getTokenType() instanceof TokenMathOperator)) {
                    // Neither a terminator nor an operator follows the operand.
                    if (this.bnAssignmentRequired)
                        compiler.reportError(strEquationNotFoundError, compiler.getPreviousToken(nextToken));
                    else {
                        if (strEndOfEquationNotFoundError != null)
                            compiler.reportError(strEndOfEquationNotFoundError,
                                    compiler.getPreviousToken(nextToken));
                        else
                            compiler.reportError(TextRes.getStr("UNARY_SYNTAX_ERROR"),
                                    nextToken);
                    }

                    return false;
                }

                // Успешная юнарная операция

                // Передаем сопряженной функции все наши полномоции
                CHOpBinary chNext;

                // ASSIGN gets its own node so that only a plain variable or array element can be
                // assigned.
                if (nextToken.getTokenCategory() == TokenCategory.ASSIGN)
                    chNext = new CHOpAssign(compiler, nextToken, this.chBinary);
                else
                    chNext = new CHOpBinary(compiler, nextToken, this.chBinary);

                chNext.setErrorMessage(strEquationNotFoundError, strEndOfEquationNotFoundError);

                // The binary node consumes the operator and parses the right side, so this call's
                // result covers the rest of the expression. The new node is not stored in alCHOps;
                // it is reached through the operator tree.
                return chNext.generateData(this, aSuccessCategories);
            }

            // Reached only after a prefix operator: consumes the next token and tries again.
            cpp = compiler.getToken();
        }
    }

    @Override
    public boolean compile(boolean dryRun) {
        ArrayList<ComHelper> alCHOps = this.alCHOps;
        // Compiles from the end of the list: for -!x, the operand x is compiled first, then !,
        // then -, each acting on the value in the accumulator.
        int i = alCHOps.size() - 1;

        while (i >= 0) {
            if (!alCHOps.get(i).compile(dryRun))
                return false;

            i--;
        }

        return true;
    }

    ComHelper getTopOp() {
        // The operand is always added after any prefix operators, so the last element is the
        // operand itself.
        return alCHOps.get(alCHOps.size() - 1);
    }

    // Есть ли перед операндом унарные операции
    boolean hasUnaryOps() {
        // More than one element means at least one prefix operator precedes the operand.
        return alCHOps.size() > 1;
    }
}
