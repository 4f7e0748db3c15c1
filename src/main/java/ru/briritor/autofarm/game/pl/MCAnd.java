/*
 * Micro-command for the & operator. It pops one operand, combines it with the accumulator and
 * leaves the result in the accumulator. Two INTs are combined bit by bit and two BOOLEANs
 * logically. Any other pairing, including INT with BOOLEAN, reports a runtime error and leaves the
 * accumulator unchanged.
 */
package ru.briritor.autofarm.game.pl;

class MCAnd extends MCMathBinaryBitwise {
	private static final long serialVersionUID = 1015272097082449899L;

	MCAnd( final int iCodePos, final int iCodeLength ) {
		super( iCodePos, iCodeLength );
	}
	
	@Override
	public void exec( final Runtime runtime ) {
		final VarAccum acc = runtime.getVarAccum();
		final Var var = runtime.pop();
		final Var.VarType vt = var.getType();
		final Var.VarType acct = acc.getType();
		
		switch( acct ) {
		case INT :
			if( vt == Var.VarType.INT ) {
				acc.setInt( acc.getInt() & var.getInt() );
				var.release();
				return;
			}
			break;
		case BOOLEAN :
			if( vt == Var.VarType.BOOLEAN ) {
				// Both operands are already evaluated here, so nothing short-circuits.
				acc.setBoolean( acc.getBoolean() & var.getBoolean() );
				var.release();
				return;
			}
			break;
		}
		
		runtime.reportError( new ErrorMessage( "Побитовое И не определено для типов данных: "+acc.getType()+" и "+vt+".", getCodePos(), getCodeLength() ) );
		var.release();
	}
	
	@Override
	public String toString() {
		return super.toString()+": Bitwise And";
	}
}
