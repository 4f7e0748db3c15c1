/*
 * Holds one dynamically typed value: varType tags which of the int, float, boolean or string
 * fields is current, and every getter converts from that field to the requested type. Setters and
 * setValue retag the accumulator, and getCopy turns the current value into a standalone Var of the
 * matching class. TABLE values are kept as an int in iValue. Fields other than the tagged one may
 * hold old values but are read only under their own tag.
 */
package ru.briritor.autofarm.game.pl;

class VarAccum extends Var {
	private static final long serialVersionUID = -6067490404931064882L;

	private int iValue;
    private float fValue;
    private boolean bnValue;
    private String sValue;

    /**
     * A fresh accumulator is VOID, so it reads as 0, 0.0, false and "".
     */
    private VarType varType = VarType.VOID;

    VarAccum () {
    }

    @Override
    public void release () {
    }

    @Override
    public VarType getType () {
        return varType;
    }

    @Override
    public int getInt () {
        switch (this.varType) {
            case INT:
            case TABLE:
                // A table is read as its int value here, whereas getFloat, getBoolean and
                // getString fall to the default for TABLE and give 0, false and "".
                return iValue;

            case FLOAT:
                // The cast truncates toward zero: 3.7 gives 3, -3.7 gives -3.
                return (int)fValue;

            case BOOLEAN:
                return bnValue ? 1 : 0;

            case STRING:
                try {
                    if (sValue == null)
                        return 0;

                    // Only whole decimal integers parse: "12" gives 12, while "1.5" or "abc"
                    // throws and yields 0.
                    return Integer.parseInt (sValue);
                }
                catch (NumberFormatException e) {
                    return 0;
                }

            case VOID:
            default:
                return 0;
        }
    }

    @Override
    public float getFloat () {
        switch (this.varType) {
            case INT:
                return iValue;

            case FLOAT:
                return fValue;

            case BOOLEAN:
                return bnValue ? 1.0f : 0.0f;

            case STRING:
                try {
                    if (sValue == null)
                        return 0;

                    // Float.parseFloat accepts forms such as "1e3" (1000.0); unparsable text
                    // yields 0.
                    return Float.parseFloat (sValue);
                }
                catch (NumberFormatException e) {
                    return 0;
                }

            case VOID:
            default:
                return 0;
        }
    }

    @Override
    public boolean getBoolean () {
        switch (this.varType) {
            case INT:
                return iValue != 0;

            case FLOAT:
                return fValue != 0;

            case BOOLEAN:
                return bnValue;

            case STRING:
                // Boolean.parseBoolean ignores case, so "TRUE" is true but "1" is false.
                return sValue == null ? false : Boolean.parseBoolean (sValue);

            case VOID:
            default:
                return false;
        }
    }

    @Override
    public String getString () {
        switch (this.varType) {
            case INT:
                return Integer.toString (iValue);

            case FLOAT:
                return Float.toString (fValue);

            case BOOLEAN:
                return Boolean.toString (bnValue);

            case STRING:
                return sValue == null ? "" : sValue;

            case VOID:
            default:
                return "";
        }
    }

    @Override
    public void setInt (int iValue) {
        varType = VarType.INT;
        this.iValue = iValue;
        // Clearing sValue drops the reference to an earlier string; the tag alone decides which
        // field is read.
        this.sValue = null;
    }

    @Override
    public void setFloat (float fValue) {
        varType = VarType.FLOAT;
        this.fValue = fValue;
        this.sValue = null;
    }

    @Override
    public void setBoolean (boolean bnValue) {
        varType = VarType.BOOLEAN;
        this.bnValue = bnValue;
        this.sValue = null;
    }

    @Override
    public void setString (String sValue) {
        varType = VarType.STRING;
        // A null string keeps the STRING tag; getters then read it as 0, false or "".
        this.sValue = sValue;
    }

    @Override
    public void setVoid () {
        varType = VarType.VOID;
        this.sValue = null;
    }

    @Override
    public void setValue (Var v) {
        // Cleared first so only the STRING branch leaves a string referenced.
        sValue = null;
        
        // The source's own getters do the reading, so a value is copied by type, and any type not
        // listed becomes VOID.
        switch (v.getType ()) {
            case TABLE:
                varType = VarType.TABLE;
                iValue = v.getInt ();
                break;

            case INT:
                varType = VarType.INT;
                iValue = v.getInt ();
                break;

            case FLOAT:
                varType = VarType.FLOAT;
                fValue = v.getFloat ();
                break;

            case BOOLEAN:
                varType = VarType.BOOLEAN;
                bnValue = v.getBoolean ();
                break;

            case STRING:
                varType = VarType.STRING;
                sValue = v.getString ();
                break;

            case VOID:
            default:
                this.varType = VarType.VOID;
        }
    }

    @Override
    public Var getCopy () {
        switch (varType) {
            case INT: {
                Var v = VarInt.getInstance ();
                v.setInt (iValue);
                return v;
            }

            case FLOAT: {
                Var v = VarFloat.getInstance ();
                v.setFloat (fValue);
                return v;
            }

            case BOOLEAN: {
                Var v = VarBoolean.getInstance ();
                v.setBoolean (bnValue);
                return v;
            }

            case STRING: {
                Var v = VarString.getInstance ();
                v.setString (sValue);
                return v;
            }

            case TABLE: {
                Var v = VarTable.getInstance ();
                // The table's int is carried over through setInt into a VarTable.
                v.setInt (iValue);
                return v;
            }

            case VOID:
            default:
                return VarVoid.getInstance ();
        }
    }

    @Override
    public String toString () {
        StringBuilder sb = new StringBuilder (64);

        sb.append ("Accum: ");
        sb.append ("VarType: ");
        sb.append (varType);

        if (varType == VarType.VOID)
            return sb.toString ();

        sb.append (" Data: ");

        switch (varType) {
            case INT:
            case TABLE:
                sb.append (iValue);
                break;

            case FLOAT:
                sb.append (fValue);
                break;

            case BOOLEAN:
                sb.append (bnValue);
                break;

            case STRING:
                // A null string prints as null without quotes, while "ab" prints with its quotes.
                if (sValue == null) {
                    sb.append ("null");
                    break;
                }

                sb.append ('\"');
                sb.append (sValue);
                sb.append ('\"');
                break;
        }

        return sb.toString ();
    }
}
