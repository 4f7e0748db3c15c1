/*
 * Boolean NOT on the accumulator in place, checked at run time in exec and at compile time in
 * validateVarType with localized messages.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.TextRes;

class MCLogicNot extends MCMathBaseUnary {

	private static final long serialVersionUID = 5319853710316704999L;

	MCLogicNot(int codePos, int codeLength) {
		super(codePos, codeLength);
	}
	
	public void exec(Runtime runtime) {
		VarAccum acc = runtime.getVarAccum();
		// No stack value is consumed; a non-boolean accumulator is left unchanged after the error
		// is reported.
		if (acc.getType() == VarType.BOOLEAN) {
			acc.setBoolean(!acc.getBoolean());
		} else {
			runtime.reportError(new ErrorMessage("Логическое НЕ не определено для типа данных: "
					+ acc.getType() + ".", getCodePos(), getCodeLength()));
		}
	}
	
	public String toString() {
		return super.toString() + ": Logic Not";
	}

	/**
	 * Returns BOOLEAN for a BOOLEAN operand; otherwise reports the error at token t and returns
	 * null.
	 */
	public VarType validateVarType(Token t, Compiler c, VarType v) {
		if (v == VarType.BOOLEAN) {
			return VarType.BOOLEAN;
		} else {
			c.reportError(TextRes.getStr("CANNOT_LOGICAL_NOT_A")
					+ TextRes.getStr(v.toString()) + TextRes.getStr("CANNOT_LOGICAL_NOT_B"), t);
			return null;
		}
	}
	
}
