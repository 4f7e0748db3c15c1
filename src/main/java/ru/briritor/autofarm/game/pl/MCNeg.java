/*
 * Arithmetic negation of the accumulator in place, checked at run time in exec and at compile time
 * in validateVarType.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.TextRes;

class MCNeg extends MCMathBaseUnary {
	private static final long serialVersionUID = -8970475633318674047L;

	MCNeg(int codePos, int codeLength) {
		super(codePos,codeLength);
	}

	public void exec(Runtime runtime) {
		VarAccum acc = runtime.getVarAccum();
		// Keeps the operand's type: INT 5 becomes INT -5, FLOAT 2.5 becomes FLOAT -2.5; other
		// types leave the accumulator unchanged.
		switch (acc.getType()) {
		case INT:
			acc.setInt(-acc.getInt());
			break;
		case FLOAT:
			acc.setFloat(-acc.getFloat());
			break;
		default:
			runtime.reportError(new ErrorMessage("Отрицание не определено для типа данных:"
					+ acc.getType(), getCodePos(), getCodeLength()));
		}
	}
	
	public String toString() {
		return super.toString() + ": Neg";
	}

	/**
	 * Returns the operand type itself, or null after reporting an error.
	 */
	public VarType validateVarType(Token t, Compiler c, VarType v) {
		if (v == VarType.INT || v == VarType.FLOAT) {
			return v;
		} else {
			c.reportError(TextRes.getStr("CANNOT_NEGATE_A")
					+ TextRes.getStr(v.toString()) + TextRes.getStr("CANNOT_NEGATE_B"), t);
			return null;
		}
	}

}
