/*
 * Builds and compiles one binary operator node of an expression tree. generateData reads the
 * operator token and links this node into the chain of pending operators by precedence, where a
 * smaller precedence value binds tighter. It then parses the right operand with a new CHOpUnary,
 * which may recurse into further operators. compile evaluates the left operand, pushes it,
 * evaluates the right operand into the accumulator and emits one combining micro-command.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

/**
 * ComHelper для генерации бинарной операции
 */
class CHOpBinary extends CHOpBinaryBase {
    // Левая команда
    ComHelper chLeft;

    // Побочные данные
    private int iPrecedence; // Приоритет

    CHOpBinary(Compiler compiler, Token cpp, CHOpBinaryBase chPrevOp) {
        super(compiler, cpp, chPrevOp);
    }

    /**
     * chCaller is the operand just parsed; its getBinary() is the operator, or pseudo root,
     * directly to the left of this one.
     */
    public boolean generateData(CHOpUnary chCaller, TokenCategory[] aSuccessCategories) {
        // Извлекаем текущий токен
        Token cpp = compiler.getToken();

        // Приоритет операции
        if (!(cpp.getTokenType() instanceof TokenMathOperator)) {
            // A custom message is reported at the token before the non-operator token; the default
            // message is reported at that token itself.
            if (strErrorMessage != null) {
                compiler.reportError(strErrorMessage,
                        compiler.getTokenByIndex(cpp.iIndex - 1));
            } else {
                // Сообщение по умолчанию
                compiler.reportError("CHOpBinary: SE01", cpp);
            }

            return false;
        }

        int iPrecedence = ((TokenMathOperator)cpp.getTokenType()).iPrecedence;
        this.iPrecedence = iPrecedence;

        // Технически послед. бин операция

        CHOpBinaryBase chLast = chCaller.getBinary();
        if (chLast == null)
            throw new IllegalStateException("\"Левый\" бинарный элемент равен null");

        // When this node binds tighter than chLast, or is an assignment, it takes chLast's right
        // operand and becomes chLast's right child. For example, in a + b * c, where * has the
        // smaller value, * takes b.
        if (chLast.getPrecedence() > iPrecedence || this instanceof CHOpAssign) {
            // Связь с chLast
            ComHelper chLastTmp = chLast.getCHRight();
            chLast.setCHRight(this);

            this.chLeft = chLastTmp;
        } else {
            // Поднимаемся, пока предыдущая операция связывает не слабее
            while (chLast.chPrevOp.getPrecedence() <= iPrecedence)
                chLast = chLast.chPrevOp;

            // Привязываемся сюда
            chPrevOp = chLast.chPrevOp;

            // After the loop has climbed past operators that bind at least as tightly, this node
            // replaces chLast under its parent and takes chLast as its left operand. So equal
            // values associate left: in a - b - c, the second - takes the first as its left
            // operand.
            chLast.chPrevOp.chRight = this;
            chLast.setPrevOp(this);

            // Предыдущая операция становится нашей левой частью
            this.chLeft = chLast;
        }

        // Consumes the first token of the right operand.
        cpp = compiler.getToken();

        CHOpUnary chNext = new CHOpUnary(compiler, cpp, this);

        // Даем унарной функции свое сопровождение
        chNext.setErrorMessage(TextRes.getStr("BINARY_OPERAND_EXPECTED"), strEndOfEquationNotFoundError);
        this.chRight = chNext;

        // The rest of the expression is parsed inside this call, so its result covers everything
        // that remains.
        return chNext.generateData(aSuccessCategories);
    }

    @Override
    public boolean compile(boolean dryRun) {
        Compiler compiler = this.compiler;

        // Компилируем левую сторону
        if (!chLeft.compile(dryRun))
            return false;

        // Type of the left result, read before the right side overwrites the accumulator.
        Var.VarType varAccum = compiler.getAccumulatorVarType();

        // The push saves the left value so the operator command can combine it with the right
        // value left in the accumulator.
        if (!dryRun)
            compiler.putMicroCommand(new MCPushAccum(cpp.iPos, cpp.str.length()));

        // Компилируем правую
        if (!chRight.compile(dryRun))
            return false;

        // Берем текущий микротип в качестве правой части
        Var.VarType varNew = compiler.getAccumulatorVarType();

        // Тип операции
        TokenMathOperator operType = (TokenMathOperator)cpp.getTokenType();

        // The command is built even in a dry run, because its validateVarTypes decides the result
        // type.
        MCMathBaseBinary mc;

        // Достаем нужный MicroCommand
        switch (operType.tokenCategory) {
            // Арифметические и логические
            case ADD:           mc = new MCAdd(cpp.iPos, cpp.str.length()); break;
            case SUB:           mc = new MCSub(cpp.iPos, cpp.str.length()); break;
            case MUL:           mc = new MCMul(cpp.iPos, cpp.str.length()); break;
            case DIV:           mc = new MCDiv(cpp.iPos, cpp.str.length()); break;
            case REM:           mc = new MCRem(cpp.iPos, cpp.str.length()); break;
            case LOGIC_AND:     mc = new MCLogicAnd(cpp.iPos, cpp.str.length()); break;
            case LOGIC_OR:      mc = new MCLogicOr(cpp.iPos, cpp.str.length()); break;

            // Сравнение
            case EQ:            mc = new MCEq(cpp.iPos, cpp.str.length()); break;
            case NOT_EQ:        mc = new MCNotEq(cpp.iPos, cpp.str.length()); break;

            case LESS:          mc = new MCLower(cpp.iPos, cpp.str.length()); break;
            case LESS_EQ:       mc = new MCLowerEq(cpp.iPos, cpp.str.length()); break;
            case GREATER:       mc = new MCGreater(cpp.iPos, cpp.str.length()); break;
            case GREATER_EQ:    mc = new MCGreaterEq(cpp.iPos, cpp.str.length()); break;

            // Битовые
            case BITWISE_AND: mc = new MCAnd(cpp.iPos, cpp.str.length()); break;
            case BITWISE_OR: mc = new MCOr(cpp.iPos, cpp.str.length()); break;
            default:
                compiler.reportError("CHOpBinary: SE02", cpp);
                return false;
        }

        // Обрабатываем в подчиненной функции и решаем, хорошо ли это
        Var.VarType varResult = mc.validateVarTypes(cpp, compiler, varAccum, varNew);
        if (varResult == null)
            return false;

        // Type tracking also runs in dry runs, so later operators see the combined type without
        // any code being emitted.
        compiler.setAccumulatorVarType(varResult);

        // Добавляем команду в чистовик
        if (!dryRun)
            compiler.putMicroCommand(mc);

        return true;
    }

    @Override
    public int getPrecedence() {
        return iPrecedence;
    }
}
