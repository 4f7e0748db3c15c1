/*
 * Declares the value cell the language computes with: each subclass reports one VarType and offers
 * getters and setters for int, float, boolean and string, so one value can be read or written as
 * another type. Subclasses also copy themselves, take another Var's value, and are handed back for
 * reuse through release.
 */
package ru.briritor.autofarm.game.pl;

import java.io.Serializable;

public abstract class Var implements Serializable {
	private static final long serialVersionUID = -403324369005401541L;
	
	/** All known var types go here */
	public enum VarType {INT, FLOAT, BOOLEAN, STRING, VOID, TABLE};
    
    static public boolean isCastable (VarType castTo, VarType castFrom) {
        if (castTo == null || castFrom == null)
            throw new IllegalArgumentException ("Var: isCastable: Параметр не может быть равен null");

        if (castTo == castFrom)
            return true;

        // Beyond identical types only two casts pass: anything to STRING, and INT to FLOAT; so
        // isCastable(FLOAT, INT) is true, while isCastable(INT, FLOAT) and any cast into BOOLEAN,
        // VOID or TABLE from another type are false.
        switch (castTo) {
            case STRING:
                return true;
            
            case FLOAT:
                return (castFrom == VarType.INT);
                
            default:
                return false;
        }
    }
    
    public abstract void release ();

    public abstract Var.VarType getType ();

    public abstract int getInt ();
    public abstract float getFloat ();
    public abstract boolean getBoolean ();
    public abstract String getString ();

    public abstract void setInt (int iVal);
    public abstract void setFloat (float fVal);
    public abstract void setBoolean (boolean bnVal);
    public abstract void setString (String sVal);
    public abstract void setVoid ();

    public abstract void setValue (Var var);

    public abstract Var getCopy ();
}
