/*
 * Compiles a read of a plain variable or a store into it. generateData must run first: it resolves
 * the name to a local or global description. doCompile then either emits a load, which sets the
 * accumulator type to the variable's type, or, as an l-value, checks that the accumulator's
 * current type may be stored and emits a local or global store at the variable's offset.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

class CHVar extends ComHelper {

    private VariableDescription cvd;
    private boolean bnGlobal;

    CHVar(Compiler compiler, Token cpp) {
        super(compiler, cpp);
    }

    @Override
    public boolean compile(boolean dryRun) {
        return doCompile(dryRun, false);
    }

    /**
     * For a store, the value must already be in the accumulator. No conversion command is emitted
     * here even for INT/FLOAT mixes. Returns false after reporting an error.
     */
    boolean doCompile(boolean dryRun, boolean asLValue) {
        Compiler c = compiler;
        if (asLValue) {
            if (!bnGlobal) {
                VariableDescription cvd = this.cvd;
                Var.VarType vtVar = cvd.varType;
                Var.VarType vtAcc = c.getAccumulatorVarType();
                // A whole table cannot be the target of a plain assignment; only its elements can
                // be assigned.
                if (vtVar == Var.VarType.TABLE) {
                    c.reportError(TextRes.getStr("VAR_CANNOT_ASSIGN_TO_A_TABLE"), cpp);
                    return false;
                }
                // Allowed: same type, INT/FLOAT in either direction, or any value into a STRING.
                // An INT into a BOOLEAN is rejected.
                if (vtVar != vtAcc && !(vtVar == Var.VarType.FLOAT && vtAcc == Var.VarType.INT || vtVar == Var.VarType.INT && vtAcc == Var.VarType.FLOAT) && vtVar != Var.VarType.STRING) {
                    c.reportError(TextRes.getStr("VAR_CANNOT_ASSIGN_A") + TextRes.getStr(vtAcc.toString()) + TextRes.getStr("VAR_CANNOT_ASSIGN_B") + TextRes.getStr(vtVar.toString()) + TextRes.getStr("VAR_CANNOT_ASSIGN_C"), cpp);
                    return false;
                }
                if (!dryRun) {
                    c.putMicroCommand(new MCStoreVar(cpp.iPos, cpp.str.length(), this.cvd.iOffset));
                }
                return true;
            } else { //Глобальные переменные
                VariableDescription cvd = this.cvd;
                Var.VarType vtVar = cvd.varType;
                Var.VarType vtAcc = c.getAccumulatorVarType();
                if (vtVar == Var.VarType.TABLE) {
                    c.reportError(TextRes.getStr("VAR_CANNOT_ASSIGN_TO_A_TABLE"), cpp);
                    return false;
                }
                // The same rule as the local branch, written as a negated positive test.
                if (!(vtVar == vtAcc || vtVar == Var.VarType.FLOAT && vtAcc == Var.VarType.INT || vtVar == Var.VarType.INT && vtAcc == Var.VarType.FLOAT || vtVar == Var.VarType.STRING)) {
                    c.reportError(TextRes.getStr("VAR_CANNOT_ASSIGN_A") + TextRes.getStr(vtAcc.toString()) + TextRes.getStr("VAR_CANNOT_ASSIGN_B") + TextRes.getStr(vtVar.toString()) + TextRes.getStr("VAR_CANNOT_ASSIGN_C"), cpp);
                    return false;
                }
                if (!dryRun) {
                    c.putMicroCommand(new MCStoreGlobalVar(cpp.iPos, cpp.str.length(), this.cvd.iOffset));
                }
                return true;
            }
        } else {
            VariableDescription cvd = this.cvd;
            if (!bnGlobal) {
                if (!dryRun) {
                    c.putMicroCommand(new MCLoadVar(cpp.iPos, cpp.str.length(), cvd.iOffset));
                }
                // The type is set outside the dryRun check, so dry runs still carry correct types
                // to later checks. TABLE variables also load through this path.
                c.setAccumulatorVarType(cvd.varType);
                return true;
            } else { //Глобальные переменные
                if (!dryRun) {
                    c.putMicroCommand(new MCLoadGlobalVar(cpp.iPos, cpp.str.length(), cvd.iOffset));
                }
                c.setAccumulatorVarType(cvd.varType);
                return true;
            }
        }
    }

    public boolean generateData() {
        Compiler c = compiler;
        // The local scope is searched first, so a local variable hides a global one with the same
        // name.
        VariableDescription lvd = c.getLocalVarDesc(cpp.str);
        if (lvd != null) {
            bnGlobal = false;
            this.cvd = lvd;
            return true;
        }
        VariableDescription gvd = c.getGlobalVarDesc(cpp.str);
        if (gvd != null) {
            bnGlobal = true;
            this.cvd = gvd;
            return true;
        }
        c.reportError(TextRes.getStr("VAR_UNDEFINED_A") + cpp.strSrc + TextRes.getStr("VAR_UNDEFINED_B"), cpp);
        return false;
    }
}
