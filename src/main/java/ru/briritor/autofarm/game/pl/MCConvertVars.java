/*
 * Coerces the top arguments on the runtime stack to the types a callee expects, one slot per entry
 * of vtVars, from the deepest slot to the top. A mismatched value is copied into the shared
 * accumulator, released, and replaced in its slot by a new variable of the target type filled from
 * the accumulator. Slots whose type already matches are left untouched. After any conversion the
 * accumulator holds the last converted value, so nothing may rely on its earlier contents across
 * this command.
 */
package ru.briritor.autofarm.game.pl;

/**
 * Осуществляет проверку типов данных и их 
 * преобразование при необходимости.
 * Преобразует переменные на вершине стека (vtVars.length штук) в соответствии с
 * типами, заданными в таблице vtVars.
 */
class MCConvertVars extends MicroCommand {
    private static final long serialVersionUID = -3081324880110467766L;
    /** Типы данных вызываемой функции. По ним осущ. конвертирование */
    private final Var.VarType[] vtVars;
    /**
     * 
     * @param codePos
     * @param codeLength
     * @param vtVars Типы данных вызываемой функции. По ним осущ. конвертирование 
     */
    MCConvertVars(int codePos, int codeLength, Var.VarType[] vtVars) {
        super(codePos, codeLength);
        // Rejecting null here is what lets exec assume vtVars is set; an empty array is accepted
        // and makes exec do nothing.
        if (vtVars == null) {
            throw new IllegalArgumentException("Передан null в качестве массива vtVars");
        }
        this.vtVars = vtVars;
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        assert vtVars != null;
        // Entry i maps to slot SP - length + i: with SP 5 and two types, slots 3 and 4 are
        // checked.
        int iBase = runtime.getSP() - vtVars.length;
        assert iBase >= 0;
        VarAccum vaTemp = runtime.getVarAccum();
        Var vCur;
        for (int i = 0, iM = vtVars.length, iPos = iBase; i < iM; ++i, ++iPos) {
            vCur = runtime.getStackValue(iPos);
            if (vCur.getType() != vtVars[i]) {
                vaTemp.setValue(vCur);
                // The old value is released only after its contents are in the accumulator, which
                // is the source for the replacement variable.
                vCur.release();
                switch (vtVars[i]) {
                case INT:
                    VarInt vint = VarInt.getInstance();
                    vint.setValue(vaTemp);
                    runtime.setStackValue(iPos, vint);
                    break;
                case FLOAT:
                    VarFloat vfloat = VarFloat.getInstance();
                    vfloat.setValue(vaTemp);
                    runtime.setStackValue(iPos, vfloat);
                    break;
                case BOOLEAN:
                    VarBoolean vbool = VarBoolean.getInstance();
                    vbool.setValue(vaTemp);
                    runtime.setStackValue(iPos, vbool);
                    break;
                case STRING:
                    VarString vstr = VarString.getInstance();
                    vstr.setValue(vaTemp);
                    runtime.setStackValue(iPos, vstr);
                    break;
                default:
                    throw new IllegalStateException("Что-то ненормальное произошло с конвертированием типов данных");
                }
            }
        }
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        return super.toString() + ": ConvertVarTypes";
    }
}
