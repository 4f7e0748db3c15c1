/*
 * Base for two-operand micro-commands; subclasses decide through validateVarTypes which operand
 * type pairs are accepted and which result type follows.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;

/**
 * Группа микрокоманд - все бинарные математические операции
 */
abstract class MCMathBaseBinary extends MicroCommand {

	private static final long serialVersionUID = 4446973982073587597L;

	MCMathBaseBinary(int codePos, int codeLength) {
		super(codePos,codeLength);
	}

	public abstract VarType validateVarTypes(Token t, Compiler c, VarType v1, VarType v2);
}
