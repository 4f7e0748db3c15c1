/*
 * Bitwise NOT of the accumulator in place; exec inverts INT bits or flips a BOOLEAN, while
 * validateVarType accepts only INT at compile time.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.TextRes;

class MCNot extends MCMathBaseUnary {

	private static final long serialVersionUID = 5281649609752391782L;


	MCNot(int codePos, int codeLength) {
		super(codePos, codeLength);
	}

	public void exec(Runtime runtime) {
		VarAccum acc = runtime.getVarAccum();
		switch (acc.getType()) {
		case INT:
			// Two's-complement inversion: 5 becomes -6, 0 becomes -1.
			acc.setInt(~acc.getInt());
			break;
		case BOOLEAN:
			acc.setBoolean(!acc.getBoolean());
			break;
		default:
			runtime.reportError(new ErrorMessage("Побитовое НЕ не определено для типа данных: "
					+ acc.getType(), getCodePos(), getCodeLength()));
		}
	}
	
	public String toString() {
		return super.toString() + ": Bitwise Not";
	}

	/**
	 * Any non-INT type, BOOLEAN included, is reported at token t and yields null.
	 */
	public VarType validateVarType(Token t, Compiler c, VarType v) {
		if (v == VarType.INT) {
			return VarType.INT;
		} else {
			c.reportError(TextRes.getStr("CANNOT_BITWISE_NEGATE_A")
					+ TextRes.getStr(v.toString()) + TextRes.getStr("CANNOT_BITWISE_NEGATE_B"), t);
			return null;
		}
	}
}
