/*
 * Compiles an integer literal: generateData or setValue stores the value, then compile emits a
 * load of it unless dry-running; if neither ran first, 0 is loaded.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

class CHConstInt extends ComHelper {
	
	private int iValue;
	
	CHConstInt(Compiler compiler, Token token) {
		super(compiler, token);
	}

	@Override
	public boolean compile(boolean dryRun) {
		
		if (!dryRun)
			compiler.putMicroCommand(new MCLoadInt(cpp.iPos, cpp.str.length(), iValue));
		
		compiler.setAccumulatorVarType(VarType.INT);
		
		return true;
	}

	public boolean generateData() {
		
		// Throws instead of reporting a compile error, so only integer-value tokens may reach
		// here.
		if (cpp.getTokenType().tokenCategory != TokenCategory.VALUE_INT)
			throw new IllegalStateException("Кусочек программы не является описанием целого числа для данной константы");
		
		iValue = ((TokenIntegerValue) cpp.getTokenType()).iValue;
		
		return true;
	}
	
	public void setValue(int iValue) {
		this.iValue = iValue;
	}

}
