/*
 * Base for one-operand micro-commands; subclasses check the single operand type through
 * validateVarType and return the resulting type.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

abstract class MCMathBaseUnary extends MicroCommand {

	private static final long serialVersionUID = -1649179019174193191L;

	MCMathBaseUnary(int codePos, int codeLength) {
		super(codePos, codeLength);
	}

	public abstract VarType validateVarType(Token t, Compiler c, VarType v);
}
