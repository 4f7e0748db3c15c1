/*
 * Compiles a float literal: generateData or setValue stores the value, then compile emits a load
 * of it unless dry-running; if neither ran first, 0.0 is loaded.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

class CHConstFloat extends ComHelper {
	
	private float fValue;
	
	CHConstFloat(Compiler compiler, Token token) {
		super(compiler, token);
	}

	@Override
	public boolean compile(boolean dryRun) {
		
		if (!dryRun)
			compiler.putMicroCommand(new MCLoadFloat(cpp.iPos, cpp.str.length(), fValue));
		
		// Set on dry runs too, so later type checks see FLOAT.
		compiler.setAccumulatorVarType(VarType.FLOAT);
		
		return true;
	}

	public boolean generateData() {
		
		if (cpp.getTokenType().tokenCategory != TokenCategory.VALUE_FLOAT)
			throw new IllegalStateException("Кусочек программы не является описанием числа с плавающей запятой для данной константы");
		
		fValue = ((TokenFloatValue) cpp.getTokenType()).fValue;
		
		return true;
	}
	
	public void setValue(float fValue) {
		this.fValue = fValue;
	}

}
