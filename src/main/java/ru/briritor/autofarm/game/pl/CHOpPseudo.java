/*
 * Root node of an expression, such as the contents of parentheses. It has no previous operator and
 * a precedence value of 255. It parses the expression as its right operand, which operator linking
 * may later replace with the top operator node.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

/**
 * ComHelper для псевдоэлемента-заступа
 */
@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
class CHOpPseudo extends CHOpBinaryBase {
    private String strEquationNotFound;
    private String strEndOfEquationErrorMessage;

    public CHOpPseudo(Compiler compiler, Token cpp) {
        // chPrevOp == null
        super(compiler, cpp, null);
    }

    public boolean generateData(TokenCategory[] aPseudoSuccessCategories, boolean bnExpressionOverride) {
        // Создаем компилятор для вложенного выражения
        CHOpUnary chNext = new CHOpUnary(compiler, cpp, this);
        chNext.setErrorMessage(strEquationNotFound, strEndOfEquationErrorMessage);
        chNext.setAssignmentRequired(bnExpressionOverride);

        this.chRight = chNext;

        if (!chNext.generateData(aPseudoSuccessCategories))
            return false;

        // After parsing, chRight holds the node directly under this root, so a required assignment
        // must be that top node.
        if (bnExpressionOverride && !(chRight instanceof CHOpAssign)) {
            compiler.reportError(TextRes.getStr("PSEUDO_ASSIGN_EXPECTED"), cpp);
            return false;
        } else
            return true;
    }

    @Override
    public int getPrecedence() {
        return 255;
    }

    @Override
    public boolean compile(boolean dryRun) {
        // Compiling the root only compiles whatever tree ended up in chRight.
        return chRight.compile(dryRun);
    }

    @Override
    void setErrorMessage(String strEquationNotFound, String strEndOfEquationErrorMessage) {
        this.strEquationNotFound = strEquationNotFound;
        this.strEndOfEquationErrorMessage = strEndOfEquationErrorMessage;
    }
}
