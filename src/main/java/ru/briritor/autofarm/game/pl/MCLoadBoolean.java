package ru.briritor.autofarm.game.pl;

/**
 * Загружает в аккумулятор логическое значение
 */
class MCLoadBoolean extends MicroCommand {
    private static final long serialVersionUID = 1479770298181333344L;
    /** true или false */
    private final boolean bnValue;
    /**
     * 
     * @param codePos
     * @param codeLength
     * @param bnValue true или false
     */
    MCLoadBoolean(int codePos, int codeLength, boolean bnValue) {
        super(codePos, codeLength);
        this.bnValue = bnValue;
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        runtime.getVarAccum().setBoolean(bnValue);
    }
    /*
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        return super.toString() + ": loadBoolean: " + Boolean.toString(bnValue);
    }
}
