/*
 * Runtime less-or-equal comparison of a popped stack value against the accumulator, storing a
 * BOOLEAN in the accumulator and reporting an error for non-numeric pairs.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

class MCLowerEq extends MCMathBinaryCompare {

	private static final long serialVersionUID = 7032780502453856638L;

	MCLowerEq(int codePos, int codeLength) {
		super(codePos, codeLength);
	}

	public void exec(Runtime runtime) {
		VarAccum acc = runtime.getVarAccum();
		Var tmp = runtime.pop();
		VarType type2 = tmp.getType();

		switch (acc.getType()) {
		case INT:
			if (type2 == VarType.INT) {
				// The popped value is the left side: popped 4 with accumulator 4 gives true,
				// popped 5 with accumulator 4 gives false.
				acc.setBoolean(tmp.getInt() <= acc.getInt());
				tmp.release();
				return;
			} else if (type2 == VarType.FLOAT) {
				acc.setBoolean(tmp.getFloat() <= acc.getFloat());
				tmp.release();
				return;
			}
			break;
		// A FLOAT accumulator accepts an INT or FLOAT partner; both are read via getFloat.
		case FLOAT:
			if (type2 == VarType.FLOAT || type2 == VarType.INT) {
				acc.setBoolean(tmp.getFloat() <= acc.getFloat());
				tmp.release();
				return;
			}
		}

		runtime.reportError(new ErrorMessage("Сравнение не определено для типов данных: " + acc.getType() + " и " + type2 + ".",
				getCodePos(), getCodeLength()));
		tmp.release();
	}

	public String toString() {
		return super.toString() + ": LowerEq";
	}

}
