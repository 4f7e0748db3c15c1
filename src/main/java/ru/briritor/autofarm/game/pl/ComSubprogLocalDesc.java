/*
 * Tracks a locally compiled subprogram: its code token, its entry address and the call commands
 * that jump to it. This lets calls be emitted before the subprogram's address is known and patched
 * afterwards. Calls are collected through addCallCommand, setAddress fixes the entry address once,
 * and setAddresses then writes that address into every collected MCCall.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;

/**
 * Объекты этого класса содержат сведения о пользовательских подпрограммах.
 * Это подпрограммы, которые применяются локально для компиляции данного кода.
 * The objects of this class contain information about custom subroutines.
 * These are subroutines that are used locally to compile a given code.
 *
 */
class ComSubprogLocalDesc extends ComSubprogDesc {

    /**
     * Token given to the constructor; it is never null, because the constructor rejects null
     * before assigning it.
     */
    public final Token cpp;
    
    /**
     * Entry address, where -1 marks "not yet assigned"; every accepted address is zero or more.
     */
    private int iAddress;
    
    /**
     * Call commands that invoke this subprogram.
     * Their addresses are set in setAddresses()
     */
    private ArrayList<MCCall> calls;
   
    
    ComSubprogLocalDesc(String sName, Var.VarType vtReturn, Var.VarType[] vtParams, Token cpp) {
    	super(sName, vtReturn, vtParams);
    	
    	// The null check can only come after the super call, since Java requires super to run
    	// first.
    	if (cpp == null) throw new IllegalArgumentException(
    			"ComSubprogLocalDesc: ComSubprogLocalDesc: \u0432 \u043a\u0430\u0447\u0435\u0441\u0442\u0432\u0435 \u043a\u0443\u0441\u043e\u0447\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b \u0431\u044b\u043b \u043f\u0435\u0440\u0435\u0434\u0430\u043d null");
    	
        this.iAddress = -1;
        this.cpp = cpp;
        this.calls = new ArrayList<MCCall>(16);
    }

    /**
     * Sets the entry address only once: a negative argument throws IllegalArgumentException, and a
     * second call throws IllegalStateException. For example, setAddress(10) followed by
     * setAddress(12) keeps 10 and throws.
     */
    void setAddress(int iAddress) {
        if (this.iAddress < 0) {
            if (iAddress >= 0) {
                this.iAddress = iAddress;
            } else throw new IllegalArgumentException("ComSubprogLocalDesc: \u0430\u0434\u0440\u0435\u0441 \u0442\u043e\u0447\u043a\u0438 \u0432\u0445\u043e\u0434\u0430 \u0432 \u043f\u043e\u0434\u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443 \u043c\u0435\u043d\u044c\u0448\u0435 \u043d\u0443\u043b\u044f"+Integer.toString(iAddress));
        } else throw new IllegalStateException("ComSubprogLocalDesc: \u0430\u0434\u0440\u0435\u0441 \u0442\u043e\u0447\u043a\u0438 \u0432\u0445\u043e\u0434\u0430 \u0432 \u043f\u043e\u0434\u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443 \u0443\u0436\u0435 \u0431\u044b\u043b \u0437\u0430\u0434\u0430\u043d");
    }
    
    public int getAddress() {
    	if (iAddress >= 0) {
    		return this.iAddress;
    	} else throw new IllegalStateException("ComSubprogLocalDesc: \u0430\u0434\u0440\u0435\u0441 \u0442\u043e\u0447\u043a\u0438 \u0432\u0445\u043e\u0434\u0430 \u0432 \u043f\u043e\u0434\u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443 \u043d\u0435\u0431\u044b\u043b \u0437\u0430\u0434\u0430\u043d");
    }
    
    /**
     * Only calls added before setAddresses runs are patched by that run.
     */
    void addCallCommand(MCCall parent) {
        this.calls.add(parent);
    }
    
    /**
     * Requires setAddress to have run first, otherwise it throws IllegalStateException. With an
     * empty call list it only performs this check.
     */
    void setAddresses() {
        final int iAddr = this.iAddress;
        if (iAddr < 0) throw new IllegalStateException("setAddresses: \u0430\u0434\u0440\u0435\u0441 \u043d\u0435\u0431\u044b\u043b \u0437\u0430\u0434\u0430\u043d: "+iAddr);
        for (MCCall mcc : calls) mcc.setAddr(iAddr);
    }

	@Override
	public SubprogDescType getDescType() {
		return SubprogDescType.LOCAL;
	}
}
