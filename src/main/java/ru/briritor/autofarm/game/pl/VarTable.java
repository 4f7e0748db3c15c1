/*
 * Holds a non-negative int for a table-typed variable and uses the same pool-based getInstance and
 * release as the other variable kinds. getType, getInt, setInt, release and toString work; the
 * float, boolean and string accessors, setVoid, setValue and getCopy all throw
 * UnsupportedOperationException. Code that handles variables generically must therefore check
 * getType before calling those accessors.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayDeque;

class VarTable extends Var{
	
	private static final long serialVersionUID = -5825223765165314419L;
	
	private int iValue;
	
	public static VarTable getInstance(){
		if(adTables.isEmpty()){
			return new VarTable();
		} else {
			return adTables.pollLast();
		}
	}
	
	private VarTable(){
		iValue = 0;
	}
	
	@Override
	public void release(){
		iValue = 0;
		adTables.addLast(this);
	}
	
	@Override
	public VarType getType(){
		return VarType.TABLE;
	}
	
	@Override
	public int getInt(){
		return iValue;
	}
	
	@Override
	public float getFloat(){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean getBoolean(){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getString(){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setInt(int value){
		// The check runs before the assignment, so a rejected value leaves iValue unchanged;
		// together with the zeroing in the constructor and in release, iValue never goes below 0.
		if(value < 0){
			throw new IllegalArgumentException("Указатель на область памяти не может быть меньше нуля: " + value);
		}
		iValue = value;
	}
	
	@Override
	public void setFloat(float value){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setBoolean(boolean value){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setString(String value){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setVoid(){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setValue(Var var){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Var getCopy(){
		// Tables cannot be duplicated through this method, so any generic copy of a variable fails
		// when it reaches a table.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String toString(){
		return "varTable: " + Integer.toString(iValue);
	}
	
	/**
	 * A smaller initial capacity than the other pools; the deque still grows as needed.
	 */
	private static ArrayDeque<VarTable> adTables = new ArrayDeque<VarTable>(256);
	
}
