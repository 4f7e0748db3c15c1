package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;

import ru.briritor.autofarm.gui.TextRes;

class CHSubprogram extends ComHelper
{
	/**
	 * Тип, возвращаемый подпрограммой
	 */
	private Var.VarType vtReturn;
	
	/**
	 * Вспомогательный класс, реализующий компилирование тела подпрограммы
	 */
	private ComHelper chBody;
	
	/**
	 * Сохранённое описание подпрограммы
	 */
	private ComSubprogLocalDesc csld;

	/**
	 * @param _compiler - компилятор, который вызвал компилятор подпрограммы
	 * @param t - токен с ключевым словом "подпрограмма"
	 */
	CHSubprogram(Compiler _compiler, Token t)
	{
		super(_compiler, t);
	}
	
	/**
	 * Precondition: generateData succeeded, so csld and chBody are set.
	 */
	@Override
	public boolean compile(boolean dryRun)
	{
		Compiler c = this.compiler;
		
		//Выставление адреса начала подпрограммы
		this.csld.setAddress(c.getCurrentProgramSize());
		
		//Компилирование тела подпрограммы
		if(!chBody.compile(dryRun))
		{
			return false;
		}
		
		// Only void subprograms get a trailing return here.
		if(vtReturn == Var.VarType.VOID)
		{
			//Подпрограмма без возвращаемого значения завершается возвратом в конце тела
			if(!dryRun)
			{
				c.putMicroCommand(new MCRet(0, 0));
			}
		}
		
		return true;
	}
	
	/**
	 * Syntax: optional type, name, "(" with zero or more "type name" pairs separated by commas,
	 * ")", body, then the end-of-subprogram token.
	 */
	public boolean generateData()
	{
		Compiler c = this.compiler;
		
		//Попытка считывания имени типа
		Token t = c.getToken();
		Var.VarType vt;
		boolean bnReaded = true;
		
		switch(t.getTokenCategory())
		{
			case INT:
				vt = Var.VarType.INT;
				break;
				
			case FLOAT:
				vt = Var.VarType.FLOAT;
				break;
				
			case BOOLEAN:
				vt = Var.VarType.BOOLEAN;
				break;

			case STRING:
				vt = Var.VarType.STRING;
				break;

			// With no type the subprogram is void. bnReaded is false so the name token already
			// read is not skipped.
			case NAME:
				/**
				 * Тип не указан - подпрограмма ничего не возвращает,
				 * а считанный токен уже является именем подпрограммы
				 */
				vt = Var.VarType.VOID;
				bnReaded = false;
				break;
				
			case VOID:
				vt = Var.VarType.VOID;
				break;
			
			default:
				//Получение типа подпрограммы
				c.reportError(TextRes.getStr("PROC_TYPE_EXPECTED"), c.getPreviousToken(t));
				return false;				
		}
		
		if(bnReaded) t = c.getToken();
		

		//Имя
		String strProcName;
		if(t.getTokenCategory() != TokenCategory.NAME)
		{
			c.reportError(TextRes.getStr("PROC_NAME_EXPECTED"), c.getPreviousToken(t));
			return false;
		}
		else
		{
			strProcName = t.strSrc;
		}
		
		
		//Скобка
		t = c.getToken();
		if(t.getTokenCategory() != TokenCategory.LEFT_PARENTHESIS)
		{
			c.reportError(TextRes.getStr("PROC_PARENTHESIS_PARAMETERS_EXPECTED"), c.getPreviousToken(t));
			return false;
		}
		
		//Параметры подпрограммы
		ArrayList<Var.VarType> vtParams = new ArrayList<Var.VarType>(4);
		
		//Повышение уровня видимости переменных
		c.increaseScopeLevel();
		
		//Генерация списка параметров
		
		t = c.peekToken();
		if(t.getTokenCategory() == TokenCategory.RIGHT_PARENTHESIS)
		{
			//Просто удаление ")" и всё
			c.getToken();
		}
		else
		{
			while(t.getTokenCategory() != TokenCategory.RIGHT_PARENTHESIS)
			{
				//Тип параметра
				Var.VarType vtParam;
				// After a comma the next token must be a type, so a trailing comma before ")" is
				// reported as a missing type.
				t = c.getToken();
				switch(t.getTokenCategory())
				{
					case INT:
						vtParam = Var.VarType.INT;
						break;
						
					case FLOAT:
						vtParam = Var.VarType.FLOAT;
						break;

					case BOOLEAN:
						vtParam = Var.VarType.BOOLEAN;
						break;

					case STRING:
						vtParam = Var.VarType.STRING;
						break;
						
					// Parameters cannot be void.
					case VOID:
						c.reportError(TextRes.getStr("PROC_VOID"), t);
						return false;
						
					default:
						//Получение типа параметра
						c.reportError(TextRes.getStr("PROC_TYPE_EXPECTED"), c.getPreviousToken(t));
						return false;		
				}
				
				//Имя параметра
				t = c.getToken();
				if(t.getTokenCategory() != TokenCategory.NAME)
				{
					c.reportError(TextRes.getStr("PROC_PARAMETERS_EXPECTED"), c.getPreviousToken(t));
					return false;
				}
				else
				{
					// The index comes from the current top of the local variables.
					c.putLocalVar(new VariableDescription(t.str, vtParam, c.getLocalVarTopIndex()));
				}
					
				//Запятая или )
				vtParams.add(vtParam);
				t = c.getToken();
				if(t.getTokenCategory() == TokenCategory.RIGHT_PARENTHESIS)
				{
					// The loop ends here. The while condition is only reached after a comma.
					break;
				}
				else if(t.getTokenCategory() != TokenCategory.COMMA)
				{
					c.reportError(TextRes.getStr("PROC_COMMA_EXPECTED"), t);
					return false;
				}
			}
		}
		
		//Преобразование ArrayList параметров подпрограммы в массив
		Var.VarType[] aVarTypesParams;
		aVarTypesParams = new Var.VarType[vtParams.size()];
		vtParams.toArray(aVarTypesParams);	
		
		//Тип возвращаемого значения
		this.vtReturn = vt;
		
		//Регистрация описания подпрограммы
		ComSubprogLocalDesc csld = new ComSubprogLocalDesc(strProcName, vt, aVarTypesParams, t);
		this.csld = csld;
		
		if(!c.addLocalSubprogramDescObject(csld))
		{
			return false;
		}
		
		/**
		 * Генерация тела подпрограммы
		 */
		
		CHBody chBody = new CHBody(c, t);
		chBody.setEndOfBlockErrorMessage(TextRes.getStr("BODY_END_OF_SUBROUTINE_EXPECTED"));
		
		// The body ends at the end-of-subprogram token, and vt is passed to it as the expected
		// return type.
		boolean bnSuccess = chBody.generateData(true, true, false, vt, new TokenCategory[]{TokenCategory.END_OF_SUBPROGRAM});
		if(!bnSuccess)
		{
			return false;
		}
		else
		{
			this.chBody = chBody;
		}
		
		//Пропуск конца подпрограммы и понижение уровня видимости переменных
		c.getToken();
		c.decreaseScopeLevel();
		
		return true;
	}
}
