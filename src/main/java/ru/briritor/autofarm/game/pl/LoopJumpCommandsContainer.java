/*
 * Collects the jump micro-commands emitted for break and continue statements of one loop, so that
 * their targets can be filled in once those addresses are known. Jumps are added while the loop is
 * built, and each set*Target call then writes one address into every jump collected of that kind.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;
import java.util.List;

class LoopJumpCommandsContainer {
	final int iSrcScopeLevel;
	private List<MCJmp> breakJumpsList;
	private List<MCJmp> continueJumpsList;

	LoopJumpCommandsContainer( final int iSrcScopeLevel ) {
		this.iSrcScopeLevel = iSrcScopeLevel;
	}
	
	void addBreakJump( final MCJmp mcJmp ) {
		// The lists are created on first use, so a loop with no break or continue allocates
		// nothing and its set*Target call does nothing.
		if( this.breakJumpsList == null )
			this.breakJumpsList = new ArrayList<MCJmp>( 4 );
		this.breakJumpsList.add( mcJmp );
	}
	
	void addContinueJump( final MCJmp mcJmp ) {
		if( this.continueJumpsList == null )
			this.continueJumpsList = new ArrayList<MCJmp>( 4 );
		this.continueJumpsList.add( mcJmp );
	}
	
	void setBreakJumpTarget( final int iBreakJumpTarget ) {
		if( this.breakJumpsList != null ) {
			for( final MCJmp mcJmp : this.breakJumpsList )
				mcJmp.setJmpTarget( iBreakJumpTarget );
		}
	}
	
	void setContinueJumpTarget( final int iContinueJumpTarget ) {
		if( this.continueJumpsList != null ) {
			for( final MCJmp mcJmp : this.continueJumpsList )
				mcJmp.setJmpTarget( iContinueJumpTarget );
		}
	}
}
