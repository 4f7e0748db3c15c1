/*
 * Pops the left operand from the stack and compares it with the accumulator, which holds the right
 * operand. The result of "popped >= accumulator" is written back into the accumulator as a
 * boolean. Mixed int and float operands are compared as floats, and any other pair of types
 * reports an error.
 */
package ru.briritor.autofarm.game.pl;

/**
 * Сравнение "Больше или равно". Первый операнд берется из стека
 */
class MCGreaterEq extends MCMathBinaryCompare {
    private static final long serialVersionUID = 5691098988977735352L;

    MCGreaterEq(int codePos, int codeLength) {
        super(codePos, codeLength);
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        final VarAccum va = runtime.getVarAccum();
        // The popped operand is released on every path, including the error path, after its value
        // has been read.
        final Var vCur = runtime.pop();
        final Var.VarType vt = vCur.getType();
        switch (va.getType()) {
        case INT:
            if (vt == Var.VarType.INT) {
                // Both values are read before setBoolean overwrites the accumulator, e.g. popped
                // INT 5 and accumulator INT 3 give true.
                va.setBoolean(vCur.getInt() >= va.getInt());
                vCur.release();
                return;
            } else if (vt == Var.VarType.FLOAT) {
                // An INT accumulator is read as a float here, e.g. popped 2.5 against 3 compares
                // 2.5 >= 3.0 and gives false.
                va.setBoolean(vCur.getFloat() >= va.getFloat());
                vCur.release();
                return;
            }
            break;
        case FLOAT:
            if (vt == Var.VarType.FLOAT || vt == Var.VarType.INT) {
                va.setBoolean(vCur.getFloat() >= va.getFloat());
                vCur.release();
                return;
            } 
            break;
        }
        // Reached for any pair that is not numeric; the accumulator keeps its previous value.
        runtime.reportError(new ErrorMessage("Сравнение не определено для типов данных: " 
                + va.getType() + " и " + vt + ".", getCodePos(), getCodeLength()));
        vCur.release();
    }
    /*
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        return super.toString() + ": GreaterEq";
    }
}
