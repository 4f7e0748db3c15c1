/*
 * Text-valued variable with the same pooled lifecycle: getInstance reuses the last released
 * instance, and release clears the text to null. Null marks an unset value, which getString turns
 * into "" and toString prints as null. Numeric and boolean reads return 0, 0.0f and false whatever
 * the text holds, while setters store the textual form of numbers and booleans.
 */
package ru.briritor.autofarm.game.pl;

import java.util.ArrayDeque;

class VarString extends Var{
	
	private static final long serialVersionUID = 5559628636205655639L;
	
	private String sValue;
	
	public static VarString getInstance(){
		if(adString.isEmpty()){
			return new VarString();
		} else {
			return adString.pollLast();
		}
	}
	
	private VarString(){
		sValue = null;
	}
	
	@Override
	public void release(){
		sValue = null;
		adString.addLast(this);
	}
	
	@Override
	public VarType getType(){
		return VarType.STRING;
	}
	
	@Override
	public int getInt(){
		return 0;
	}
	
	@Override
	public float getFloat(){
		return 0.0f;
	}
	
	@Override
	public boolean getBoolean(){
		return false;
	}
	
	@Override
	public String getString(){
		// Callers get "" here rather than null, even after setVoid or setString(null).
		return sValue == null ? "" : sValue;
	}
	
	@Override
	public void setInt(int value){
		sValue = Integer.toString(value);
	}
	
	@Override
	public void setFloat(float value){
		sValue = Float.toString(value);
	}
	
	@Override
	public void setBoolean(boolean value){
		sValue = Boolean.toString(value);
	}
	
	@Override
	public void setString(String value){
		sValue = value;
	}
	
	@Override
	public void setVoid(){
		sValue = null;
	}
	
	@Override
	public void setValue(Var var){
		// Reads through the source's getString, so copying from a float variable holding 1.5
		// stores "1.5".
		sValue = var.getString();
	}
	
	@Override
	public Var getCopy(){
		VarString vs = getInstance();
		vs.sValue = sValue;
		return vs;
	}
	
	@Override
	public String toString(){
		if(sValue == null){
			return "VarString: null";
		} else {
			return "VarString: \"" + sValue + '"';
		}
	}
	
	private static ArrayDeque<VarString> adString = new ArrayDeque<VarString>(1024);
	
}
