/*
 * Divides the value popped from the stack by the accumulator and leaves the quotient in the
 * accumulator. Each path releases the popped value once it has been read. Unsupported type pairs
 * are reported as runtime errors instead of being thrown.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

/**
 * Выполняет деление: делимое берется из стека, делитель - из аккумулятора
 */
class MCDiv extends MCMathBinaryMath {
    private static final long serialVersionUID = 9059080056375532121L;

    MCDiv(int codePos, int codeLength) {
        super(codePos, codeLength);
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        final VarAccum va = runtime.getVarAccum();
        final Var vCur = runtime.pop();
        final Var.VarType vt = vCur.getType();
        switch (va.getType()) {
        case INT:
            if (vt == Var.VarType.INT) {
                final int divider = va.getInt();
                // Only the integer path checks for zero: the error is reported and the accumulator
                // keeps the divisor.
                if (divider == 0) {
                    runtime.reportError(new ErrorMessage(TextRes.getStr("DIVBYZERO"), 
                            getCodePos(), getCodeLength()));
                    vCur.release();
                    return;
                }
                // Java integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives
                // -3.
                va.setInt(vCur.getInt() / divider);
                vCur.release();
                return;
            } else if (vt == Var.VarType.FLOAT) {
                // Any pair with a FLOAT side is divided through getFloat on both operands, making
                // the result FLOAT.
                va.setFloat(vCur.getFloat() / va.getFloat());
                vCur.release();
                return;
            }
            break;
        case FLOAT:
            if (vt == Var.VarType.FLOAT || vt == Var.VarType.INT) {
                va.setFloat(vCur.getFloat() / va.getFloat());
                vCur.release();
                return;
            } 
            break;
        }
        runtime.reportError(new ErrorMessage("Деление не определено для типов данных: " 
                + va.getType() + " и " + vt + ".", getCodePos(), getCodeLength()));
        vCur.release();
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        return super.toString() + ": Div";
    }
}
