/*
 * Implements the stop instruction: exec only calls exit on the runtime and leaves the stack and
 * accumulator untouched, while toString adds the instruction name to the base description for
 * listings.
 */
package ru.briritor.autofarm.game.pl;

/**
 * Останавливает выполнение кода
 */
class MCExit extends MicroCommand {
    private static final long serialVersionUID = 8984680818703666654L;

    MCExit(int codePos, int codeLength) {
        super(codePos, codeLength);
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        runtime.exit();
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        return super.toString() + ": Exit";
    }
}
