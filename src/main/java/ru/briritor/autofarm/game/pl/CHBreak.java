/*
 * Compiles a break statement into a release of the variables declared inside the loop, followed by
 * a jump that is registered with the compiler's loop jump container. generateData must run first,
 * because it counts those variables from the compiler's scope levels.
 */
package ru.briritor.autofarm.game.pl;

class CHBreak extends ComHelper {

    private int iReleaseVarsCnt;


    CHBreak(Compiler compiler, Token cpp) {
        super(compiler, cpp);
    }


    @Override
    public boolean compile(boolean dryRun) {
        Compiler compiler = this.compiler;

        // A dry run emits nothing.
        if (dryRun) { return true; }

        LoopJumpCommandsContainer ljcc = compiler.getLoopJumpCommandsContainer();


        //Освободить переменные вложенных областей видимости
        if (iReleaseVarsCnt > 0) {
            compiler.putMicroCommand(
                new MCReleaseVars( cpp.iPos, cpp.str.length(), iReleaseVarsCnt )
            );
        }

        //Добавить переход
        MCJmp mj = new MCJmp( cpp.iPos, cpp.str.length() );
        // The jump is registered with the container as well as emitted, so the container holds a
        // reference to it.
        ljcc.addBreakJump(mj);
        compiler.putMicroCommand(mj);

        return true;
    }


    public boolean generateData() {
        Compiler compiler = this.compiler;

        LoopJumpCommandsContainer ljcc = compiler.getLoopJumpCommandsContainer();
        int iSrcScopeLevel = ljcc.iSrcScopeLevel;
        int iCurScopeLevel = compiler.getCurScopeLevelIndex();

        int iReleseVarsCnt = 0;

        // Sums levels from the current one down to, but excluding, the loop's source level; with
        // source level 2 and current level 4, levels 4 and 3 are summed.
        for (int iScopeLevel = iCurScopeLevel; iScopeLevel > iSrcScopeLevel; iScopeLevel--) {
            iReleseVarsCnt += compiler.getIndexedScopeLevelVarsCnt(iScopeLevel);
        }

        this.iReleaseVarsCnt = iReleseVarsCnt;

        return true;
    }
}
