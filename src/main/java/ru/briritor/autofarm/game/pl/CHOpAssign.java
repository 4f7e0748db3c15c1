package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

/**
 * ComHelper для операции присвоения
 */
class CHOpAssign extends CHOpBinary {

    CHOpAssign(Compiler compiler, Token cpp, CHOpBinaryBase chPrevOp) {
        super(compiler, cpp, chPrevOp);
    }

    @Override
    public boolean generateData(CHOpUnary chCaller, TokenCategory[] aSuccessCategories) {
        // Левая часть присваивания - это вызывающая унарная операция
        ComHelper chLeftNested = chCaller.getTopOp();

        // getTopOp is the operand, the last element of the chain. Any earlier element is a prefix
        // operation such as -x, and its result is not a place to store into.
        if ((chLeftNested instanceof CHVar || chLeftNested instanceof CHTable) && !chCaller.hasUnaryOps())
            return super.generateData(chCaller, aSuccessCategories);
        else {
            compiler.reportError(TextRes.getStr("ASSIGN_TO_VAR_OR_ARRAY"), chCaller.cpp);
            return false;
        }
    }

    /**
     * Unlike CHOpBinary, the left side is never evaluated or pushed. Only the right side is
     * computed, then the target is compiled as the destination.
     */
    @Override
    public boolean compile(boolean dryRun) {
        // В СИ часть chLeft всегда будет ComHelper для унарной операции;
        // если это не так, значит, у нас ошибка
        if (!(chLeft instanceof CHOpUnary))
            throw new IllegalStateException("Левый операнд присвоения не является унарным оператором: "
                    + chLeft.toString());

        ComHelper chLeftNested = ((CHOpUnary)chLeft).getTopOp();

        // Сначала компилируем правую часть, затем присваиваем результат
        // переменной (CHVar) или элементу массива (CHTable) через doCompile

        if (!chRight.compile(dryRun))
            return false;

        // Компилируем часть для присваивания
        if (chLeftNested instanceof CHVar) {
            if (!((CHVar)chLeftNested).doCompile(dryRun, true))
                return false;
        } else if (chLeftNested instanceof CHTable) {
            if (!((CHTable)chLeftNested).doCompile(dryRun, true))
                return false;
        } else {
            compiler.reportError(TextRes.getStr("ASSIGN_TO_VAR_OR_ARRAY"), chLeft.cpp);
            return false;
        }

        return true;
    }
}
