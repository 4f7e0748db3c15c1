/*
 * Puts an int constant, fixed at construction, into the accumulator and replaces its previous
 * value; the stack and pointers are not changed.
 */
package ru.briritor.autofarm.game.pl;

/**
 * Загружает в аккумулятор значение переменной типа int
 */
class MCLoadInt extends MicroCommand {
    private static final long serialVersionUID = 7186346843634103171L;
    /** Загружаемое значение */
    private final int iValue;

    MCLoadInt(int codePos, int codeLength, int iValue) {
        super(codePos, codeLength);
        this.iValue = iValue;
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        // Each execution overwrites the accumulator with the same stored constant, whatever type
        // the accumulator held before.
        runtime.getVarAccum().setInt(iValue);
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        // Listing form, e.g. value 42 appears as loadInt: 42 after the base description.
        return super.toString() + ": loadInt: " + Integer.toString(iValue);
    }
}
