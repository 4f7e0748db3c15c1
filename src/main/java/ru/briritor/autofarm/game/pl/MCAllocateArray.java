/*
 * Micro-command that allocates a multi-dimensional array in the runtime's data area. This area
 * lies below DP and must not reach SP. The dimension sizes are popped from the stack and held in
 * the free slots at and below DP. They are then moved into a block that holds the dimension count,
 * the sizes in pop order and one fresh element per cell. The block's start index is written into
 * the table variable on top of the stack, and DP is lowered past the block.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

class MCAllocateArray extends MicroCommand {
	private static final long serialVersionUID = -8002096722889205498L;
	
	private final int iDimsCnt;
	private final Var.VarType vtArrayType;

	MCAllocateArray( final int iCodePos, final int iCodeLength, final Var.VarType vt, final int iDimsCnt ) {
		super( iCodePos, iCodeLength );
		// A non-positive count or a null type is refused here, so exec can rely on at least one
		// dimension.
		if( iDimsCnt <= 0 )
			throw new IllegalArgumentException( "Количество измерений массива не может быть меньше или равно нулю: "+Integer.toString( iDimsCnt ) );
		if( vt == null )
			throw new IllegalArgumentException( "Был передан null в качестве типа создаваемого массива" );
		this.iDimsCnt = iDimsCnt;
		this.vtArrayType = vt;
	}
	
	@Override
	public void exec( final Runtime runtime ) {
		final int iDimsCnt = this.iDimsCnt;
		assert iDimsCnt > 0;
		int len;
		int dp = runtime.getDP();
		
		len = 1;
		
		for( int i = 0; i < iDimsCnt; i++ ) {
			final Var currentVar = runtime.pop();
			assert currentVar.getType() == Var.VarType.INT;
			assert currentVar.getInt() > 0;
			// len is the product of all sizes: sizes 2 and 3 give 6 cells.
			len *= currentVar.getInt();
			assert runtime.getStackValue( dp ) == null;
			runtime.setStackValue( dp--, currentVar );
		}
		
		// Worked example with DP 100 and sizes 2 and 3: iAlloc = 100-6-2-1 = 91, so slot 91 holds
		// the count 2, slots 92-93 hold the sizes and slots 94-99 hold the six elements. If that
		// start falls below SP, an out-of-memory error is reported instead.
		int iAlloc = runtime.getDP()-len-iDimsCnt-(1/*vartable*/);
		if( iAlloc < runtime.getSP() ) {
			runtime.reportError( new ErrorMessage( TextRes.getStr( "RUNTIME_OUT_OF_MEMORY" ), getCodePos(), getCodeLength() ) );
			return;
		}
		
		final Var var = runtime.getStackValue( runtime.getSP()-1 );
		assert var != null;
		assert var.getType() == Var.VarType.TABLE;
		// The table variable keeps the block's start index, 91 in the example above.
		var.setInt( iAlloc );
		
		Var tmpVar = VarInt.getInstance();
		tmpVar.setInt( iDimsCnt );
		runtime.setStackValue( iAlloc++, tmpVar );
		
		dp = runtime.getDP();
		for( int i= 0; i < iDimsCnt; i++ ) {
			tmpVar = runtime.getStackValue( dp );
			// Each held slot is cleared as it is read, because later element writes assert that
			// their slot is null.
			runtime.setStackValue( dp--, null ); //cleaning
			runtime.setStackValue( iAlloc++, tmpVar );
		}
		
		for( int i = 0; i < len; i++ ) {
			assert runtime.getStackValue( iAlloc ) == null;
			switch( this.vtArrayType ) {
			case INT :
				runtime.setStackValue( iAlloc++, VarInt.getInstance() );
				break;
			case FLOAT :
				runtime.setStackValue( iAlloc++, VarFloat.getInstance() );
				break;
			case BOOLEAN :
				runtime.setStackValue( iAlloc++, VarBoolean.getInstance() );
				break;
			case STRING :
				runtime.setStackValue( iAlloc++, VarString.getInstance() );
				break;
			case VOID :
				runtime.setStackValue( iAlloc++, VarVoid.getInstance() );
				break;
			default :
				throw new IllegalStateException( "Запрос создания массива неизвестного типа" );
			}
		}

		// With the numbers above, DP becomes 100-(6+2+2) = 90.
		runtime.setDP( runtime.getDP()-(len+iDimsCnt+(2/*vartable*/)) );
	}
	
	@Override
	public String toString() {
		return super.toString()+": AllocateArray: DimsCnt: "+Integer.toString( this.iDimsCnt )+"; VarType: "+this.vtArrayType.toString();
	}
}
