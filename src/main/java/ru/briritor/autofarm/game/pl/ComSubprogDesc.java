package ru.briritor.autofarm.game.pl;

/**
 * Описатель подпрограммы, который используется для компилятора.
 * Этот объект описывает все необходимые параметры подпрограммы.
 * A description of the subroutine that is used for the compiler.
 * This object describes all the necessary parameters of the subroutine.
 */
abstract class ComSubprogDesc {
    
	/**
	 * Kind of descriptor reported by getDescType(), so callers can tell LOCAL subprograms from
	 * NATIVE ones.
	 */
	public enum SubprogDescType {
		LOCAL, NATIVE;
	}
	
	/*
	 * Тип возвращаемого значения
	 * Return type
	 */
	final Var.VarType vtReturn;
	
    /* Имя подпрограммы (в нижнем регистре)
     * Subprogram name (in lowercase) */
    public final String sName;
    
    /*
     * Оригинальное имя подпрограммы,
     * Использовало имя функции при ее записи
     * Original name of the subroutine.
     * Used the name of the function when creating the subroutine
     */
    public final String sNameOriginal;
    
    /**
     * Массив типов параметров, который использует данная подпрограмма.
     */
    private Var.VarType[] vtParams;
    
    /**
     * All three arguments and every element of vtParams must be non-null. A violation throws
     * IllegalArgumentException, and a null element reports its index.
     */
    ComSubprogDesc(String sName, Var.VarType vtReturn, Var.VarType[] vtParams) {
    	if (sName == null) {
    		throw new IllegalArgumentException("\u0418\u043c\u044f \u043f\u043e\u0434\u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b \u043d\u0435 \u0434\u043e\u043b\u0436\u043d\u043e \u0431\u044b\u0442\u044c \u0440\u0430\u0432\u043d\u043e null");
    	} else if (vtReturn == null) {
    		throw new IllegalArgumentException("\u0422\u0438\u043f \u0432\u043e\u0437\u0432\u0440\u0430\u0449\u0430\u0435\u043c\u043e\u0433\u043e \u043f\u043e\u0434\u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u043e\u0439 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u044f \u043d\u0435 \u0434\u043e\u043b\u0436\u0435\u043d \u0431\u044b\u0442\u044c \u0440\u0430\u0432\u0435\u043d null");
    	} else if (vtParams == null) {
    		throw new IllegalArgumentException("\u041c\u0430\u0441\u0441\u0438\u0432 \u0442\u0438\u043f\u043e\u0432 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u043e\u0432 \u043f\u043e\u0434\u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0440\u0430\u0432\u0435\u043d null");
    	}

    	int iLength = vtParams.length;
    	for (int i=0 ; i<iLength ; i++) {
    		if (vtParams[i] == null) throw new IllegalArgumentException("ComSubprogDesc: \u043d\u0430\u0439\u0434\u0435\u043d null \u0432 \u043c\u0430\u0441\u0441\u0438\u0432\u0435 \u0442\u0438\u043f\u043e\u0432 \u043f\u0440\u0438\u043d\u0438\u043c\u0430\u0435\u043c\u044b\u0445 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u043e\u0432 \u043f\u043e \u0438\u043d\u0434\u0435\u043a\u0441\u0443: " + Integer.toString(i));
    	}
	
    	this.sNameOriginal = sName;
        // The name is stored lowercased, so name matching in compareToCallDesc and equals ignores
        // case. sNameOriginal keeps the spelling as given.
        this.sName = sName.toLowerCase();
        this.vtReturn = vtReturn;
        this.vtParams = vtParams;
    }
    
    public abstract SubprogDescType getDescType();
    
    public int getParamsCnt() {
        return vtParams.length;
    }
    
    /**
     * Берет тип параметра, который принимает подпрограмма по индексу параметра.
     * Takes the type of the parameter that the subroutine accepts according to the parameter index
     * @param iIndex - index of the parameter (0, 1, 2, ...)
     * @return тип параметра // parameter type
     */
    Var.VarType getParamType(int iIndex) {
        // An out-of-range index throws IllegalArgumentException rather than
        // ArrayIndexOutOfBoundsException.
        if ((iIndex < 0) || (iIndex >= vtParams.length)) {
        	throw new IllegalArgumentException("\u0418\u043d\u0434\u0435\u043a\u0441 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u0430 \u043d\u0430\u0445\u043e\u0434\u0438\u0442\u0441\u044f \u0437\u0430 \u043f\u0440\u0435\u0434\u0435\u043b\u0430\u043c\u0438 \u043c\u0430\u0441\u0441\u0438\u0432\u0430 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u043e\u0432: "+Integer.toString(iIndex));
        }
        return vtParams[iIndex];
    }
    
    /**
     * Compares the variant of the subroutine call
     * with this subroutine descriptor.
     *  
     * @param cscdo
     * @return -1 if not succeed or positive value - the less - the more accurate is coincidence
     */
    int compareToCallDesc(ComSubprogCallDesc cscdo) {
	if (cscdo == null) throw new IllegalArgumentException("ComSubprogDesc: compareToCallDesc: \u043f\u0435\u0440\u0435\u0434\u0430\u043d null \u0432\u043c\u0435\u0441\u0442\u043e \u043e\u043f\u0438\u0441\u0430\u043d\u0438\u044f \u0432\u044b\u0437\u044b\u0432\u0430\u0435\u043c\u043e\u0439 \u043f\u043e\u0434\u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b");

	// A name mismatch returns -1 before any parameter is examined.
	if (!sName.equals(cscdo.sName)) return -1;
	// The counts must match before the loop, so cscdo.getParamType(i) stays within range.
	if (vtParams.length != cscdo.getParamsCnt()) return -1;

	int expectación_to_reality;
	int sum = 0;
	// Each parameter adds 0 for an exact type or 1 for a cast. For example, params (INT, STRING)
	// called with (FLOAT, INT) score 2, while (INT, STRING) scores 0. A single impossible cast
	// rejects the whole call.
	for (int i=0, count=vtParams.length ; i<count ; i++) {
		expectación_to_reality = isCastable(vtParams[i], cscdo.getParamType(i));
		if (expectación_to_reality == -1) return -1;
		sum += expectación_to_reality;
	}
	return sum;
    }
    
    /**
     * 
     * @param expectation
     * @param reality
     * @return -1, if reality cannot be casted to expectation, value - otherwise
     * >0 - if need cast, 0 - else
     */
    private int isCastable(Var.VarType expectation, Var.VarType reality) {
    	if (expectation == null || reality == null) {
    		throw new IllegalArgumentException("ComSubprogDesc: isCastable: \u0431\u044b\u043b \u043f\u0435\u0440\u0435\u0434\u0430\u043d null \u0432\u043c\u0435\u0441\u0442\u043e \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u0430");
    	}
    	
    	// Equal types are checked first, so STRING passed to STRING costs 0, not 1.
    	if (expectation==reality) return 0;

    	// A STRING parameter accepts an argument of any type at cost 1.
    	if (expectation==Var.VarType.STRING) return 1;
    	if (expectation==Var.VarType.INT && reality==Var.VarType.FLOAT) return 1;
    	if (expectation==Var.VarType.FLOAT && reality==Var.VarType.INT) return 1;
    	
    	// Every other pairing cannot be cast.
    	return -1;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        
        // Equality uses only the lowercased name and the parameter types compared by identity.
        // vtReturn and sNameOriginal are ignored.
        if (o instanceof ComSubprogDesc) {
            ComSubprogDesc csdo = (ComSubprogDesc) o;
            if (!this.sName.equals(csdo.sName)) {
                return false;
            } else {
            	//The names are equal, check if the number of parameters is equal
            	if (vtParams.length != csdo.vtParams.length) return false;
            } //Every parameter should be equal
            for (int i=0 ; i<vtParams.length ; i++) {
                if (vtParams[i] != csdo.vtParams[i]) {
                    return false;
                }
            }
            //The subroutines have same names, the same number of parameters and these parameters have the same types
            //Therefore, two subroutines are similar
            return true;
            
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // Hashing only the name is consistent with equals, because equal descriptors always have
        // equal names.
        return this.sName.hashCode();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SubprogDesc: ");
        sb.append(vtReturn.toString());
        sb.append(' ');
        sb.append(sName);
        sb.append('(');
        // The last type is appended without a trailing separator. With no parameters the output
        // ends in "()".
        if (vtParams.length > 0) {
        	final int ii = vtParams.length - 1;
	        for (int i = 0; i < ii; i++) {
	            sb.append(vtParams[i].toString());
	            sb.append(", ");
	        }
	        sb.append(vtParams[ii].toString());
        }
        sb.append(')');
        return sb.toString();
    }
}
