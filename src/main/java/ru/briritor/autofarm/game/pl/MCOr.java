/*
 * Bitwise OR of the accumulator with a popped stack value, for INT pairs or BOOLEAN pairs, storing
 * the result in the accumulator.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

class MCOr extends MCMathBinaryBitwise {

	private static final long serialVersionUID = -8927247908886362665L;
	
	MCOr(int codePos, int codeLength) {
		super(codePos, codeLength);
	}

	public void exec(Runtime runtime) {
		VarAccum acc = runtime.getVarAccum();
		Var tmp = runtime.pop();
		VarType type2 = tmp.getType();
		
		switch (acc.getType()) {
		case INT:
			if (type2 == VarType.INT) {
				// Example: 5 | 3 gives 7, since binary 101 | 011 is 111.
				acc.setInt(acc.getInt() | tmp.getInt());
				tmp.release();
				return;
			}
			break;
		case BOOLEAN:
			if (type2 == VarType.BOOLEAN) {
				// The non-short-circuit | on booleans; FLOAT or mixed pairs fall through to the
				// error.
				acc.setBoolean(acc.getBoolean() | tmp.getBoolean());
				tmp.release();
				return;
			}
			break;
		}

		runtime.reportError(new ErrorMessage("Побитовое ИЛИ не определено для типов данных: " + acc.getType() + " и " + type2 + ".",
				getCodePos(), getCodeLength()));
		tmp.release();
	}
	
	public String toString() {
		return super.toString() + ": Bitwise Or";
	}

}
