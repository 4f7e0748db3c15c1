/*
 * Pushes the object returned by VarTable.getInstance() onto the runtime stack, but only while the
 * stack has not reached the region starting at DP.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

/**
 * Команда добавляет на стек указатель на таблицу специального вида
 */
class MCCreateTablePointer extends MicroCommand {
    private static final long serialVersionUID = 6146135142001043767L;

    MCCreateTablePointer(int codePos, int codeLength) {
        super(codePos, codeLength);
    }
    /*
     * @see ru.briritor.autofarm.game.pl.MicroCommand#exec(ru.briritor.autofarm.game.pl.Runtime)
     */
    @Override
    public void exec(Runtime runtime) {
        final int iSP = runtime.getSP();
        // SP is the next free slot. Once it reaches DP there is no room, so an out-of-memory error
        // is reported and neither the slot nor SP changes.
        if (iSP >= runtime.getDP()) {
            runtime.reportError(new ErrorMessage(TextRes.getStr("RUNTIME_OUT_OF_MEMORY"), 
                    getCodePos(), getCodeLength()));
            return;
        }
        runtime.setStackValue(iSP, VarTable.getInstance());
        // SP advances only after the slot is filled, e.g. SP 4 becomes 5 with the value in slot 4.
        runtime.setSP(iSP + 1);
    }
    /*
     * 
     * @see ru.briritor.autofarm.game.pl.MicroCommand#toString()
     */
    @Override
    public String toString() {
        return super.toString() + ": CreateTablePointer";
    }
}
