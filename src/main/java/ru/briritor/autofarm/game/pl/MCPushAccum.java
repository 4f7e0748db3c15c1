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

	public void exec(Runtime o) {
		int sp = o.getSP();
		if (sp >= o.getDP()) {
			o.reportError(new ErrorMessage(TextRes.getStr("RUNTIME_OUT_OF_MEMORY"), getCodePos(), getCodeLength()));
			return;
		}
		
		o.setStackValue(sp, o.getVarAccum().getCopy());
		o.setSP(sp + 1);
	}

	public String toString() {
		return super.toString() + ": PushAccum";
	}

}
