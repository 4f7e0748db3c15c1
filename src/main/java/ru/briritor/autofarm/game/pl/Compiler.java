package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;

public class Compiler {
	private String strProgram;
	
	private List<Token> programTokensList = new ArrayList<Token>(128); //список токенов из исходного текста программы
	private int iTokensReadPosition; //номер следующего токена для getToken()
	private List<MicroCommand> programCommandsList = new ArrayList<MicroCommand>(128); //список готовых микрокоманд, возвращаемый из compile()
	private ComSubprogContainer subprogramsContainer; //содержит все подпрограммы, попавшиеся при анализе
	private int[] aiScope; //размеры массива будет увеличиваться при необходимости
	private int iScopeCurLvl; //нулевой уровень - глобальный
	private List<VariableDescription> globalVarsList; //для упорядоченности
	private Map<String, VariableDescription> globalVarsMap; //для быстрого поиска имени
	private List<VariableDescription> localVarsList = new ArrayList<VariableDescription>(32);
	private Map<String, VariableDescription> localVarsMap = new HashMap<String, VariableDescription>(48);
	
	private Var.VarType accumulatorVarType; //тип значения, которое будет находиться в аккумуляторе во время исполнения
	
	private List<LoopJumpCommandsContainer> loopJumpCommandsContainers; //по одному контейнеру на каждый вложенный цикл
	
	private boolean programHasErrors; //если true, то при компиляции были обнаружены ошибки
	private ErrorReporter errorReporter; //передаётся в конструкторе
	
	public Compiler( ErrorReporter errorReporter ) {
		this.globalVarsList = new ArrayList<VariableDescription>( 16 );
		this.globalVarsMap = new HashMap<String, VariableDescription>( 24 );
		this.loopJumpCommandsContainers = new ArrayList<LoopJumpCommandsContainer>( 8 );
		this.subprogramsContainer = new ComSubprogContainer( this );
		this.aiScope = new int[16];
		this.programHasErrors = false;
		this.errorReporter = errorReporter;
	}
	
	synchronized public void setProgram( final String str ) {
		this.strProgram = str;
	}
	
	private void resetCompilerData() {
		this.programTokensList.clear();
		this.iTokensReadPosition = 0;
		this.programCommandsList.clear();
		this.subprogramsContainer.resetToNativeSubprogramsOnly();
		// The array is zeroed but keeps any grown size from an earlier run.
		for( int i = 0, iLen = this.aiScope.length; i < iLen; i++ )
			this.aiScope[i] = 0;
		this.iScopeCurLvl = 0;
		this.globalVarsList.clear();
		this.localVarsList.clear();
		this.globalVarsMap.clear();
		this.localVarsMap.clear();
		this.accumulatorVarType = null;
		this.loopJumpCommandsContainers.clear();
		this.programHasErrors = false;
	}
	
	synchronized public MicroCommand[] compile() {
		// A missing program is marked as an error. A classification failure below returns null
		// without setting the flag.
		if( strProgram == null ) {
			programHasErrors = true;
			return null;
		}
		resetCompilerData();
		
		Tokenizer.tokenize( strProgram, this.programTokensList );
		
		for( final Token token : this.programTokensList ) {
			if( !TokenClassifier.classifyToken( token, errorReporter ) )
				return null;
		}
		
		addNullTokenToTokensList();
		
		final CHRoot root = new CHRoot( this, this.programTokensList.get( 0 ) );
		// generateData() runs first, so the flag passed to compile() already includes errors it
		// reported. Addresses are filled in only when both steps succeed.
		if( root.generateData() && root.compile( programHasErrors ) ) {
			//расстановка адресов вызываемых локальных подпрограмм
			this.subprogramsContainer.updateAddresses();
			
			MicroCommand[] mcs = new MicroCommand[this.programCommandsList.size()];
			this.programCommandsList.toArray( mcs );
			return mcs;
		}
		
		return null;
	}

	synchronized public boolean verify() {
		// This follows the same steps as compile() but produces no commands array and leaves
		// subprogram addresses unfilled.
		if( this.strProgram == null ) {
			return false;
		}
		resetCompilerData();
		
		Tokenizer.tokenize( strProgram, this.programTokensList );
		
		for( final Token token : this.programTokensList ) {
			if( !TokenClassifier.classifyToken( token, errorReporter ) )
				return false;
		}
		
		addNullTokenToTokensList();
		
		final CHRoot root = new CHRoot( this, this.programTokensList.get( 0 ) );
		return root.generateData() && root.compile( programHasErrors );
	}
	
	/**
	 * A NULL-category token is appended so that reading past the end always yields it. It takes
	 * the last token's source text and position, and the index after it. With no tokens it becomes
	 * the only entry, so get(0) in compile() and verify() never fails on an empty program.
	 */
	private void addNullTokenToTokensList() {
		//в конец списка добавляется нулевой токен; если токенов не было, он будет единственным
		if( !this.programTokensList.isEmpty() ) {
			final Token token = this.programTokensList.get( this.programTokensList.size()-1 );
			final Token tokenNull = new Token( token.strSrc, token.iPos, token.iIndex+1 );
			tokenNull.setTokenType( new TokenType( TokenCategory.NULL ) );
			this.programTokensList.add( tokenNull );
		}
		else {
			final Token tokenNull = new Token( "", 0, 0 );
			tokenNull.setTokenType( new TokenType( TokenCategory.NULL ) );
			this.programTokensList.add( tokenNull );
		}
	}
	
	/**
	 * Увеличивает текущий уровень вложенности на 1 и обнуляет количество его переменных.
	 */
	void increaseScopeLevel() {
		this.iScopeCurLvl++;
		if( this.iScopeCurLvl >= this.aiScope.length ) {
			// Capacity doubles once the level reaches the array length. For example, entering
			// level 16 grows the array from 16 to 32. Lower levels keep their counts.
			this.aiScope = Arrays.copyOf( this.aiScope, this.aiScope.length*2 );
		}
		this.aiScope[this.iScopeCurLvl] = 0;
	}
	
	//удаляет все локальные переменные сопряжённые с этим уровнем
	/**
	 * Выполняет удаление локальных переменных текущего {@link #getCurScopeLevelIndex()
	 * уровня вложенности} и уменьшает уровень вложенности на 1.
	 */
	void decreaseScopeLevel() {
		assert this.iScopeCurLvl > 0;
		final List<VariableDescription> list = this.localVarsList;
		final Map<String, VariableDescription> map = this.localVarsMap;
		
		for( int i = 0, iLen = this.aiScope[this.iScopeCurLvl]; i < iLen; i++ ) {
			map.remove( list.remove( list.size()-1 ).sName );
		}
		
		this.iScopeCurLvl--;
	}
	
	/**
	 * Возвращает количество объявленных {@link #putLocalVar локальных переменных}
	 * для текущего {@link #getCurScopeLevelIndex()} уровня вложенности.
	 * 
	 * @return количество локальных переменных текущего уровня вложенности.
	 */
	int getCurScopeLevelVarsCnt() {
		return this.aiScope[this.iScopeCurLvl];
	}
	
	int getIndexedScopeLevelVarsCnt( int i ) {
		assert i >= 0 && i <= this.iScopeCurLvl;
		return this.aiScope[i];
	}
	
	/**
	 * Возвращает номер текущего <em>уровня вложенности (видимости)</em> локальных переменных.
	 * При добавлении новой локальной переменной ({@link #putLocalVar}) к ней относится именно номер этого уровня.
	 * 
	 * @return номер уровня вложенности.
	 */
	int getCurScopeLevelIndex() {
		return this.iScopeCurLvl;
	}
	
	/**
	 * Сохраняет информацию о новой локальной переменной. Если такая переменная уже есть в локальной области видимости,
	 * то при поиске по имени ранее сохранённая информация будет заменена новой.
	 * 
	 * @param vd информация об переменной.
	 */
	void putLocalVar( final VariableDescription vd ) {
		this.localVarsList.add( vd );
		this.localVarsMap.put( vd.sName, vd );
		// This count is what decreaseScopeLevel later removes for this level.
		this.aiScope[this.iScopeCurLvl]++;
	}
	
	/**
	 * Сохраняет информацию о новой глобальной переменной. Если такая переменная уже есть в глобальной области видимости,
	 * то при поиске по имени ранее сохранённая информация будет заменена новой.
	 * 
	 * @param vd информация об переменной.
	 */
	void putGlobalVar( final VariableDescription vd ) {
		this.globalVarsList.add( vd );
		this.globalVarsMap.put( vd.sName, vd );
	}
	
	/**
	 * Возвращает следующий токен, не увеличивая текущую позицию чтения.
	 * @return токен или последний (нулевой) токен, если токенов больше нет.
	 */
	Token peekToken() {
		return getTokenByIndex( iTokensReadPosition );
	}
	
	/**
	 * Возвращает следующий токен и увеличивает текущую позицию чтения.
	 * @return токен или последний (нулевой) токен, если токенов больше нет.
	 */
	Token getToken() {
		// The read position may grow past the list size. Later calls keep returning the NULL token
		// instead of throwing.
		return getTokenByIndex( iTokensReadPosition++ );
	}
	
	/**
	 * A null argument yields the last token, which is the NULL token.
	 */
	Token getPreviousToken( final Token token ) {
		if( token == null )
			return programTokensList.get( programTokensList.size()-1 );
		else
			return getTokenByIndex( token.iIndex-1 );
	}
	
	/**
	 * Any index out of range, including negative ones, returns the last token, which is the
	 * appended NULL token. For example, getPreviousToken of the token at index 0 asks for -1 and
	 * receives that NULL token.
	 */
	Token getTokenByIndex( int tokenIdx ) {
		if( tokenIdx >= 0 && tokenIdx < this.programTokensList.size() )
			return this.programTokensList.get( tokenIdx );
		return this.programTokensList.get( this.programTokensList.size()-1 );
	}
	
	//returns current top free index of microcommands list
	int getCurrentProgramSize() {
		return this.programCommandsList.size();
	}
	
	void putMicroCommand( final MicroCommand mc ) {
		// Null commands are rejected so that the returned array never holds null entries.
		if( mc == null )
			throw new IllegalArgumentException( "Команда не может быть равна null");
		
		this.programCommandsList.add( mc );
	}

	/**
	 * Устанавливает тип значения, которое будет находиться в аккумуляторе во время исполнения
	 * генерируемого кода.
	 */
	void setAccumulatorVarType( final Var.VarType vt ) {
		assert vt != null;
		this.accumulatorVarType = vt;
	}
	
	/**
	 * Возвращает тип значения, которое будет находиться в аккумуляторе во время исполнения
	 * генерируемого кода.
	 */
	Var.VarType getAccumulatorVarType() {
		return this.accumulatorVarType;
	}
	
	/**
	 * Возвращает количество объявленных на данный момент локальных переменных.
	 * 
	 * @return номер первой свободной локальной переменной.
	 */
	int getLocalVarTopIndex() {
		return this.localVarsList.size();
	}
	
	int getGlobalVarTopIndex() {
		return this.globalVarsList.size();
	}

	VariableDescription getLocalVarDesc( final String sName ) {
		return this.localVarsMap.get( sName );
	}
	
	VariableDescription getGlobalVarDesc( final String sName ) {
		return this.globalVarsMap.get( sName );
	}
	
	ComSubprogDesc getSubprogramDesc( final ComSubprogCallDesc data ) {
		return this.subprogramsContainer.getSubprogDesc( data );
	}
	
	boolean addLocalSubprogramDescObject( final ComSubprogLocalDesc desc ) {
		return this.subprogramsContainer.addLocalSubprogDescObj( desc );
	}
	
	synchronized public void addNativeSubprogramDescObject( final ComSubprogNativeDesc desc ) {
		this.subprogramsContainer.addNativeSubprogDescObject( desc );
	}
	
	//создаёт контейнер переходов нового цикла, запоминая текущий уровень вложенности
	void createNewLoopLevel() {
		// Containers form a stack; the top one belongs to the innermost loop and stores the scope
		// level at its start.
		this.loopJumpCommandsContainers.add( new LoopJumpCommandsContainer( this.iScopeCurLvl ) );
	}
	
	void decreaseLoopLevel() {
		assert !this.loopJumpCommandsContainers.isEmpty();
		this.loopJumpCommandsContainers.remove( this.loopJumpCommandsContainers.size()-1 );
	}
	
	LoopJumpCommandsContainer getLoopJumpCommandsContainer() {
		assert !this.loopJumpCommandsContainers.isEmpty();
		return this.loopJumpCommandsContainers.get( this.loopJumpCommandsContainers.size()-1 );
	}
	
	void reportError( final String sMsg, final Token token ) {
		// The flag is set even when no reporter is attached. A null token is reported at position
		// 0 with length 0.
		programHasErrors = true;
		if( this.errorReporter != null ) {
			if( token != null )
				this.errorReporter.reportError( new ErrorMessage( sMsg, token.iPos, token.str.length() ) );
			else
				this.errorReporter.reportError( new ErrorMessage( sMsg, 0, 0 ) );
		}
	}
	
	void putBuiltinSubprograms( final AutoCompletioner ac ) {
		assert ac != null;
		
		this.subprogramsContainer.putAutocompletionInformation( ac );
	}
	
	synchronized public void putDescriptions( final JTextArea jta, final int iLangCode ) {
		if( jta == null )
			throw new NullPointerException( "jta == null" );
		this.subprogramsContainer.putDescriptions( jta, iLangCode );
	}
}
