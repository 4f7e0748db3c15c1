/*
 * Tests the accumulator and the popped stack value for equality at run time, and checks at compile
 * time which operand types may be compared. Because equality is symmetric, operand order does not
 * matter. The boolean result replaces the accumulator, and the popped value is released on every
 * path. The pairs accepted by validateVarTypes are exactly those the exec switch handles, so
 * changing one side requires changing the other.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

/**
 * Выполняет оперцию проверки равенства.
 * Второй операнд берется из стека
 */
class MCEq extends MCMathBaseBinary {
    private static final long serialVersionUID = 2172041993666490036L;

    MCEq(int codePos, int codeLength) {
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
                va.setBoolean(va.getInt() == vCur.getInt());
                vCur.release();
                return;
            } else if (vt == Var.VarType.FLOAT) {
                // An INT paired with a FLOAT is compared through getFloat on both sides rather
                // than as integers.
                va.setBoolean(va.getFloat() == vCur.getFloat());
                vCur.release();
                return;
            }
            break;
        case FLOAT:
            if (vt == Var.VarType.FLOAT || vt == Var.VarType.INT) {
                va.setBoolean(va.getFloat() == vCur.getFloat());
                vCur.release();
                return;
            } 
            break;
        case BOOLEAN:
            if (vt == Var.VarType.BOOLEAN) {
                va.setBoolean(va.getBoolean() == vCur.getBoolean());
                vCur.release();
                return;
            } 
            break;
        case STRING:
            if (vt == Var.VarType.STRING) {
                // Strings are compared by content with equals, not by reference.
                va.setBoolean(va.getString().equals(vCur.getString()));
                vCur.release();
                return;
            }
            break;
        }
        // Reached only when no case returned, for example a BOOLEAN against an INT.
        runtime.reportError(new ErrorMessage("Определение равенства не определено для типов данных: " 
                + va.getType() + " и " + vt + ".", getCodePos(), getCodeLength()));
        vCur.release();
    }
    /*
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        return super.toString() + ": Eq";
    }

    @Override
    public Var.VarType validateVarTypes(Token token, Compiler compiler, 
            Var.VarType vtLeft, Var.VarType vtRight) {
        // Any INT/FLOAT mix yields BOOLEAN, as do two BOOLEANs or two STRINGs; an allowed pair
        // always gives BOOLEAN whatever its operand types.
        if (vtLeft == Var.VarType.INT && vtRight == Var.VarType.INT) {
            return Var.VarType.BOOLEAN;
        } else if ((vtLeft == Var.VarType.INT || vtLeft == Var.VarType.FLOAT)
                && (vtRight == Var.VarType.INT || vtRight == Var.VarType.FLOAT)) {
            return Var.VarType.BOOLEAN;
        } else if (vtLeft == Var.VarType.BOOLEAN && vtRight == Var.VarType.BOOLEAN) {
            return Var.VarType.BOOLEAN;
        } else if (vtLeft == Var.VarType.STRING && vtRight == Var.VarType.STRING) {
            return Var.VarType.BOOLEAN;
        } else {
            compiler.reportError(TextRes.getStr("CANNOT_COMPARE_A") 
                    + TextRes.getStr(vtLeft.toString())
                    + TextRes.getStr("CANNOT_COMPARE_B") 
                    + TextRes.getStr(vtRight.toString()) 
                    + TextRes.getStr("CANNOT_COMPARE_C"),
                    token);
            // After the localized message is reported at the token, null tells the caller the pair
            // was rejected.
            return null;
        }
    }
}
