/*
 * Integer counterpart of the float variable: instances come from a static deque filled by release,
 * which zeroes the value first so that a reused instance starts at 0. getFloat widens the value,
 * setFloat truncates toward zero so -2.9 becomes -2, and booleans map to 1 and 0.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayDeque;

class VarInt extends Var{
	
	private static final long serialVersionUID = 7935221934232535704L;
	
	private int iValue;
	
	public static VarInt getInstance(){
		if(adInt.isEmpty()){
			return new VarInt();
		} else {
			return adInt.pollLast();
		}
	}
	
	private VarInt(){
		iValue = 0;
	}
	
	@Override
	public void release(){
		iValue = 0;
		adInt.addLast(this);
	}
	
	@Override
	public VarType getType(){
		return VarType.INT;
	}
	
	@Override
	public int getInt(){
		return iValue;
	}
	
	@Override
	public float getFloat(){
		return (float)iValue;
	}
	
	@Override
	public boolean getBoolean(){
		return iValue != 0;
	}
	
	@Override
	public String getString(){
		return Integer.toString(iValue);
	}
	
	@Override
	public void setInt(int value){
		iValue = value;
	}
	
	@Override
	public void setFloat(float value){
		// By Java's cast rules NaN becomes 0, and floats beyond the int range clamp to
		// Integer.MAX_VALUE or Integer.MIN_VALUE.
		iValue = (int)value;
	}
	
	@Override
	public void setBoolean(boolean value){
		iValue = value ? 1 : 0;
	}
	
	@Override
	public void setString(String value){
		try {
			if(value == null){
				iValue = 0;
				return;
			}
			// Text with a fraction such as "3.5", or with surrounding spaces, fails parseInt and
			// ends up as 0 in the catch below.
			iValue = Integer.parseInt(value);
		} catch(NumberFormatException e){
			iValue = 0;
		}
	}
	
	@Override
	public void setValue(Var var){
		iValue = var.getInt();
	}
	
	@Override
	public void setVoid(){
		iValue = 0;
	}
	
	@Override
	public Var getCopy(){
		VarInt vi = getInstance();
		vi.iValue = iValue;
		return vi;
	}
	
	@Override
	public String toString(){
		return "VarInt: " + iValue;
	}
	
	private static ArrayDeque<VarInt> adInt = new ArrayDeque<VarInt>(1024);
	
}
