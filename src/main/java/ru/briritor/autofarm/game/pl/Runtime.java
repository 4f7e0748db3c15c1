/*
 * Runs a compiled MicroCommand program as a small virtual machine in time slices. setProgram
 * installs the program and calls reset. Each tick then executes commands until its budget of
 * maxCmdExecs runs out or the state stops being OK. Each command gets this runtime and changes pc,
 * sp, bp, dp, the accumulator and the Var stack through the package-private accessors. An error or
 * exit goes through reportError, which clears stateIsOk and halts execution. After a completed
 * slice, the source span of the last executed command is passed to progKit for highlighting.
 */
package ru.briritor.autofarm.game.pl;

import java.io.Serializable;

import ru.briritor.autofarm.game.ProgKit;

public class Runtime implements Serializable {


	private static final long serialVersionUID = 8279506727081012360L;

	private int pc; //регистр программного счетчика

    	private int sp; // регистр указателя стека

    	private int bp; //регистр базового указателя

    	private int dp; //регистр указателя кучи
  
    	private VarAccum varAccum;

    	private Var varStack[]; //стек значений переменных и ссылок

    	private int varStackLength;

    	private int maxCmdExecs; //Максимальный  число исполняемых комманд

    	/**
    	 * Counts down inside tick and is refilled to maxCmdExecs after every slice; exit and
    	 * setCmdExecsRemainedToZero zero it so the loop ends after the current command.
    	 */
    	private int cmdExecsRemaining; //Остаток процессорного времени
  
    	private MicroCommand mcProgram[]; //Массив с прогой

	private boolean stateIsOk;

    	private ProgKit progKit;

    	private long totalCmdExecs;

	/**
	 * No program is installed yet and stateIsOk starts false, so tick does nothing until
	 * setProgram is called.
	 */
	public Runtime(ProgKit progKit, int varStackLength, int maxCmdExecs) {
		this.varStackLength = varStackLength;
		varStack = new Var[varStackLength];
		this.maxCmdExecs = maxCmdExecs;
		varAccum = new VarAccum();
		this.progKit = progKit;
        this.totalCmdExecs = 0;
	}

    	public int getRAMSize() {
        	return varStackLength;
    	}

	/**
	 * A null or empty program leaves stateIsOk false after reset, so tick will not run.
	 */
	public synchronized void setProgram(MicroCommand program[]) {
		mcProgram = program;
		reset();
	}

	/**
	 * pc is advanced before exec, so a plain command falls through to the next one and a jump
	 * simply sets pc. Example: with maxCmdExecs 100 and an EXIT at the 40th command, exit clears
	 * the state and zeroes the budget, the loop stops, the budget is refilled to 100, and the
	 * method returns before highlighting.
	 */
	public synchronized void tick() {
		if (!stateIsOk)
		    return;
		if (cmdExecsRemaining > 0) {
			MicroCommand lastCommand = null;
			do {
				cmdExecsRemaining--;
                totalCmdExecs++;
				MicroCommand mc = mcProgram[pc++];
				lastCommand = mc;
    				mc.exec(this);
			} while (cmdExecsRemaining > 0 && stateIsOk);
			// Refilled even after an exit, so the next slice always starts with a full budget.
			resetCmdExecsCnt();
            if (!stateIsOk) return;
			assert(pc < mcProgram.length); // execution is stopped by a command EXIT (so no file end is reached)
    			progKit.setCurrentLineHighlight(lastCommand.getCodePos(), lastCommand.getCodeLength());
		}
	}

	private void resetCmdExecsCnt() {
		cmdExecsRemaining = maxCmdExecs;
	}

    	public synchronized void exit() {
        		// Goes through reportError, which clears stateIsOk; the total command count is
        		// appended to the message.
        		reportError(new ErrorMessage("Выполнение программы завершено" + getTotalCmdExecsString(), 0, 0));
        		cmdExecsRemaining = 0;
    	}

	/**
	 * Ends the current slice after the running command while the state stays OK; the next tick
	 * resumes with a fresh budget.
	 */
	public synchronized void setCmdExecsRemainedToZero() {
	    this.cmdExecsRemaining = 0;
	}
	
	int getPC() { return pc; }

	void setPC(int pc) {
		assert(pc >= 0 && pc < mcProgram.length);
		this.pc = pc;
	}

	int getSP() { return sp; }

	void setSP(int sp) {
		assert(sp >= 0 && sp < varStack.length);
		this.sp = sp;
	}

	int getBP() { return bp; }

	void setBP(int bp) {
		assert(bp >= 0 && bp < varStack.length);
		this.bp = bp;
	}

	int getDP() { return dp; }

	void setDP(int dp) {
		assert(dp >= 0 && dp < varStack.length);
		this.dp = dp;
	}

	Var getStackValue(int i) {
		return varStack[i];
	}

	void setStackValue(int index, Var var) {
	    assert(index >= 0 && index < varStack.length);
	    varStack[index] = var;
	    return;
	}

    int getStackLength() {
		return varStack.length;
	}

	/**
	 * Registers start empty: the stack grows upward from slot 0, and dp starts at the last slot.
	 */
	private void reset() {
        bp = 0;
		sp = 0;
		dp = varStackLength - 1;
		pc = 0;
		stateIsOk = (mcProgram != null && mcProgram.length != 0);
		cmdExecsRemaining = maxCmdExecs;
        totalCmdExecs = 0;
        //очистка стека
        for (int i = 0, lim = varStack.length; i < lim; i++) {
            Var varFromStack = varStack[i];
            if (varFromStack != null) {
                varFromStack.release();
                varStack[i] = null;
            }
        }
	}

    public boolean isOK() {
        return stateIsOk;
    }

    public int getStackSize() {
        return varStackLength;
    }

    public int getMaxCmdExecs() {
        return maxCmdExecs;
    }

    /**
     * The state is cleared before forwarding, so the loop in tick stops after the current command.
     */
    void reportError(ErrorMessage errorMessage) {
        stateIsOk = false;
        progKit.reportError(errorMessage);
    }

    private String getTotalCmdExecsString() {
        return "\nВыполнено команд: " + Long.toString(totalCmdExecs);
    }

    public void setAccumValue(int v) {
        varAccum.setInt(v);
    }

    public void setAccumValue(boolean v) {
        varAccum.setBoolean(v);
    }

    /**
     * Pops and releases the top two stack entries, which are asserted to be INT values equal to
     * zero.
     */
    void restoreBPSPNatives() {
        for (int i = 0, max = 2; i < max; i++) {
            Var temp = pop();
            assert(temp.getType() == Var.VarType.INT);
            assert(temp.getInt() == 0);
            temp.release();
        }
    }

    /**
     * sp points at the first free slot, so it is decremented before reading. The slot is nulled so
     * reset will not release the popped Var a second time.
     */
    Var pop() {
        assert(sp > 0);
		Var var = varStack[--sp];
        varStack[sp] = null;
        assert (var != null);
        return var;
    }

    VarAccum getVarAccum() {
        return varAccum;
    }

    /**
     * The popped Var is released once its int has been read; the caller receives only the
     * primitive value.
     */
    public int popInt() {
        Var var = pop();
        assert(var.getType() == Var.VarType.INT);
        int i = var.getInt();
        var.release();
        return i;
    }

    /**
     * Unlike popInt and popBoolean, no type is asserted here.
     */
    public String popString() {
        Var var = pop();
        String s = var.getString();
        var.release();
        return s;
    }

    public boolean popBoolean() {
        Var var = pop();
        assert(var.getType() == Var.VarType.BOOLEAN);
        boolean b = var.getBoolean();
        var.release();
        return b;
    }


    /**
     * The offset is relative to sp and must be negative. Example: with sp 5, offset -1 reads slot
     * 4 (the top) and offset -2 reads slot 3.
     */
    Var getVarFromStackISP(int offset) {
        int ISP = offset + sp;
        assert(ISP < sp && ISP >= 0);
        return varStack[ISP];
    }

}
