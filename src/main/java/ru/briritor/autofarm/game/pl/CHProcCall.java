package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;

import ru.briritor.autofarm.gui.TextRes;

/**
 * Вызов процедуры
 */
class CHProcCall extends ComHelper
{
	/**
	 * One helper per argument in source order. It is set only by a successful generateData, which
	 * must run before compile.
	 */
	private ComHelper[] aCHParams;

	/**
	 * @param _compiler - компилятор, который вызвал компилятор вызова подпрограммы
	 * @param token - токен с именем вызываемой подпрограммы
	 */
	CHProcCall(Compiler _compiler, Token token)
	{
		super(_compiler, token);
	}

	/**
	 * Компилирование вызова подпрограммы
	 */
	@Override
	public boolean compile(boolean dryRun)
	{
		Compiler c = this.compiler;
		
		//Резервирование места на стеке под служебные значения вызова
		if(!dryRun)
		{
			// Two zeroed slots are pushed for the call's service values before any argument, so
			// the arguments lie above them on the stack.
			c.putMicroCommand(new MCLoadInt(cpp.iPos, cpp.str.length(), 0));
			c.putMicroCommand(new MCPushAccum(cpp.iPos, cpp.str.length()));
			c.putMicroCommand(new MCPushAccum(cpp.iPos, cpp.str.length()));
		}
		
		ArrayList<Var.VarType> vtParams = new ArrayList<Var.VarType>(4);
		
		//Компиляция параметров
		for(ComHelper ch : this.aCHParams)
		{
			if(!ch.compile(dryRun))
			{
				return false;
			}
			else
			{
				//Проверка типа параметра и сохранение его значения на стек
				Var.VarType vtAccumType = c.getAccumulatorVarType();
				
				// Every compiled argument must leave a type in the accumulator. A missing type is
				// a compiler bug, not a user error.
				if(vtAccumType == null) throw new IllegalStateException("Тип значения аккумулятора равен null");
				
				// A call with no value cannot be passed as an argument.
				if(vtAccumType == Var.VarType.VOID)
				{
					c.reportError(TextRes.getStr("PROC_VOID"), this.cpp);
					return false;
				}
				
				vtParams.add(vtAccumType);
				
				// Each argument is pushed only after its type passes, so the stack holds them in
				// call order.
				if(!dryRun) c.putMicroCommand(new MCPushAccum(ch.cpp.iPos, ch.cpp.str.length()));
			}
		}
		
		//Попытка получения описания подпрограммы
		Var.VarType[] aVarTypesCallParams = new Var.VarType[vtParams.size()];	//типы переданных параметров
		vtParams.toArray(aVarTypesCallParams);
		
		// Lookup is by name and argument types. A null result ends compilation of this call with
		// failure.
		ComSubprogDesc csd = c.getSubprogramDesc(new ComSubprogCallDesc(cpp.str, aVarTypesCallParams, cpp));
		if(csd == null)
		{
			return false;	//подходящая подпрограмма не найдена
		}
		
		/**
		 * Типы параметров, с которыми реально вызывается подпрограмма. Если обнаружена необходимость
		 * конвертирования, то они заменяются типами параметров подпрограммы
		 */
		Var.VarType[] aVarTypesReallyParams = aVarTypesCallParams;
		
		// On the first mismatch every type is replaced with the subprogram's parameter type, and
		// one conversion command covers the whole list. For example, arguments (INT, FLOAT)
		// against parameters (FLOAT, FLOAT) become (FLOAT, FLOAT). If every type matches, no
		// conversion is emitted.
		int iParamId = 0, iParamsCnt = aVarTypesReallyParams.length;
		while(iParamId < iParamsCnt)	//Проверка совпадения типов переданных параметров с типами параметров подпрограммы
		{
			if(aVarTypesReallyParams[iParamId] == csd.getParamType(iParamId))
			{
				++iParamId;
			}
			else
			{
				//Изначально aVarTypesReallyParams ссылается на aVarTypesCallParams
				for(int i = 0; i < iParamsCnt; i++)
				{
					aVarTypesReallyParams[i] = csd.getParamType(i);
				}
				
				if(!dryRun)
				{
					c.putMicroCommand(new MCConvertVars(cpp.iPos, cpp.str.length(), aVarTypesReallyParams));
				}
				break;
			}
		}
		
		//Генерация кода обращения к подпрограмме
		switch(csd.getDescType())
		{
			case LOCAL:
				
				//Код вызова подпрограммы
				if(!dryRun)
				{
					// The call carries the argument count. The target address is filled in later,
					// because subprograms are compiled after the main block.
					MCCall mccmd = new MCCall(cpp.iPos, cpp.str.length(), vtParams.size());
					c.putMicroCommand(mccmd);
					//Для последующей подстановки адреса, по которому расположена подпрограмма
					((ComSubprogLocalDesc)csd).addCallCommand(mccmd);
				}
				
				//тип подпрограммы
				c.setAccumulatorVarType(csd.vtReturn);
				return true;
				
				
			// Built-in subprograms are reached through their caller object, so no address is
			// patched.
			case NATIVE:
				
				ComSubprogNativeDesc csnd = (ComSubprogNativeDesc)csd;
				
				
				//Код вызова встроенной подпрограммы
				if(!dryRun)
				{
					c.putMicroCommand(new MCCallNative(cpp.iPos, cpp.str.length(), csnd.getNatCmdCaller()));
				}
				
				//Тип подпрограммы
				c.setAccumulatorVarType(csnd.vtReturn);
				return true;	
				
				
			default:
				// Only LOCAL and NATIVE descriptors are handled.
				throw new IllegalStateException("Should not be here! Неизвестный тип подпрограммы!");
		}
	}

	/**
	 * Precondition: the next token is "(". Otherwise this throws instead of reporting a syntax
	 * error.
	 */
	public boolean generateData()
	{
		Compiler c = this.compiler;
		
		//(
		if(c.getToken().getTokenCategory() != TokenCategory.LEFT_PARENTHESIS)
		{
			throw new IllegalStateException("При создании данных для компиляции вызова подпрограммы не была найдена открывающая круглая скобка");
		}
		
		//Рекурсивное создание компилятора выражения
		ArrayList<ComHelper> al = new ArrayList<ComHelper>(4);
		
		/**
		 * Значение, которое обозначает первый ли параметр мы парсим
		 */
		boolean bnOnIPosEqualsToCprevend = true;

		//)
		Token t = c.peekToken();
		// An empty argument list consumes ")" and leaves no parameter helpers.
		if(t.getTokenCategory() == TokenCategory.RIGHT_PARENTHESIS)
		{
			//...просто удаляем и всё
			c.getToken();
		}
		else
		{
			//Парсинг параметров вызова
			for(; t.getTokenCategory() != TokenCategory.RIGHT_PARENTHESIS; t = c.getToken())
			{
				// This consumes the first token of the argument expression. The loop's update step
				// reads the next token and stops on ")".
				t = c.getToken();	
				CHOpPseudo co = new CHOpPseudo(c, t);

				if(bnOnIPosEqualsToCprevend)
				{
					co.setErrorMessage(TextRes.getStr("PROC_CALL_PARAMETERS_EXPECTED"), TextRes.getStr("PROC_CALL_END_OF_PARAMETERS_EXPECTED"));
					bnOnIPosEqualsToCprevend = false;
				}
				else
				{
					co.setErrorMessage(TextRes.getStr("PROC_CALL_PARAMETERS_EXPECTED"), TextRes.getStr("PROC_CALL_END_OF_PARAMETERS_EXPECTED"));
				}
				
				if(!co.generateData(new TokenCategory[]{TokenCategory.COMMA, TokenCategory.RIGHT_PARENTHESIS}, false))
				{
					return false;
				}
				else
				{
					al.add(co);
				}
			}
		}
		
		// Parameters are stored only when every argument parsed.
		ComHelper[] aCHParams = new ComHelper[al.size()];
		al.toArray(aCHParams);
		
		this.aCHParams = aCHParams;
		return true;
	}
}
