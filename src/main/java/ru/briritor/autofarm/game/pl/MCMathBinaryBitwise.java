/*
 * Type rule for bitwise binary operations: only two INT operands are accepted, and the result is
 * INT.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.TextRes;

abstract class MCMathBinaryBitwise extends MCMathBaseBinary {

	private static final long serialVersionUID = -1577054774525682686L;

	MCMathBinaryBitwise(int codePos, int codeLength) {
		super(codePos, codeLength);
	}

	public VarType validateVarTypes(Token t, Compiler c, VarType v1, VarType v2) {
		if (v1 == VarType.INT && v2 == VarType.INT) { return VarType.INT; }
		// Any other pair, such as INT with FLOAT, is reported at token t with both type names
		// localized through TextRes, and null is returned.
		c.reportError(TextRes.getStr("CANNOT_BINARY_A")
				+ TextRes.getStr(v1.toString())
				+ TextRes.getStr("CANNOT_BINARY_B")
				+ TextRes.getStr(v2.toString()) 
				+ TextRes.getStr("CANNOT_BINARY_C"), t);
		return null;
	}
}
