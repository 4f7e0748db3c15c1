/*
 * Holds one float value of a script variable and pools instances: getInstance takes the most
 * recently released instance from a shared static deque or creates a new one, and release zeroes
 * the value and pushes it back. The getters and setters convert between float, int, boolean and
 * text, so after setFloat(2.7f) a call to getInt returns 2 by truncation.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayDeque;

class VarFloat extends Var{
	
	private static final long serialVersionUID = 6886494633744980553L;
	
	private float fValue;
	
	public static VarFloat getInstance(){
		if(adFloat.isEmpty()){
			return new VarFloat();
		} else {
			return adFloat.pollLast();
		}
	}
	
	private VarFloat(){
		fValue = 0.0f;
	}
	
	@Override
	public void release(){
		fValue = 0.0f;
		adFloat.addLast(this);
	}
	
	@Override
	public VarType getType(){
		return VarType.FLOAT;
	}
	
	@Override
	public int getInt(){
		return (int)fValue;
	}
	
	@Override
	public float getFloat(){
		return fValue;
	}
	
	@Override
	public boolean getBoolean(){
		// Any nonzero value reads as true, including NaN, since NaN != 0 holds; -0.0f equals 0.0f
		// and reads as false.
		return fValue != 0.0f;
	}
	
	@Override
	public String getString(){
		return Float.toString(fValue);
	}
	
	@Override
	public void setInt(int value){
		fValue = value;
	}
	
	@Override
	public void setFloat(float value){
		fValue = value;
	}
	
	@Override
	public void setBoolean(boolean value){
		fValue = value ? 1.0f : 0.0f;
	}
	
	@Override
	public void setValue(Var var){
		fValue = var.getFloat();
	}
	
	@Override
	public void setString(String value){
		try {
			// Null text and text that does not parse, such as "abc", both leave 0.0f instead of
			// throwing.
			if(value == null){
				fValue = 0.0f;
				return;
			}
			fValue = Float.parseFloat(value);
		} catch(NumberFormatException e){
			fValue = 0.0f;
		}
	}
	
	@Override
	public void setVoid(){
		fValue = 0.0f;
	}
	
	@Override
	public Var getCopy(){
		VarFloat vf = getInstance();
		vf.fValue = fValue;
		return vf;
	}
	
	@Override
	public String toString(){
		return "VarFloat: " + fValue;
	}
	
	/**
	 * The 1024 is only an initial capacity; the deque grows when more instances are released.
	 */
	private static ArrayDeque<VarFloat> adFloat = new ArrayDeque<VarFloat>(1024);
	
}
