/*
 * Copies a local variable into the accumulator. The slot is addressed relative to the base pointer
 * and is read without popping, so SP stays unchanged.
 */
package ru.briritor.autofarm.game.pl;

/**
 * Загружает в аккумулятор значение локальной переменной
 */
class MCLoadVar extends MicroCommand {
    private static final long serialVersionUID = -3262836055070685036L;
    /** Значение отступа от базового указателя */
    private final int iOffset;

    MCLoadVar(int codePos, int codeLength, int iOffset) {
        super(codePos, codeLength);
        this.iOffset = iOffset;
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        // The absolute slot is BP plus the offset, e.g. BP 10 with offset 2 reads slot 12.
        final Var vtmp = runtime.getStackValue(iOffset + runtime.getBP());
        assert vtmp != null;
        // The slot must already hold a value; setValue passes it to the accumulator and leaves the
        // stack entry in place.
        runtime.getVarAccum().setValue(vtmp);
    }
    /*
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        return super.toString() + ": LoadVar: Offset: " + iOffset;
    }
}
