/*
 * Micro-command that copies the stack pointer SP into the base pointer BP, making the current
 * stack top the frame base.
 */
package ru.briritor.autofarm.game.pl;

class MCBpEqSp extends MicroCommand {
	private static final long serialVersionUID = 3859781069338172779L;

	MCBpEqSp( final int iCodePos, final int iCodeLength ) {
		super( iCodePos, iCodeLength );
	}
	
	@Override
	public void exec( final Runtime runtime ) {
		runtime.setBP( runtime.getSP() );
	}
	
	@Override
	public String toString() {
		return super.toString()+": BpEqSp";
	}
}
