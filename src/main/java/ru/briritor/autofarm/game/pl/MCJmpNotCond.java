/*
 * Conditional jump that sets the program counter to a fixed target when the accumulator holds
 * false. The target must be set with setJmpTarget after construction and before exec.
 */
package ru.briritor.autofarm.game.pl;

/**
 * Условный переход на метку, если в аккумуляторе false
 */
class MCJmpNotCond extends MicroCommand {
    private static final long serialVersionUID = -1675544750616871568L;
    /** Позиция метки. если -1, то точка не задана */
    private int iPos = -1;

    MCJmpNotCond(int codePos, int codeLength) {
        super(codePos, codeLength);
    }

    /**
     * Negative targets are rejected, so -1 remains the marker for an unset jump.
     */
    void setJmpTarget(int iPos) {
        if (iPos < 0) {
            throw new IllegalArgumentException("Позиция перехода меньше нуля");
        }
        this.iPos = iPos;
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        assert iPos >= 0;
        VarAccum va = runtime.getVarAccum();
        assert va.getType() == Var.VarType.BOOLEAN;
        // When the value is true, the PC is not changed here, and the accumulator is read but not
        // consumed in either case.
        if (!va.getBoolean()) {
            runtime.setPC(iPos);
        }
    }
    /*
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        return super.toString() + ": JmpNotCond: " + iPos;
    }
}
