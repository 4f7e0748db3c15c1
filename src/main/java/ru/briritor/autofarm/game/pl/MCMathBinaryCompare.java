/*
 * Comparison type rule: any mix of INT and FLOAT operands gives BOOLEAN.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.TextRes;

abstract class MCMathBinaryCompare extends MCMathBaseBinary {

	private static final long serialVersionUID = -7155604761402272088L;

	MCMathBinaryCompare(int codePos, int codeLength) {
		super(codePos, codeLength);
	}
	
	public VarType validateVarTypes(Token t, Compiler c, VarType v1, VarType v2) {
		// Mixed pairs such as INT with FLOAT pass too, while any other type on either side, such
		// as BOOLEAN, falls through to the error.
		if ((v1 == VarType.INT || v1 == VarType.FLOAT)
				&& (v2 == VarType.INT || v2 == VarType.FLOAT)) { return VarType.BOOLEAN; }
		c.reportError(TextRes.getStr("CANNOT_COMPARE_A")
				+ TextRes.getStr(v1.toString())
				+ TextRes.getStr("CANNOT_COMPARE_B")
				+ TextRes.getStr(v2.toString()) 
				+ TextRes.getStr("CANNOT_COMPARE_C"), t);
		// Null tells the caller the pair was rejected after the error was reported.
		return null;
	}
}
