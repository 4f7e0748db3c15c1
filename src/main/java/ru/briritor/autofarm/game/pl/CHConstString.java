/*
 * Compiles a string literal: generateData or setValue stores the text, then compile emits a load
 * of it unless dry-running and marks the accumulator as STRING.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

class CHConstString extends ComHelper {
	
	private String sValue;
	
	CHConstString(Compiler compiler, Token token) {
		super(compiler, token);
	}

	@Override
	public boolean compile(boolean dryRun) {
		
		if (!dryRun)
			compiler.putMicroCommand(new MCLoadString(cpp.iPos, cpp.str.length(), sValue));
		
		compiler.setAccumulatorVarType(VarType.STRING);
		
		return true;
	}

	public boolean generateData() {
		
		if (cpp.getTokenType().tokenCategory != TokenCategory.VALUE_STRING)
			throw new IllegalStateException("Кусочек программы не является описанием строки для данной константы");
		
		sValue = ((TokenStringValue) cpp.getTokenType()).sValue;
		
		// A 300-character literal keeps its first 256 characters; one of exactly 256 is unchanged.
		// setValue skips this cap.
		if(sValue.length() >= 256){
			sValue = sValue.substring(0, 256);
		}
		
		return true;
	}
	
	public void setValue(String sValue) {
		if (sValue == null)
			throw new IllegalArgumentException("Строковая константа не может быть равна null");
		this.sValue = sValue;
	}

}
