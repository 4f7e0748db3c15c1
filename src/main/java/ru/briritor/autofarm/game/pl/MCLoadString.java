/*
 * Puts a string constant, fixed at construction, into the accumulator and replaces its previous
 * value without touching the stack.
 */
package ru.briritor.autofarm.game.pl;

/**
 * Загружает в аккумулятор значение строковой константы
 */
class MCLoadString extends MicroCommand {
    private static final long serialVersionUID = -6594507575302037441L;
    /** Загружаемое значение */
    private final String sValue;

    MCLoadString(int codePos, int codeLength, String sValue) {
        super(codePos, codeLength);
        // Null is rejected at construction, so exec never writes a null string into the
        // accumulator.
        if (sValue == null) {
            throw new IllegalArgumentException("Строка константы не может быть равна null");
        }
        this.sValue = sValue;
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        // The same stored string is passed on each execution.
        runtime.getVarAccum().setString(sValue);
    }
    /*
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        // The listing shows the constant inside double quotes, e.g. loadString: "abc".
        return super.toString() + ": loadString: \"" + sValue + '\"';
    }
}
