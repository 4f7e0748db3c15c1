package ru.briritor.autofarm.game.pl;

/**
 * Осуществляет безусловный переход на метку.
 */
class MCJmp extends MicroCommand {
    private static final long serialVersionUID = -7209615806958191876L;
    /** Позиция метки, если -1, то позиция не задана */
    private int iPos = -1;

    MCJmp(int codePos, int codeLength) {
        super(codePos, codeLength);
    }
    /**
     * 
     * @param iPos позиция, куда будет выполнен переход, должна быть не отрицательной
     */
    void setJmpTarget(int iPos) {
        if (iPos < 0) {
            throw new IllegalArgumentException("Устанавливаемая позиция перехода меньше нуля" 
                    + Integer.toString(iPos));
        }
        this.iPos = iPos;
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        if (iPos < 0) {
            throw new IllegalStateException("Точка перехода не была задана");
        }
        runtime.setPC(iPos);
    }
    /*
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        return super.toString() + ": Jmp: target: " + iPos;
    }
}
