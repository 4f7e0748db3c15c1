/*
 * Compiles the exit statement into one exit micro-command, emitted only outside a dry run.
 */
package ru.briritor.autofarm.game.pl;

// exit
// CommandCom ::= exit

class CHExit extends ComHelper {

	CHExit(Compiler compiler, Token token) {
		super(compiler, token);
	}

	@Override
	public boolean compile(boolean dryRun) {

		if (!dryRun)
			compiler.putMicroCommand(new MCExit(cpp.iPos, cpp.str.length()));

		return true;
	}
}
