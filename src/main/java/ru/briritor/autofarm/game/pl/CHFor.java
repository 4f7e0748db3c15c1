package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.game.pl.Var.VarType;
import ru.briritor.autofarm.gui.TextRes;

// for var init to count loop ... end loop
// CommandCom ::= for var init (to|downto) count (step Expression) loop end loop

class CHFor extends ComHelper {

	private ComHelper chInit;
	private ComHelper chCountTo;
	private ComHelper chStep;
	private ComHelper chBody;
	private boolean bnDownTo;
	private Token cppVarName;
	private Token cppToDownTo;

	// OVD счётчика	
	private VariableDescription cvd;
	// local=TRUE, global=FALSE
	private boolean bnLocal;

	CHFor(Compiler compiler, Token token) {
		super(compiler, token);
	}

	/**
	 * Emitted layout: init, jump to check; increment (load, push, step, add, store); check (load,
	 * push, limit, compare, exit jump); body; jump back to increment. Continue targets the
	 * increment, break the end.
	 */
	@Override
	public boolean compile(boolean dryRun) {

		Compiler compiler = this.compiler;
		Token cpp = this.cpp;

		compiler.createNewLoopLevel();

		// Блок инициализации переменной цикла
		if (!chInit.compile(dryRun))
			return false;

		// Джамп в обход инкремента на проверку условия
		MCJmp mcJmp = null;
		if (!dryRun) {
			// Skips the increment on the first pass so the initial value is tested before the body
			// runs.
			mcJmp = new MCJmp(cpp.iPos, cpp.strSrc.length());
			compiler.putMicroCommand(mcJmp);
		}

		// Точка начала цикла - это инкремент
		int iLoopPos = compiler.getCurrentProgramSize();

		boolean bnLocal = this.bnLocal;
		int iOffSet = cvd.iOffset;
		VarType typeVar = cvd.varType;

		// Загружаем переменную цикла в стек
		if (!dryRun) {
			// bnLocal picks frame or global load and store for the counter; every access below
			// must use the same choice.
			if (bnLocal) {
				compiler.putMicroCommand(new MCLoadVar(cppVarName.iPos, cppVarName.str.length(), iOffSet));
			} else {
				compiler.putMicroCommand(new MCLoadGlobalVar(cppVarName.iPos, cppVarName.str.length(), iOffSet));
			}
			// The counter is pushed so the step value can be computed into the accumulator and
			// added to it.
			compiler.putMicroCommand(new MCPushAccum(cpp.iPos, cpp.str.length()));
		}
		// Добавление инкрекмента.
		if (chStep != null) {
			if (!chStep.compile(dryRun))
				return false;
		} else {
			// Without step the increment is 1, or -1 for downto, typed to match the counter; other
			// counter types are rejected since no default step exists.
			switch (typeVar) {
			case INT:
				if (!dryRun) {
					if (bnDownTo) {
						compiler.putMicroCommand(new MCLoadInt(cppToDownTo.iPos, cppToDownTo.str.length(), -1));
					} else {
						compiler.putMicroCommand(new MCLoadInt(cppToDownTo.iPos, cppToDownTo.str.length(), 1));
					}
				}
				break;
			case FLOAT:
				if (!dryRun) {
					if (bnDownTo) {
						compiler.putMicroCommand(new MCLoadFloat(cppToDownTo.iPos, cppToDownTo.str.length(), -1));
					} else {
						compiler.putMicroCommand(new MCLoadFloat(cppToDownTo.iPos, cppToDownTo.str.length(), 1));
					}
				}
				break;
			default:
				compiler.reportError(TextRes.getStr("FOR_VAR_TYPE_EXPECTED"), cppVarName);
				return false;
			}
		}
		// Сложение для выполнения.
		MCAdd mcAdd = new MCAdd(cpp.iPos, cpp.str.length());
		// Type checks run on dry runs too, so an incompatible step is reported before any code is
		// emitted.
		if (mcAdd.validateVarTypes(cppVarName, compiler, typeVar, compiler.getAccumulatorVarType()) == null)
			return false;
		if (!dryRun) {
			compiler.putMicroCommand(mcAdd);

			if (bnLocal) {
				compiler.putMicroCommand(new MCStoreVar(cppVarName.iPos, cppVarName.str.length(), iOffSet));
			} else {
				compiler.putMicroCommand(new MCStoreGlobalVar(cppVarName.iPos, cppVarName.str.length(), iOffSet));
			}
		}

		// Точка старта же проверки. (переменная ++ < чем предельное значение)
		if (!dryRun) {

			// Прыг сюда с блока инициализации...
			mcJmp.setJmpTarget(compiler.getCurrentProgramSize());
			if (bnLocal) {
				compiler.putMicroCommand(new MCLoadVar(cppVarName.iPos, cppVarName.str.length(), iOffSet));
			} else {
				compiler.putMicroCommand(new MCLoadGlobalVar(cppVarName.iPos, cppVarName.str.length(), iOffSet));
			}
			compiler.putMicroCommand(new MCPushAccum(cppVarName.iPos, cppVarName.str.length()));
		}

		if (!chCountTo.compile(dryRun))
			return false;

		// Сравнение переменной и значения , до которого она должна увеличиться
		if (bnDownTo) {
			// to compares with MCLower, downto with MCGreater; the body runs only while the
			// comparison holds.
			MCGreater mcGreater = new MCGreater(cppToDownTo.iPos, cppToDownTo.str.length());
			// сравнение переменной цикла и текущего значения а акумулятор.
			// по идее, определяется тип..
			if (mcGreater.validateVarTypes(chCountTo.cpp, compiler, typeVar,
					compiler.getAccumulatorVarType()) != VarType.BOOLEAN)
				return false;
			if (!dryRun) {
				compiler.putMicroCommand(mcGreater);
			}
		} else {
			MCLower mcLower = new MCLower(cppToDownTo.iPos, cppToDownTo.str.length());
			// сравнение переменной цикла и текущего значения а акумулятор.
			// по идее, определяется тип..
			if (mcLower.validateVarTypes(chCountTo.cpp, compiler, typeVar,
					compiler.getAccumulatorVarType()) != VarType.BOOLEAN)
				return false;
			if (!dryRun) {
				compiler.putMicroCommand(mcLower);
			}
		}
		// The comparison leaves a boolean, which the exit jump consumes.
		compiler.setAccumulatorVarType(VarType.BOOLEAN);
		MCJmpNotCond mcJmpNotCond = null;
		// Выход из цикла при невыполнении условия
		if (!dryRun) {
			mcJmpNotCond = new MCJmpNotCond(cppToDownTo.iPos, cppToDownTo.str.length());
			// Джамп при не выполнении без возврата значения
			compiler.putMicroCommand(mcJmpNotCond);
		}

		// Список комманд тела

		if (!chBody.compile(dryRun))
			return false;

		// Возврат на инкремент
		if (!dryRun) {
			MCJmp mcJmpLoop = new MCJmp(cpp.iPos, cpp.str.length());
			mcJmpLoop.setJmpTarget(iLoopPos);
			compiler.putMicroCommand(mcJmpLoop);
		}

		// Конец цикла
		if (!dryRun) {
			int iEndPos = compiler.getCurrentProgramSize();
			// The exit jump is patched only here, once the position after the back jump is known.
			mcJmpNotCond.setJmpTarget(iEndPos);

			// Назначаем цели джампов break и continue
			LoopJumpCommandsContainer ljcc = compiler.getLoopJumpCommandsContainer();
			ljcc.setBreakJumpTarget(iEndPos);
			// continue re-enters at the increment so the counter still advances.
			ljcc.setContinueJumpTarget(iLoopPos);
		}

		compiler.decreaseLoopLevel();

		return true;
	}

	public boolean generateData(boolean bnInFunction, VarType typeExpectingReturn) {

		Compiler compiler = this.compiler;
		// The token right after 'for'; it must be a name.
		Token cpp = compiler.getToken();

		cppVarName = cpp;
		switch (cpp.getTokenCategory()) {
		case NAME:
			break;
		default:
			// The error is pinned to the previous token, since the expected name is missing.
			compiler.reportError(TextRes.getStr("FOR_COUNTER_INIT_EXPECTED"), compiler.getPreviousToken(cpp));
			return false;
		}

		// Locals are looked up first, so a local counter shadows a global of the same name.
		VariableDescription vd = compiler.getLocalVarDesc(cpp.str);
		if (vd != null) {
			cvd = vd;
			bnLocal = true;
		} else {
			VariableDescription vdGlobal = compiler.getGlobalVarDesc(cpp.str);
			if (vdGlobal == null) {
				compiler.reportError(TextRes.getStr("FOR_VAR_UNDEFINED_A") + cpp.strSrc + TextRes.getStr("FOR_VAR_UNDEFINED_B"), cpp);
				return false;
			}
			cvd = vdGlobal;
			bnLocal = false;
		}

		// Блок инициализации
		CHOpPseudo chNameCom = new CHOpPseudo(compiler, cpp);
		chNameCom.setErrorMessage(TextRes.getStr("FOR_ASSIGNMENT_EXPECTED"), TextRes.getStr("FOR_TO_DOWNTO_EXPECTED"));

		// The init expression ends at to or downto; that terminator stays unread and is fetched
		// next.
		if (!chNameCom.generateData(new TokenCategory[] { TokenCategory.TO, TokenCategory.DOWNTO }, true))
			return false;
		chInit = chNameCom;

		// to || downto
		cpp = compiler.getToken();
		switch (cpp.getTokenCategory()) {
		case TO:
			bnDownTo = false;
			break;
		case DOWNTO:
			bnDownTo = true;
			break;
		default:
			compiler.reportError(TextRes.getStr("FOR_TO_EXPECTED"), cpp);
			return false;
		}
		cppToDownTo = cpp;

		// Блок до какого значения идёт цикл
		cpp = compiler.getToken();

		TokenCategory ts[] = new TokenCategory[] { TokenCategory.STEP, TokenCategory.LOOP };
		CHOpPseudo chCountToNum = new CHOpPseudo(compiler, cpp);
		chCountToNum.setErrorMessage(TextRes.getStr("FOR_COUNT_TO_VALUE_EXPECTED"), TextRes.getStr("FOR_LOOP_OR_STEP_KEYWORD_EXPECTED"));

		// Ожидаем step || loop
		if (!chCountToNum.generateData(ts, false))
			return false;
		chCountTo = chCountToNum;

		// step || loop
		cpp = compiler.getToken();

		// Присоединить конструкцию шага, если она определена
		if (cpp.getTokenCategory() == TokenCategory.STEP) {
			cpp = compiler.getToken();
			CHOpPseudo chStepNum = new CHOpPseudo(compiler, cpp);
			chStepNum.setErrorMessage(TextRes.getStr("FOR_STEP_VALUE_EXPECTED"), TextRes.getStr("FOR_LOOP_KEYWORD_EXPECTED"));

			// ts is reused: after step only loop may end the expression, and ts[1] already holds
			// LOOP.
			ts[0] = TokenCategory.LOOP;

			if (!chStepNum.generateData(ts, false))
				return false;
			chStep = chStepNum;

			cpp = compiler.getToken();
		}

		// Сейчас cpp - 'loop'
		switch (cpp.getTokenCategory()) {
		case LOOP:
			break;
		default:
			compiler.reportError(TextRes.getStr("LOOP_EXPECTED"), cpp);
			return false;
		}

		// The body is parsed inside a new loop level, closed after end of loop is consumed.
		compiler.createNewLoopLevel();

		// Блок тела цикла
		ts[0] = TokenCategory.END_OF_LOOP;
		ts[1] = TokenCategory.END_OF_LOOP;

		CHBody chBody = new CHBody(compiler, cpp);
		chBody.setEndOfBlockErrorMessage(TextRes.getStr("FOR_LOOP_END_OF_LOOP_EXPECTED"));

		if (!chBody.generateData(bnInFunction, false, true, typeExpectingReturn, ts))
			return false;
		this.chBody = chBody;

		// end of loop
		compiler.getToken();

		// По окончании формирования данных, выходим с текущей области видимости
		compiler.decreaseLoopLevel();

		return true;
	}
}
