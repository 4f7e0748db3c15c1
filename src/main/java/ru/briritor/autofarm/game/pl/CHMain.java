/*
 * Parses and compiles the main algorithm block. generateData reads the body in a new scope level
 * up to an END_OF_MAIN token. compile then emits the body's micro-commands followed by one exit
 * command. compile uses chBody and cppExitPos, so generateData must succeed first.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

/**
 * ComHelper для описания алгоритма parser
 */
class CHMain extends ComHelper {
    // Подчиненный ComHelper. Всегда CHBody
    private ComHelper chBody;

    private Token cppExitPos;

    CHMain(Compiler compiler, Token cpp) {
        super(compiler, cpp);
    }

    public boolean generateData() {
        Compiler compiler = this.compiler;
        compiler.increaseScopeLevel();

        CHBody chBody = new CHBody(compiler, cpp);
        chBody.setEndOfBlockErrorMessage(TextRes.getStr("BODY_END_OF_MAIN_EXPECTED"));
        if (!chBody.generateData(false, true, false, Var.VarType.VOID,
                new TokenCategory[]{TokenCategory.END_OF_MAIN})) {

            return false;
        }

        this.chBody = chBody;
        // The token taken right after the body gives the source position and length that mark the
        // exit command.
        cppExitPos = compiler.getToken();

        compiler.decreaseScopeLevel();

        return true;
    }

    @Override
    public boolean compile(boolean dryRun) {
        // Компилируем тело
        if (!chBody.compile(dryRun))
            return false;

        if (!dryRun)
            compiler.putMicroCommand(new MCExit(cppExitPos.iPos, cppExitPos.str.length()));

        return true;
    }
}
