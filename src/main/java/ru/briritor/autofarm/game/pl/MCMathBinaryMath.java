/*
 * Arithmetic type rule for two numeric operands, choosing INT or FLOAT as the result.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.TextRes;

abstract class MCMathBinaryMath extends MCMathBaseBinary {

	private static final long serialVersionUID = -3955315872123529747L;

	MCMathBinaryMath(int codePos, int codeLength) {
		super(codePos, codeLength);
	}
	
	public VarType validateVarTypes(Token t, Compiler c, VarType v1, VarType v2) {
		// The INT-only test must come first, because the next test also matches INT with INT and
		// would yield FLOAT; for example, INT with FLOAT yields FLOAT.
		if (v1 == VarType.INT && v2 == VarType.INT) { return VarType.INT; } 
		else if ((v1 == VarType.INT || v1 == VarType.FLOAT)
				&& (v2 == VarType.INT || v2 == VarType.FLOAT)) { return VarType.FLOAT; } 
		c.reportError(TextRes.getStr("CANNOT_MATH_A")
				+ TextRes.getStr(v1.toString())
				+ TextRes.getStr("CANNOT_MATH_B")
				+ TextRes.getStr(v2.toString()) 
				+ TextRes.getStr("CANNOT_MATH_C"), t);
		return null;
	}
}
