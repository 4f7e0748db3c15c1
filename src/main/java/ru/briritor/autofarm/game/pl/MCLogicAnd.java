/*
 * Runtime boolean AND: pops the second operand, combines it with the accumulator and leaves the
 * result there; any other type pair reports an error.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

class MCLogicAnd extends MCMathBinaryLogic {

	private static final long serialVersionUID = -4370587561913252091L;
	
	MCLogicAnd(int codePos, int codeLength) {
		super(codePos, codeLength);
	}
	
	public void exec(Runtime runtime) {
		Var tmp = runtime.pop();
		VarAccum acc = runtime.getVarAccum();
		VarType type2 = tmp.getType();
		switch (acc.getType()) {
		case BOOLEAN:
			if (type2 == VarType.BOOLEAN) {
				// Both values are already computed, so nothing is skipped here; the popped value
				// is released on every path.
				acc.setBoolean(acc.getBoolean() && tmp.getBoolean());
				tmp.release();
				return;
			}
		}
		runtime.reportError(new ErrorMessage("Логическое И не определено для типов данных: " + acc.getType() + " и " + type2 + ".",
				getCodePos(), getCodeLength()));
		tmp.release();
	}

	public String toString() {
		return super.toString() + "Logic And";
	}

}
