/*
 * Compiles one prefix unary operator after its operand has been compiled into the accumulator.
 * Each case checks the tracked accumulator type and emits a micro-command only outside a dry run;
 * it leaves the tracked type unchanged. A type the operator does not accept is reported and yields
 * false.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

/**
 * ComHelper для выполнения унарной операции
 */
@SuppressWarnings("WeakerAccess")
class CHOpUnaryOp extends ComHelper {
    CHOpUnaryOp(Compiler compiler, Token cpp) {
        super(compiler, cpp);
    }

    /**
     * Relies on CHOpUnary compiling the operand, and any closer prefix operators, before this one,
     * so the accumulator type is current.
     */
    @Override
    public boolean compile(boolean dryRun) {
        // Результат зависит от типа данных на аккумуляторе

        Compiler compiler = this.compiler;
        Token cpp = this.cpp;

        // Обрабатываем операцию
        switch (cpp.getTokenCategory()) {
            // Изменение знака
            case SUB: {
                // Negation keeps the operand type, so -x on an INT stays INT.
                switch (compiler.getAccumulatorVarType()) {
                    case INT:
                    case FLOAT: {
                        // Нужно изменить знак на аккуме
                        if (!dryRun)
                            compiler.putMicroCommand(new MCNeg(cpp.iPos, cpp.str.length()));
                    } return true;
                    default: {
                        compiler.reportError(TextRes.getStr("UNARYOP_NEG_UNDEFINED"), cpp);
                    } return false;
                }
            } // case '-':
            // Unary plus emits nothing but still rejects non-numeric operands, so +x is
            // type-checked like -x.
            case ADD: {
                // Ничего не делаем, но проверку все равно выполним:
                // Что-что, а это +константа все так же будет целочисленной или вещественной
                switch (compiler.getAccumulatorVarType()) {
                    case INT:
                    case FLOAT:
                        return true;
                    default:
                        compiler.reportError(TextRes.getStr("UNARYOP_NOTNEG_UNDEFINED"), cpp);
                    return false;
                }
            } // case '+':
            // Bitwise negation accepts only INT, while logical negation below accepts only
            // BOOLEAN.
            case BITWISE_NOT: {
                switch (compiler.getAccumulatorVarType()) {
                    case INT: {
                        // Побитовое отрицание
                        if (!dryRun)
                            compiler.putMicroCommand(new MCNot(cpp.iPos, cpp.str.length()));
                    } return true;
                    default: {
                        compiler.reportError(TextRes.getStr("UNARYOP_BITWISENOT_UNDEFINED"), cpp);
                    } return false;
                }
            } // case '~':
            case LOGIC_NOT: {
                switch (compiler.getAccumulatorVarType()) {
                    case BOOLEAN: {
                        // Логическое отрицание
                        if (!dryRun)
                            compiler.putMicroCommand(new MCLogicNot(cpp.iPos, cpp.str.length()));
                    } return true;
                    default: {
                        compiler.reportError(TextRes.getStr("UNARYOP_LOGICALNOT_UNDEFINED"), cpp);
                    } return false;
                }
            } // case '!':
            // CHOpUnary creates this node just for the four categories handled above. Any other
            // category is thrown as an internal inconsistency rather than reported as a source
            // error.
            default:
                throw new IllegalStateException("Что-то странное произошло с типом данных для компилятора унарной команды: " +
                        cpp.getTokenCategory());
        }
    }
}
