/*
 * Puts a float constant, fixed at construction, into the accumulator and replaces its previous
 * value; the stack is not touched.
 */
package ru.briritor.autofarm.game.pl;

/**
 * Загружает в аккумулятор значение float
 */
class MCLoadFloat extends MicroCommand {
    private static final long serialVersionUID = 380236868497314544L;
    /** Значение */
    private final float fValue;

    MCLoadFloat(int codePos, int codeLength, float fValue) {
        super(codePos, codeLength);
        this.fValue = fValue;
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        // The constant is set again on each execution, so running the instruction repeatedly
        // always gives the same value.
        runtime.getVarAccum().setFloat(fValue);
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        // Listing form uses Float.toString, e.g. loadFloat: 1.5.
        return super.toString() + ": loadFloat: " + Float.toString(fValue);
    }
}
