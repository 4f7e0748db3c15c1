/*
 * Builds and emits the code for reading from or writing to one element of an array variable, such
 * as `a[i, j]`. generateData must run first: it reads the bracketed index expressions into
 * alDimsCalcs, then finds the array's description and checks that the number of indices matches
 * the declared dimension count. compile reads the element, and doCompile with asLValue set writes
 * it. Each index expression is compiled and its value pushed in order, then the array variable is
 * loaded, and one array load or store command ends the sequence. A dry run does the same type
 * checks but emits no commands.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;

import ru.briritor.autofarm.gui.TextRes;

class CHTable extends ComHelper {

    /**
     * One parsed index expression per dimension, kept in source order, so the first index is
     * pushed first.
     */
    private ArrayList<ComHelper> alDimsCalcs;
    /**
     * Description of the resolved array variable; generateData sets it, and doCompile needs it.
     */
    private ArrayDescription ctd;
    /**
     * True when the name resolved to a local variable, so it is loaded with MCLoadVar instead of
     * MCLoadGlobalVar.
     */
    private boolean bnLocal;

    CHTable(Compiler compiler, Token cpp) {
        super(compiler, cpp);
        alDimsCalcs = new ArrayList<ComHelper>(2);
    }

    @Override
    public boolean compile(boolean dryRun) {
        return doCompile(dryRun, false);
    }

    /**
     * As an l-value, the value to store must already be in the accumulator on entry, and its type
     * is checked against the array's element type before any index is compiled. As an r-value, the
     * element is loaded and the accumulator type becomes the element type. A false return means an
     * error has already been reported.
     */
    boolean doCompile(boolean dryRun, boolean asLValue) {
        Compiler c = compiler;
        if (asLValue) {
            ArrayDescription cah = ctd;
            Var.VarType vt = cah.tableType;
            Var.VarType vtAcc = c.getAccumulatorVarType();
            // A store is allowed when the types are equal, when it is INT into FLOAT or FLOAT into
            // INT, or when the element type is STRING, which takes any value. For example, a
            // BOOLEAN into a FLOAT table is rejected.
            if (vt != vtAcc && !(vt == Var.VarType.FLOAT && vtAcc == Var.VarType.INT || vt == Var.VarType.INT && vtAcc == Var.VarType.FLOAT) && vt != Var.VarType.STRING) {
                c.reportError(TextRes.getStr("ARRAY_CANNOT_ASSIGN_A") + TextRes.getStr(vtAcc.toString()) + TextRes.getStr("ARRAY_CANNOT_ASSIGN_B") + TextRes.getStr(cah.tableType.toString()) + TextRes.getStr("ARRAY_CANNOT_ASSIGN_C"), cpp);
                return false;
            }
            if (!dryRun) {
                // The value is pushed before the indices are compiled because each index
                // calculation overwrites the accumulator.
                c.putMicroCommand(new MCPushAccum(cpp.iPos, cpp.str.length()));
            }
            for (ComHelper dim : alDimsCalcs) {
                if (!dim.compile(dryRun)) {
                    return false;
                }
                // The accumulator type is read again here because compiling the index has replaced
                // the type of the stored value.
                vtAcc = c.getAccumulatorVarType();
                if (vtAcc != Var.VarType.INT) {
                    c.reportError(TextRes.getStr("ARRAY_INT_INDEX_EXPECTED_A") + TextRes.getStr(vtAcc.toString()) + TextRes.getStr("ARRAY_INT_INDEX_EXPECTED_B"), dim.cpp);
                    return false;
                }
                Token cpp = dim.cpp;
                if (!dryRun) {
                    c.putMicroCommand(new MCPushAccum(cpp.iPos, cpp.str.length()));
                }
            }
            // At this point the stack holds the value followed by each index in order, for example
            // value, i, j for `a[i, j] = value`, and the array variable is loaded last, just
            // before MCStoreToArray.
            if (!dryRun) {
                if (bnLocal) {
                    c.putMicroCommand(new MCLoadVar(this.cpp.iPos, this.cpp.str.length(), cah.iOffset));
                } else {
                    c.putMicroCommand(new MCLoadGlobalVar(this.cpp.iPos, this.cpp.str.length(), cah.iOffset));
                }
                c.putMicroCommand(new MCStoreToArray(this.cpp.iPos, this.cpp.str.length()));
            }
            return true;
        } else {
            ArrayDescription cah = ctd;
            for (ComHelper dim : alDimsCalcs) {
                if (!dim.compile(dryRun)) {
                    return false;
                }
                Var.VarType vtAcc = c.getAccumulatorVarType();
                if (vtAcc != Var.VarType.INT) {
                    c.reportError(TextRes.getStr("ARRAY_INT_TYPE_EXPECTED_A") + TextRes.getStr(vtAcc.toString()) + TextRes.getStr("ARRAY_INT_TYPE_EXPECTED_B"), dim.cpp);
                    return false;
                }
                Token cpp = dim.cpp;
                if (!dryRun) {
                    c.putMicroCommand(new MCPushAccum(cpp.iPos, cpp.str.length()));
                }
            }
            if (!dryRun) {
                if (bnLocal) {
                    c.putMicroCommand(new MCLoadVar(this.cpp.iPos, this.cpp.str.length(), cah.iOffset));
                } else {
                    c.putMicroCommand(new MCLoadGlobalVar(this.cpp.iPos, this.cpp.str.length(), cah.iOffset));
                }
                c.putMicroCommand(new MCLoadFromArray(this.cpp.iPos, this.cpp.str.length()));
            }
            // The type is set outside the dryRun check, so callers can type-check expressions
            // during a dry run.
            c.setAccumulatorVarType(cah.tableType);
            return true;
        }
    }
    
    /**
     * Expects the current token to be '['; anything else throws IllegalStateException, because the
     * caller should only get here after seeing the bracket. Each loop pass reads the first token
     * of one index expression, parses up to ']' or ',', and then reads that terminator, so the
     * loop stops after consuming ']'.
     */
    public boolean generateData() {
        Compiler c = compiler;
        ArrayList<ComHelper> alDims = alDimsCalcs; //Там хранятся все вычислители позиций для различных измерений массива
        Token t = c.getToken();
        if (t.getTokenCategory() != TokenCategory.LEFT_SQUARE_BRACKET) {
            throw new IllegalStateException("Прочитаны некорректные данные при создании данных компиляции массива: " + t.getTokenCategory().toString() + " вместо " + TokenCategory.LEFT_SQUARE_BRACKET.toString());
        }
        int iDims = 0;
        CHOpPseudo chOp;
        t = c.peekToken();
        while (t.getTokenCategory() != TokenCategory.RIGHT_SQUARE_BRACKET) {
            //Здесь t - начало выражения позиции
            t = c.getToken();
            chOp = new CHOpPseudo(c, t);
            chOp.setErrorMessage(TextRes.getStr("TABLE_DIMENSION_EQUATION_EXPECTED"), TextRes.getStr("TABLE_END_OF_DIMENSION_EQUATION_EXPECTED"));
            if (!chOp.generateData(new TokenCategory[]{TokenCategory.RIGHT_SQUARE_BRACKET, TokenCategory.COMMA}, false)) {
                return false;
            }
            alDims.add(chOp);
            iDims++;
            t = c.getToken();
        }
        // A local variable is looked up first, so a local name hides a global array of the same
        // name.
        VariableDescription vd = c.getLocalVarDesc(cpp.str);
        if (vd != null) {
            bnLocal = true;
        } else {
            vd = c.getGlobalVarDesc(cpp.str);
            if (vd == null) {
                c.reportError(TextRes.getStr("ARRAY_UNDEFINED_A") + cpp.strSrc + TextRes.getStr("ARRAY_UNDEFINED_B"), t);
                return false;
            }
            bnLocal = false;
        }
        if (vd.varType != Var.VarType.TABLE) {
            c.reportError(TextRes.getStr("ARRAY_NOT_AN_ARRAY_A") + cpp.strSrc + TextRes.getStr("ARRAY_NOT_AN_ARRAY_B"), cpp);
            return false;
        }
        ctd = (ArrayDescription) vd;
        // With `a[1, 2]` on a three-dimensional table, iDims is 2 against a count of 3, and the
        // error is reported.
        if (iDims != ctd.dimensionsCount) {
            c.reportError(TextRes.getStr("TABLE_WRONG_NUMBER_OF_DIMENSIONS_A") + iDims + TextRes.getStr("TABLE_WRONG_NUMBER_OF_DIMENSIONS_B") + ctd.dimensionsCount + TextRes.getStr("TABLE_WRONG_NUMBER_OF_DIMENSIONS_C"), t);
            return false;
        }
        return true;
    }
}
