package ru.briritor.autofarm.game.pl;

/**
 * Загружает в аккумулятор данные из глобальной переменной,
 * хранящейся по абсолютному адресу в стеке
 */
class MCLoadGlobalVar extends MicroCommand {
    private static final long serialVersionUID = 531650674676383703L;
    /** отступ от нулевого указателя */
    private final int iOffset;

    MCLoadGlobalVar(int codePos, int codeLength, int iOffset) {
        super(codePos, codeLength);
        this.iOffset = iOffset;
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        final Var vtmp = runtime.getStackValue(iOffset);
        assert vtmp != null;
        runtime.getVarAccum().setValue(vtmp);
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        return super.toString() + ": LoadGlobalVar: " + iOffset;
    }
}
