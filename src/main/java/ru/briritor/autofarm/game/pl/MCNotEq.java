/*
 * Runtime inequality test between the accumulator and a popped stack value, writing a BOOLEAN to
 * the accumulator, plus the matching compile-time check that decides which type pairs may be
 * compared. Numbers compare with numbers, booleans with booleans and strings with strings; any
 * other pair reports an error at run time and returns null at compile time.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.TextRes;

class MCNotEq extends MCMathBaseBinary {

	private static final long serialVersionUID = -6314508907049439899L;

	MCNotEq(int codePos, int codeLength) {
		super(codePos, codeLength);
	}

	public void exec(Runtime runtime) {
		VarAccum acc = runtime.getVarAccum();
		Var tmp = runtime.pop();
		VarType type2 = tmp.getType();

		switch (acc.getType()) {
		case INT:
			if (type2 == VarType.INT) {
				acc.setBoolean(acc.getInt() != tmp.getInt());
				tmp.release();
				return;
			} else if (type2 == VarType.FLOAT) {
				// Mixed INT and FLOAT pairs are compared through getFloat on both sides.
				acc.setBoolean(acc.getFloat() != tmp.getFloat());
				tmp.release();
				return;
			}
			break;
		case FLOAT:
			if (type2 == VarType.FLOAT || type2 == VarType.INT) {
				acc.setBoolean(acc.getFloat() != tmp.getFloat());
				tmp.release();
				return;
			}
			break;
		case BOOLEAN:
			if (type2 == VarType.BOOLEAN) {
				acc.setBoolean(acc.getBoolean() != tmp.getBoolean());
				tmp.release();
				return;
			}
			break;
		case STRING:
			if (type2 == VarType.STRING) {
				// Strings are compared by content with equals, not by reference.
				acc.setBoolean(!acc.getString().equals(tmp.getString()));
				tmp.release();
				return;
			}
			break;
		}

		runtime.reportError(new ErrorMessage(
				"Определение равенства не определено для типов данных: " + acc.getType() + " и " + type2 + ".",
				getCodePos(), getCodeLength()));
		tmp.release();
	}

	public String toString() {
		return super.toString() + ": NotEq";
	}

	/**
	 * Accepts the same type pairs that exec handles, and each accepted pair returns BOOLEAN.
	 */
	public VarType validateVarTypes(Token t, Compiler c, VarType v1, VarType v2) {
		if (v1 == VarType.INT && v2 == VarType.INT) {
			return VarType.BOOLEAN;
		} else if ((v1 == VarType.INT || v1 == VarType.FLOAT) && (v2 == VarType.INT || v2 == VarType.FLOAT)) {
			return VarType.BOOLEAN;
		} else if (v1 == VarType.BOOLEAN && v2 == VarType.BOOLEAN) {
			return VarType.BOOLEAN;
		} else if (v1 == VarType.STRING && v2 == VarType.STRING) {
			return VarType.BOOLEAN;
		}

		c.reportError(TextRes.getStr("CANNOT_COMPARE_A") + TextRes.getStr(v1.toString()) + TextRes.getStr("CANNOT_COMPARE_B")
				+ TextRes.getStr(v2.toString()) + TextRes.getStr("CANNOT_COMPARE_C"), t);
		return null;
	}
}
