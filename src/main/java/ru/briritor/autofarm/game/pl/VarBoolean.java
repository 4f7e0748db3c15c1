/*
 * Boolean variable drawn from a static pool: getInstance reuses the most recently released
 * instance or creates one, and release resets the value to false before pooling it. Numbers read
 * back as 1 or 0.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayDeque;

class VarBoolean extends Var {
	private static final long serialVersionUID = 4484203236347463243L;

	private boolean bnValue = false;
    /**
     * Released instances are added to and taken from the same end, so the last one released is the
     * first reused.
     */
    private static ArrayDeque<VarBoolean> adBoolean = new ArrayDeque<VarBoolean> (1024);

    private VarBoolean () {}
    
    public static VarBoolean getInstance () {
        if (adBoolean.isEmpty ())
            return new VarBoolean ();
        
        return adBoolean.pollLast ();
    }

    @Override
    public void release () {
        bnValue = false;
        // The reset comes first so a reused instance starts at false, just like a new one.
        adBoolean.addLast (this);
    }

    @Override
    public Var.VarType getType () {
        return Var.VarType.BOOLEAN;
    }

    @Override
    public int getInt () {
        return bnValue ? 1 : 0;
    }

    @Override
    public float getFloat () {
        return bnValue ? 1 : 0;
    }

    @Override
    public boolean getBoolean () {
        return bnValue;
    }

    @Override
    public String getString () {
        return Boolean.toString (bnValue);
    }

    @Override
    public void setInt (int i) {
        bnValue = i != 0;
    }

    @Override
    public void setFloat (float f) {
        // Any nonzero float, NaN included, gives true; 0.0f and -0.0f give false.
        bnValue = f != 0;
    }

    @Override
    public void setBoolean (boolean b) {
        bnValue = b;
    }

    @Override
    public void setString (String s) {
        if (s == null)
            bnValue = false;

        // parseBoolean is true only for "true" in any letter case, so "TRUE" gives true, "yes" or
        // "1" give false, and null also ends false.
        bnValue = Boolean.parseBoolean (s);
    }

    @Override
    public void setVoid () {
        bnValue = false;
    }

    @Override
    public void setValue (Var v) {
        // Converts through the source's own getBoolean, so a Var of any subtype can be assigned.
        bnValue = v.getBoolean ();
    }

    @Override
    public Var getCopy () {
        // The copy is drawn from the same pool, so it is a separate instance that can be released
        // on its own.
        VarBoolean var = VarBoolean.getInstance ();
        var.bnValue = this.bnValue;
        return var;
    }

    @Override
    public String toString () {
        return "VarBoolean: " + bnValue;
    }
}
