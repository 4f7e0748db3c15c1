/*
 * Runtime boolean OR: pops the second operand, combines it with the accumulator and leaves the
 * result there, reporting an error for any other type pair.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

class MCLogicOr extends MCMathBinaryLogic {

	private static final long serialVersionUID = 1634234090196554025L;
	
	MCLogicOr(int codePos, int codeLength) {
		super(codePos, codeLength);
	}
	
	public void exec(Runtime runtime) {
		VarAccum acc = runtime.getVarAccum();
		Var tmp = runtime.pop();
		VarType type2 = tmp.getType();
		
		switch (acc.getType()) {
		case BOOLEAN:
			if (type2 == VarType.BOOLEAN) {
				// Both sides are already evaluated, so no short-circuit applies; tmp is released
				// on both the success and the error paths.
				acc.setBoolean(acc.getBoolean() || tmp.getBoolean());
				tmp.release();
				return;
			}
		}

		runtime.reportError(new ErrorMessage("Логическое ИЛИ не определено для типов данных: " + acc.getType() + " и " + type2 + ".",
				getCodePos(), getCodeLength()));
		tmp.release();
	}
	
	public String toString() {
		return super.toString() + ": Logic Or";
	}

}
