/*
 * Micro-command for addition, checked by type when compiling and executed when running. At run
 * time the popped value is the left operand and the accumulator the right one, and the result
 * replaces the accumulator. Two INTs give an INT, any INT/FLOAT mix gives a FLOAT, and a STRING on
 * the left joins the text of any INT, FLOAT, BOOLEAN or STRING accumulator. Any other pairing
 * reports an error and leaves the accumulator unchanged.
 */
package ru.briritor.autofarm.game.pl;

import ru.briritor.autofarm.gui.TextRes;

class MCAdd extends MCMathBaseBinary {
	private static final long serialVersionUID = 6356577285725931781L;
	
	MCAdd( final int iCodePos, final int iCodeLength ) {
		super( iCodePos, iCodeLength );
	}
	
	@Override
	public void exec( final Runtime runtime ) {
		final Var var = runtime.pop();
		final VarAccum accum = runtime.getVarAccum();
		final Var.VarType t = var.getType();
		final Var.VarType acct = accum.getType();
		
		switch( t ) {
		case INT :
			if( acct == Var.VarType.INT ) {
				accum.setInt( accum.getInt()+var.getInt() );
				var.release();
				return;
			}
			else if( acct == Var.VarType.FLOAT ) {
				accum.setFloat( accum.getFloat()+var.getFloat() );
				var.release();
				return;
			}
			break;
		case FLOAT :
			if( acct == Var.VarType.FLOAT || acct == Var.VarType.INT ) {
				accum.setFloat( accum.getFloat()+var.getFloat() );
				var.release();
				return;
			}
			break;
		case STRING :
			if( acct == Var.VarType.INT || acct == Var.VarType.FLOAT ||
				acct == Var.VarType.BOOLEAN || acct == Var.VarType.STRING ) {
				final int iTotalLength = var.getString().length()+accum.getString().length();
				final String s2 = accum.getString();
				//результат обрезается до 256 символов
				if( iTotalLength >= 256 ) {
					// Worked example: a 3-character left string and a 300-character accumulator
					// total 303, so iFitLength is 253 and the result is the 3 characters plus the
					// first 253 of the accumulator, 256 in all. A left string of 256 or more
					// characters gives iFitLength <= 0 and is kept whole.
					final int iFitLength = 256-var.getString().length();
					if( iFitLength > 0 )
						accum.setString( var.getString()+s2.substring(
							0, iFitLength > s2.length() ? s2.length() : iFitLength
						));
					else
						accum.setString( var.getString() );
				}
				else
					accum.setString( var.getString()+accum.getString() );
				var.release();
				return;
			}
		}
		
		// Reached only when no case returned; the popped value is still released below.
		runtime.reportError( new ErrorMessage( "Сложение не определено для типов данных: "+t+" и "+accum.getType()+".", getCodePos(), getCodeLength() ) );
		var.release();
	}
	
	@Override
	public String toString() {
		return super.toString()+": Add";
	}

	@Override
	public Var.VarType validateVarTypes( Token token, Compiler comp, Var.VarType leftType, Var.VarType rightType ) {
		if( leftType == Var.VarType.INT && rightType == Var.VarType.INT )
			return Var.VarType.INT;
		else if( (leftType == Var.VarType.INT && rightType == Var.VarType.FLOAT) || (leftType == Var.VarType.FLOAT && rightType == Var.VarType.INT) ||
				 (leftType == Var.VarType.FLOAT && rightType == Var.VarType.FLOAT) ) {
			return Var.VarType.FLOAT;
		} else if( leftType == Var.VarType.STRING ) {
			return Var.VarType.STRING;
		} else {
			comp.reportError( TextRes.getStr( "CANNOT_ADD_A" ) + TextRes.getStr( leftType.toString() ) + TextRes.getStr( "CANNOT_ADD_B" ) +
					TextRes.getStr( rightType.toString() ) + TextRes.getStr( "CANNOT_ADD_C" ), token );
			return null;
		}
	}
}
