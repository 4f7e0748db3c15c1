package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.TextRes;

// if (Expression) then Body end if  
// if (Expression) then Body else Body end if  
// CommandCom ::= if Check Body end if  
// CommandCom ::= if Check Body else Body end if  

class CHIf extends ComHelper {

	private ComHelper chCheck;
	private ComHelper chThen;
	private ComHelper chElse;

	CHIf(Compiler compiler, Token token) {
		super(compiler, token);
	}

	/**
	 * Layout: condition, jump-if-false, then body, and with else a jump over the else body; the
	 * false jump lands on else or just after then.
	 */
	@Override
	public boolean compile(boolean dryRun) {

		Compiler compiler = this.compiler;

		// Блок условия, обеспечит сохранение результата в аккумуляторе
		if (!chCheck.compile(dryRun))
			return false;

		// По умолчанию, в аккумуляторе всегда хранится значение последней компиляции
		// Обеспечиваем проверку на тип, который требуется хранить в аккумуляторе
		if (compiler.getAccumulatorVarType() != VarType.BOOLEAN) {
			// Checked on dry runs too, so a non-boolean condition is reported before any code is
			// emitted.
			compiler.reportError(TextRes.getStr("IF_BOOLEAN_EXPECTED_A") + TextRes.getStr(compiler.getAccumulatorVarType().toString()) + TextRes.getStr("IF_BOOLEAN_EXPECTED_B"),
					cpp);
			return false;
		}

		// Джамп при невыполнении условия
		MCJmpNotCond mcJmpNoth = null;
		if (!dryRun) {
			// Обеспечиваем джамп на ту часть, где начинается либо else либо конец
			mcJmpNoth = new MCJmpNotCond(cpp.iPos, cpp.str.length());
			compiler.putMicroCommand(mcJmpNoth);
		}

		// Непосредственное тело условия
		if (!chThen.compile(dryRun))
			return false;

		// Блок else определён
		if (chElse != null) {
			MCJmp mcJmp = null;

			if (!dryRun) {
				// После тела then - джамп в обход секции else
				mcJmp = new MCJmp(chElse.cpp.iPos, cpp.str.length());
				compiler.putMicroCommand(mcJmp);

				// Точка начала секции else
				int iElsePos = compiler.getCurrentProgramSize();
				// The false jump enters else after the skip jump, so a finished then body never
				// falls into else.
				mcJmpNoth.setJmpTarget(iElsePos);
			}

			// Компилируем else непосредственно
			if (!chElse.compile(dryRun))
				return false;

			if (!dryRun) {

				// Точка конца if
				int iEndPos = compiler.getCurrentProgramSize();
				mcJmp.setJmpTarget(iEndPos);

			}

		} else {
			if (!dryRun) {
				// Else не задан - точка продолжения (выхода) идёт как сразу после конечного условия
				int ifPos = compiler.getCurrentProgramSize();
				// Without else, a false condition continues right after the then body.
				mcJmpNoth.setJmpTarget(ifPos);
			}
		}

		return true;
	}

	public boolean generateData(boolean bnInFunction, boolean bnLoopAllowed, VarType typeExpectingReturn) {

		Compiler compiler = this.compiler;
		// Token order read here: ( condition ) then body, optional else body, end if.
		Token cpp = compiler.getToken();

		// Ожидаем левую скобку
		if (cpp.getTokenCategory() != TokenCategory.LEFT_PARENTHESIS) {
			compiler.reportError(TextRes.getStr("IF_CHECK_EXPECTED"), compiler.getPreviousToken(cpp));
			return false;
		}

		// Блок условия
		TokenCategory ts[] = new TokenCategory[] { TokenCategory.RIGHT_PARENTHESIS };
		cpp = compiler.getToken();
		CHOpPseudo checkCom = new CHOpPseudo(compiler, cpp);
		checkCom.setErrorMessage(TextRes.getStr("IF_BOOLEAN_EXPRESSION_EXPECTED"), TextRes.getStr("IF_RIGHT_PARENTHESIS_EXPECTED"));

		if (!checkCom.generateData(ts, false))
			return false;
		chCheck = checkCom;

		// Пропускаем правую скобку
		compiler.getToken();

		cpp = compiler.getToken();

		// then
		if (cpp.getTokenCategory() != TokenCategory.THEN) {
			compiler.reportError(TextRes.getStr("IF_THEN_EXPECTED"), compiler.getPreviousToken(cpp));
			return false;
		}

		// Блок тела условия
		// Выясняем, есть ли после тела блок конструкции else
		ts = new TokenCategory[] { TokenCategory.ELSE, TokenCategory.END_IF };
		CHBody bodyCom = new CHBody(compiler, cpp);
		bodyCom.setEndOfBlockErrorMessage(TextRes.getStr("IF_END_OF_IF_OR_ELSE_EXPECTED"));

		// Loop permission is passed down from the caller, so break and continue inside if work
		// only within a loop.
		if (!bodyCom.generateData(bnInFunction, false, bnLoopAllowed, typeExpectingReturn, ts))
			return false;
		chThen = bodyCom;

		// else || end if
		cpp = compiler.getToken();
		if (cpp.getTokenCategory() == TokenCategory.ELSE) {

			// Ожидаем конструкции else
			ts = new TokenCategory[] { TokenCategory.END_IF };
			bodyCom = new CHBody(compiler, cpp);
			bodyCom.setEndOfBlockErrorMessage(TextRes.getStr("IF_END_OF_IF_EXPECTED"));

			if (!bodyCom.generateData(bnInFunction, false, bnLoopAllowed, typeExpectingReturn, ts))
				return false;
			chElse = bodyCom;

			compiler.getToken();
		}

		return true;
	}
}
