/*
 * Handles one variable declaration: it adds the new variable to the local or global scope and
 * builds the code that computes its first value. generateData reads the name, rejects a name that
 * is already defined, registers the variable, and then parses either an `=` initializer expression
 * or, before ',' or ';', a zero-like constant of the declared type. compile then evaluates the
 * initializer, checks that its type fits, pushes it, and converts it when the types differ.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

class CHVarAllocator extends ComHelper {

    /**
     * Either the parsed initializer expression or a default constant; it is never null after
     * generateData succeeds.
     */
    private ComHelper chVarInit;
    private final boolean bnLocal;
    private final Var.VarType varType;

    CHVarAllocator(Compiler compiler, Token cpp, boolean bnLocal, Var.VarType varType) {
        super(compiler, cpp);
        this.varType = varType;
        this.bnLocal = bnLocal;
    }

    /**
     * Needs generateData to have succeeded first, since chVarInit would otherwise be null. The
     * value ends up pushed rather than stored to an offset.
     */
    @Override
    public boolean compile(boolean dryRun) {
        if (!chVarInit.compile(dryRun)) {
            return false;
        }
        Var.VarType vtAcc = compiler.getAccumulatorVarType();
        // The same compatibility rule as plain assignment: equal types, INT/FLOAT either way, or
        // anything into STRING.
        if (vtAcc != varType && !(varType == Var.VarType.FLOAT && vtAcc == Var.VarType.INT || varType == Var.VarType.INT && vtAcc == Var.VarType.FLOAT) && varType != Var.VarType.STRING) {
            compiler.reportError(TextRes.getStr("VAR_CANNOT_ASSIGN_A") + TextRes.getStr(vtAcc.toString()) + TextRes.getStr("VAR_CANNOT_ASSIGN_B") + TextRes.getStr(varType.toString()) + TextRes.getStr("VAR_CANNOT_ASSIGN_C"), cpp);
            return false;
        }
        if (!dryRun) {
            compiler.putMicroCommand(new MCPushAccum(cpp.iPos, cpp.str.length()));
            // For `float f = 3;` the accumulator is INT, so after the push an MCConvertVars to
            // FLOAT is emitted. Declaring a STRING from an INT likewise emits a conversion to
            // STRING.
            if (vtAcc != varType) {
                compiler.putMicroCommand(new MCConvertVars(cpp.iPos, cpp.str.length(), new Var.VarType[]{varType}));
            }
        }
        return true;
    }

    public boolean generateData() {
        Compiler c = this.compiler;
        Token t = c.getToken();
        if (t.getTokenCategory() != TokenCategory.NAME) {
            c.reportError(TextRes.getStr("VAR_NAME_EXPECTED"), c.getPreviousToken(t));
            return false;
        }
        String sName = t.str;
        Token tName = t;
        // Both scopes are checked, so a local cannot reuse a global's name, and redeclaring in the
        // same scope is also rejected.
        if (c.getGlobalVarDesc(sName) != null || c.getLocalVarDesc(sName) != null) {
            c.reportError(TextRes.getStr("VAR_ALREADY_DEFINED"), tName);
            return false;
        }
        // The offset is the compiler's current top index for that scope. Registration happens
        // before the initializer is parsed, so the new name is already visible while that
        // expression is resolved.
        if (bnLocal) {
            c.putLocalVar(new VariableDescription(sName, varType, c.getLocalVarTopIndex()));
        } else {
            c.putGlobalVar(new VariableDescription(sName, varType, c.getGlobalVarTopIndex()));
        }
        // The token is only peeked: in the ',' or ';' cases the separator stays unread for the
        // caller.
        t = c.peekToken(); //Дальше идёт ',', ';' или '='
        TokenCategory tc = t.getTokenCategory();
        switch (tc) {
            case ASSIGN:
                c.getToken(); //Пропускаем '='
                t = c.getToken(); //1-ая лексема выражения (чтобы скормить это в CHOpPseudo)
                CHOpPseudo comOpp = new CHOpPseudo(c, t);
                comOpp.setErrorMessage(TextRes.getStr("VAR_EQUATION_EXPECTED"), TextRes.getStr("VAR_END_OF_EQUATION_EXPECTED"));
                // The expression stops at ',' or ';', so `int a = 1, b;` ends the first
                // initializer at the comma.
                boolean bRes = comOpp.generateData(new TokenCategory[]{TokenCategory.COMMA, TokenCategory.SEMICOLON}, false);
                if (!bRes) {
                    return false;
                }
                this.chVarInit = comOpp;
                break;
            case COMMA:
            case SEMICOLON:
                // The default constants use the name token for their source position. Types not
                // listed here, such as TABLE, throw instead of being reported, because this path
                // should not be reached with them.
                switch (varType) {
                    case INT:
                        {
                            CHConstInt val = new CHConstInt(c, tName);
                            val.setValue(0);
                            this.chVarInit = val;
                            break;
                        }
                    case FLOAT:
                        {
                            CHConstFloat val = new CHConstFloat(c, tName);
                            val.setValue(0.0f);
                            this.chVarInit = val;
                            break;
                        }
                    case BOOLEAN:
                        {
                            CHConstBoolean val = new CHConstBoolean(c, tName);
                            val.setValue(false);
                            this.chVarInit = val;
                            break;
                        }
                    case STRING:
                        {
                            CHConstString val = new CHConstString(c, tName);
                            val.setValue("");
                            this.chVarInit = val;
                            break;
                        }
                    default:
                        throw new IllegalStateException("Попытка создания неизвестного типа данных: " + varType.toString());
                }
                break;
            default:
                // The error is placed at the token before the unexpected one, which is the end of
                // the variable name.
                c.reportError(TextRes.getStr("VAR_SEMICOLON_OR_EQUATION_EXPECTED"), c.getPreviousToken(t));
                return false;
        }
        return true;
    }
}
