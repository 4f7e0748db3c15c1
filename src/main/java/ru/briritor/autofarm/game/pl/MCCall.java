/*
 * Micro-command for calling a compiled subroutine. Before it runs, the target address must be set
 * through setAddr, and two INT slots must lie beneath the iParamsCnt pushed parameters. exec saves
 * BP and PC into those slots, moves BP to the first parameter and jumps to the target.
 */
package ru.briritor.autofarm.game.pl;

class MCCall extends MicroCommand {
	private static final long serialVersionUID = -2681737684775306824L;
	
	private final int iParamsCnt;
	/**
	 * -1 marks an address not yet set; toString prints it as void.
	 */
	private int iPos;

	MCCall( final int iCodePos, final int iCodeLength, final int iParamsCount ) {
		super( iCodePos, iCodeLength );
		this.iParamsCnt = iParamsCount;
		this.iPos = -1;
	}
	
	@Override
	public void exec( final Runtime runtime ) {
		assert this.iPos >= 0;
		//saving BP
		Var var = runtime.getVarFromStackISP( -(this.iParamsCnt+1) );
		assert var != null;
		assert var.getType() == Var.VarType.INT;
		// Example with 2 parameters and SP 50: BP is stored at offset -3 and PC at offset -4, and
		// BP then becomes 48.
		var.setInt( runtime.getBP() );
		
		//saving return address
		var = runtime.getVarFromStackISP( -(this.iParamsCnt+2) );
		assert var != null;
		assert var.getType() == Var.VarType.INT;
		var.setInt( runtime.getPC() );

		runtime.setBP( runtime.getSP()-this.iParamsCnt );
		runtime.setPC( this.iPos );
	}
	
	void setAddr( final int iAddr ) {
		// A negative address is refused, so once set the address can no longer return to the unset
		// -1.
		if( iAddr < 0 )
			throw new IllegalArgumentException( "Адрес вызываемой подпрограммы небыл задан: "+Integer.toString( iAddr ) );
		this.iPos = iAddr;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder( 36 );
		sb.append( super.toString() );
		sb.append( ": Call: ParamsCnt: " );
		sb.append( this.iParamsCnt );
		sb.append( " Addr: " );
		if( this.iPos < 0 )
			sb.append( "void" );
		else
			sb.append( this.iPos );
		return sb.toString();
	}
}
