/*
 * Parses and compiles a `while (condition) loop ... end` construct. generateData reads '(', the
 * condition up to ')', the keyword, and a body that ends at the END_OF_LOOP token, with a loop
 * level open around the body. compile lays out the condition, a conditional jump out, the body,
 * and a jump back to the start. It then patches the exit jump and the loop level's break and
 * continue targets to the loop's end and start positions.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

class CHWhileLoop extends ComHelper {

    private ComHelper chCheck;
    private ComHelper chBody;

    CHWhileLoop(Compiler compiler, Token cpp) {
        super(compiler, cpp);
    }

    @Override
    public boolean compile(boolean dryRun) {
        Compiler c = compiler;
        // The program size before the condition is the index of the condition's first command,
        // which is where each iteration and each continue jumps back to.
        int iLoopStartPos = c.getCurrentProgramSize();
        if (!chCheck.compile(dryRun)) {
            return false; //Ошибки уже отосланы
        }
        Var.VarType vt = c.getAccumulatorVarType();
        // Only BOOLEAN is accepted; an INT condition is an error, not an implicit test against
        // zero.
        if (vt != Var.VarType.BOOLEAN) {
            c.reportError(TextRes.getStr("WHILE_BOOLEAN_EXPECTED_A") + TextRes.getStr(vt.toString()) + TextRes.getStr("WHILE_BOOLEAN_EXPECTED_B"), this.cpp);
            return false;
        }
        // Stays null in a dry run; it is used only inside the matching !dryRun blocks.
        MCJmpNotCond mcjmpNot = null;
        if (!dryRun) {
            mcjmpNot = new MCJmpNotCond(cpp.iPos, cpp.str.length());//Здесь позицию берём из цикла (т.е. из папы :))
            c.putMicroCommand(mcjmpNot);
        }
        // The body is compiled inside its own loop level, so break and continue commands in it
        // register with this loop's container.
        c.createNewLoopLevel();
        if (!chBody.compile(dryRun)) {
            return false;
        }
        if (!dryRun) {
            MCJmp mcjmp = new MCJmp(cpp.iPos, cpp.str.length());
            mcjmp.setJmpTarget(iLoopStartPos);
            c.putMicroCommand(mcjmp);
            // The size after the back jump is the first position past the loop. For example, with
            // the condition at 10 to 14, MCJmpNotCond at 15, the body at 16 to 29, and MCJmp at
            // 30, the exit, break and continue targets are 31, 31 and 10.
            int iLoopEndPos = c.getCurrentProgramSize();
            mcjmpNot.setJmpTarget(iLoopEndPos);
            // The container must be fetched before decreaseLoopLevel, while this loop's level is
            // still the current one.
            LoopJumpCommandsContainer ljcc = c.getLoopJumpCommandsContainer();
            ljcc.setBreakJumpTarget(iLoopEndPos);
            ljcc.setContinueJumpTarget(iLoopStartPos);
        }
        c.decreaseLoopLevel();
        return true;
    }
    
    /**
     * bnReturnExists and vtSubprogReturnType are passed through unchanged to the body parser.
     */
    public boolean generateData(boolean bnReturnExists, Var.VarType vtSubprogReturnType) {
        Compiler c = compiler;
        Token t = c.getToken();
        //Проверяем, чтобы было '('
        if (t.getTokenCategory() != TokenCategory.LEFT_PARENTHESIS) {
            c.reportError(TextRes.getStr("WHILE_CONDITION_LEFT_PARENTHESIS"), c.getPreviousToken(t));
            return false;
        }
        //Создаём условие
        t = c.getToken();
        CHOpPseudo chOp = new CHOpPseudo(c, t);
        chOp.setErrorMessage(TextRes.getStr("WHILE_CONDITION_EXPECTED"), TextRes.getStr("WHILE_END_OF_CONDITION_EXPECTED"));
        TokenCategory tc = TokenCategory.RIGHT_PARENTHESIS;
        if (!chOp.generateData(new TokenCategory[]{tc}, false)) {
            return false;
        }
        //Всё нормально - сохраняем, прекращаем разбирать выражение
        this.chCheck = chOp;
        // Consumes the ')' that CHOpPseudo stops at but leaves unread.
        c.getToken();
        //Проверяем, чтобы после ')' дальше был loop
        t = c.getToken();
        if (t.getTokenCategory() != TokenCategory.LOOP) {
            c.reportError(TextRes.getStr("WHILE_LOOP_EXPECTED"), c.getPreviousToken(t));
            return false;
        }
        //Соединяем контейнеры.
        c.createNewLoopLevel();
        //Получаем тело цикла и процедуры в нём
        CHBody chBody = new CHBody(c, t);
        // The body parse stops at END_OF_LOOP without consuming it, so the token is read
        // explicitly afterwards.
        chBody.setEndOfBlockErrorMessage(TextRes.getStr("WHILE_END_OF_LOOP_EXPECTED"));
        if (!chBody.generateData(bnReturnExists, false, true, vtSubprogReturnType, new TokenCategory[]{TokenCategory.END_OF_LOOP})) {
            return false;
        }
        //Всё нормально - сохраняем
        this.chBody = chBody;
        //Пропускаем завершающий END_OF_LOOP
        c.getToken();
        //Соединяем контейнеры обратно
        c.decreaseLoopLevel();
        return true;
    }
}
