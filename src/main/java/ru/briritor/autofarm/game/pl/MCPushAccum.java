/*
 * Pushes the accumulator onto the runtime stack at SP and advances SP by one.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

/**
 * Помещает значение аккумулятора в стек
 */
class MCPushAccum extends MicroCommand {

	private static final long serialVersionUID = -7895715604213275123L;

	MCPushAccum(int codePos, int codeLength) {
		super(codePos, codeLength);
	}

	public void exec(Runtime runtime) {
		int sp = runtime.getSP();
		// The stack grows up toward DP; reaching it reports out of memory and leaves SP unchanged.
		if (sp >= runtime.getDP()) {
			runtime.reportError(new ErrorMessage(TextRes.getStr("RUNTIME_OUT_OF_MEMORY"), getCodePos(), getCodeLength()));
			return;
		}
		
		// Stores the result of getCopy, not the accumulator object itself.
		runtime.setStackValue(sp, runtime.getVarAccum().getCopy());
		runtime.setSP(sp + 1);
	}

	public String toString() {
		return super.toString() + ": PushAccum";
	}

}
