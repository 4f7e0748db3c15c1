package ru.briritor.autofarm.game.pl;

/**
 * Micro-command that passes the runtime to a NatCmdCaller callback on each exec; toString appends
 * the callback's own text.
 */
class MCCallNative extends MicroCommand {
	private static final long serialVersionUID = -56032017734584919L;
	
	private NatCmdCaller ncc;
	
	MCCallNative( final int iCodePos, final int iCodeLength, final NatCmdCaller callback ) {
		super( iCodePos, iCodeLength );
		// A null callback is refused here, so exec calls ncc without checking it.
		if( callback == null )
			throw new IllegalArgumentException( "MCCallNative: NatCmdCaller не может быть равен null");
		this.ncc = callback;
	}
	
	@Override
	public void exec( final Runtime runtime ) {
		this.ncc.exec( runtime );
	}
	
	@Override
	public String toString() {
		return super.toString()+": CallNative: "+ncc.toString();
	}
}
