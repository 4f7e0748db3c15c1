/*
 * Immutable record of a variable's name, type and offset. equals and hashCode use only the name,
 * so two descriptions with the same name but different types or offsets count as duplicates in
 * sets and as map keys.
 */
package ru.briritor.autofarm.game.pl;

class VariableDescription {
	
	VariableDescription(String sName, Var.VarType varType, int iOffset){
		// These checks run only when assertions are enabled, and the offset is never checked.
		assert sName != null && sName.length() > 0;
		assert varType != null;
		
		this.sName = sName;
		this.varType = varType;
		this.iOffset = iOffset;
	}
	
	@Override
	public String toString(){
		return sName + ": " + varType.toString() + "; offset: " + Integer.toString(iOffset);
	}
	
	@Override
	public int hashCode(){
		return sName.hashCode();
	}
	
	@Override
	public boolean equals(Object object){
		return this == object || (object instanceof VariableDescription && sName.equals(((VariableDescription)object).sName));
	}
	
	public final String sName;
	public final Var.VarType varType;
	public final int iOffset;
	
}
