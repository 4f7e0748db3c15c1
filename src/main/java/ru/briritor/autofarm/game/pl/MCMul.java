/*
 * Runtime multiplication of the accumulator by a value popped from the stack; the product replaces
 * the accumulator, and unsupported type pairs report an error.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

class MCMul extends MCMathBinaryMath {

	private static final long serialVersionUID = 5767099438646671286L;

	MCMul(int codePos, int codeLength) {
		super(codePos, codeLength);
	}

	public void exec(Runtime runtime) {
		Var tmp = runtime.pop();
		VarAccum acc = runtime.getVarAccum();
		VarType type2 = tmp.getType();
		
		switch (acc.getType()) {
		case INT:
			if (type2 == VarType.INT) {
				// Only INT times INT keeps the INT type.
				acc.setInt(acc.getInt() * tmp.getInt());
				tmp.release();
				return;
			} else if (type2 == VarType.FLOAT) {
				// Any FLOAT operand makes both sides read through getFloat and stores the product
				// as FLOAT, whichever side held the INT.
				acc.setFloat(acc.getFloat() * tmp.getFloat());
				tmp.release();
				return;
			}
			break;
		case FLOAT:
			if (type2 == VarType.FLOAT || type2 == VarType.INT) {
				acc.setFloat(acc.getFloat() * tmp.getFloat());
				tmp.release();
				return;
			}
		}
		
		runtime.reportError(new ErrorMessage("Умножение не определено для типов данных: " + acc.getType() + " и " + type2 + ".",
				getCodePos(), getCodeLength()));
		tmp.release();
	}

	public String toString() {
		return super.toString() + ": Mul";
	}

}
