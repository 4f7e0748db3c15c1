package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.TextRes;

// loop Body end loop while Check
// CommandCom ::= loop Body end loop while Check

class CHLoopWhile extends ComHelper {

	private ComHelper chCheck;
	private ComHelper chBody;
	private Token cppWhile;

	CHLoopWhile(Compiler compiler, Token token) {
		super(compiler, token);
	}

	/**
	 * Post-check loop: the body always runs once; the condition jumps back to the body while true,
	 * otherwise execution falls through to the exit.
	 */
	@Override
	public boolean compile(boolean dryRun) {

		Compiler compiler = this.compiler;

		// Точка начала тела цикла
		int iBodyStartPos = compiler.getCurrentProgramSize();

		compiler.createNewLoopLevel();

		// Компилируем тело цикла
		if (!chBody.compile(dryRun))
			return false;

		// Точка входа условия без захода в тело 
		int iCheckPos = compiler.getCurrentProgramSize();

		// Блок условия, обеспечит сохранение результата в аккумуляторе
		if (!chCheck.compile(dryRun))
			return false;

		// По умолчанию, в аккумуляторе всегда хранится значение последней компиляции
		// Обеспечиваем проверку на тип, который требуется хранить в аккумуляторе
		if (compiler.getAccumulatorVarType() != VarType.BOOLEAN) {
			// Checked on dry runs too, so a non-boolean condition is reported before any code is
			// emitted.
			compiler.reportError(TextRes.getStr("WHILE_BOOLEAN_EXPECTED_A") + TextRes.getStr(compiler.getAccumulatorVarType().toString()) + TextRes.getStr("WHILE_BOOLEAN_EXPECTED_B"),
					cppWhile);
			return false;
		}

		if (!dryRun) {

			// Обеспечиваем джамп на начало тела цикла
			MCJmpCond mcJmpCond = new MCJmpCond(chCheck.cpp.iPos, chCheck.cpp.str.length());
			mcJmpCond.setJmpTarget(iBodyStartPos);
			compiler.putMicroCommand(mcJmpCond);

			// Точка выхода из цикла
			int iEndPos = compiler.getCurrentProgramSize();

			// Назначаем цели джампов break и continue
			LoopJumpCommandsContainer ljcc = compiler.getLoopJumpCommandsContainer();
			ljcc.setBreakJumpTarget(iEndPos);
			// continue lands on the condition, not the body start, so it cannot skip the check.
			ljcc.setContinueJumpTarget(iCheckPos);

		}

		compiler.decreaseLoopLevel();

		return true;
	}

	/**
	 * Token order read here: body up to end of loop, then while, (, condition, ). A missing while
	 * or ( is reported at the preceding token.
	 */
	public boolean generateData(boolean bnInFunction, VarType typeExpectingReturn) {

		Compiler compiler = this.compiler;

		compiler.createNewLoopLevel();

		// Блок тела цикла
		TokenCategory ts[] = new TokenCategory[] { TokenCategory.END_OF_LOOP };
		CHBody bodyCom = new CHBody(compiler, cpp);
		bodyCom.setEndOfBlockErrorMessage(TextRes.getStr("WHILE_END_OF_LOOP_EXPECTED"));

		if (!bodyCom.generateData(bnInFunction, false, true, typeExpectingReturn, ts))
			return false;
		chBody = bodyCom;

		// end_of_loop
		compiler.getToken();

		// while
		Token cpp = compiler.getToken();
		if (cpp.getTokenCategory() != TokenCategory.WHILE) {
			compiler.reportError(TextRes.getStr("WHILE_WHILE_EXPECTED"), compiler.getPreviousToken(cpp));
			return false;
		}
		cppWhile = cpp;

		// Ожидаем скобку
		cpp = compiler.getToken();
		if (cpp.getTokenCategory() != TokenCategory.LEFT_PARENTHESIS) {
			compiler.reportError(TextRes.getStr("WHILE_CONDITION_LEFT_PARENTHESIS"), compiler.getPreviousToken(cpp));
			return false;
		}

		// Блок условия
		ts[0] = TokenCategory.RIGHT_PARENTHESIS;
		// ts is reused as the single terminator for the condition, which stops at the right
		// parenthesis without consuming it.
		cpp = compiler.getToken();
		CHOpPseudo chCheck = new CHOpPseudo(compiler, cpp);
		chCheck.setErrorMessage(TextRes.getStr("WHILE_CONDITION_EXPECTED"), TextRes.getStr("WHILE_END_OF_CONDITION_EXPECTED"));

		if (!chCheck.generateData(ts, false))
			return false;
		this.chCheck = chCheck;

		// Пропускаем правую скобку
		compiler.getToken();

		// По окончании формирования данных, выходим с текущей области видимости
		compiler.decreaseLoopLevel();

		return true;
	}
}
