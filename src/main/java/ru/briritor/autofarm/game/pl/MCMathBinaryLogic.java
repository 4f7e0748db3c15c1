/*
 * Logical operation type rule: only two BOOLEAN operands are accepted, and the result is BOOLEAN.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.TextRes;

abstract class MCMathBinaryLogic extends MCMathBaseBinary {

	private static final long serialVersionUID = -2509511864387232241L;

	MCMathBinaryLogic(int codePos, int codeLength) {
		super(codePos, codeLength);
	}
	
	public VarType validateVarTypes(Token t, Compiler c, VarType v1, VarType v2) {
		if (v1 == VarType.BOOLEAN && v2 == VarType.BOOLEAN) { return VarType.BOOLEAN; }
		// Any other pair, such as BOOLEAN with INT, is reported at token t, and null is returned.
		c.reportError(TextRes.getStr("CANNOT_BOOLEAN_A")
				+ TextRes.getStr(v1.toString())
				+ TextRes.getStr("CANNOT_BOOLEAN_B")
				+ TextRes.getStr(v2.toString()) 
				+ TextRes.getStr("CANNOT_BOOLEAN_C"), t);
		return null;
	}
}
