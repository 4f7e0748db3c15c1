package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

/**
 * Return statement. It checks the value type, releases locals and emits a return command.
 */
class CHReturn extends ComHelper
{
	private ComHelper chValue;
	/**
	 * Never null; the constructor rejects null.
	 */
	private final Var.VarType vtypeReturnExpected;
	private int iVarsToReleaseCnt;

	/**
	 * @param _compiler - компилятор, который вызвал компилятор оператора возвращения
	 * @param t - токен с ключевым словом "возврат"
	 * @param vtypeExpected - искомый тип возвращаемого значения
	 */
	CHReturn(Compiler _compiler, Token t, Var.VarType vtypeExpected)
	{
		super(_compiler, t);
		
		if(vtypeExpected == null) throw new IllegalAccessError("Был передан null в качестве типа данных возвращаемых подпрограммой");
		vtypeReturnExpected = vtypeExpected;
	}
	
	@Override
	public boolean compile(boolean dryRun)
	{
		Compiler c = this.compiler;
		
		// A void subprogram compiles no value, and the accumulator is left as it is.
		if(vtypeReturnExpected != Var.VarType.VOID)
		{
			//Попытка получения значения, которое возвращается
			if(chValue == null)
			{
				throw new IllegalStateException("Компилятор получения значения равен null");
			}
			else if(!chValue.compile(dryRun))
			{
				return false;
			}
			else if(vtypeReturnExpected != c.getAccumulatorVarType())
			{
				Var.VarType typeAccum = c.getAccumulatorVarType();
				
				//Генерируем человеческое сообщение
				StringBuffer sb = new StringBuffer();
				sb.append(TextRes.getStr("RETURN_TYPE_EXPECTED_A"));
				sb.append(TextRes.getStr(typeAccum.toString()));
				sb.append(TextRes.getStr("RETURN_TYPE_EXPECTED_B"));
				sb.append(TextRes.getStr(vtypeReturnExpected.toString()));
				sb.append(TextRes.getStr("RETURN_TYPE_EXPECTED_C"));
				c.reportError(sb.toString(), this.cpp);
				return false;
			}
		}
		
		if(!dryRun)
		{
			// Locals are released before the return command. The count was summed in generateData.
			if(iVarsToReleaseCnt > 0)
			{
				c.putMicroCommand(new MCReleaseVars(cpp.iPos, cpp.str.length(), iVarsToReleaseCnt));
			}
			
			c.putMicroCommand(new MCRet(cpp.iPos, cpp.str.length()));
		}
		
		return true;
	}

	/**
	 * The count is added with +=, so this must run only once per statement.
	 */
	public boolean generateData()
	{
		Compiler c = this.compiler;
		
		//Всегда попытаемся узнать сколько переменных можно освободить (на всех уровнях подпрограммы)
		for(int iScopeLevel = c.getCurScopeLevelIndex(); iScopeLevel > 0; iScopeLevel--)
			this.iVarsToReleaseCnt += c.getIndexedScopeLevelVarsCnt(iScopeLevel);
		
		//Рекурсивное создание компилятора выражения
		if(vtypeReturnExpected == Var.VarType.VOID)
		{
			/**
			 * Подпрограмма ничего не возвращает, значение не требуется
			 */
			
			return true;
		}
		else
		{
			Token tFirst = c.getToken();
			CHOpPseudo chOpPs = new CHOpPseudo(c, tFirst);
			chOpPs.setErrorMessage(TextRes.getStr("RETURN_VALUE_EXPECTED"), TextRes.getStr("RETURN_END_OF_EQUATION_EXPECTED"));
			
			// The value expression ends at ";".
			if(!chOpPs.generateData(new TokenCategory[]{TokenCategory.SEMICOLON}, false))
			{
				return false;
			}
			
			this.chValue = chOpPs;
			
			return true;
		}
	}
}
