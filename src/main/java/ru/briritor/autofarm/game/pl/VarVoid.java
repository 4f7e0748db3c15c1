/*
 * A single shared stateless variable that stands for no value: getInstance and getCopy both return
 * the same static instance, every setter and release do nothing, and reads give 0, false or "".
 * Because release is a no-op, this object never enters a pool and can be released any number of
 * times.
 */
package ru.briritor.autofarm.game.pl;

class VarVoid extends Var{
	
	private static final long serialVersionUID = 4446291391078317775L;
	
	public static VarVoid getInstance(){
		return varVoid;
	}
	
	private VarVoid(){
		// пустое тело
	}
	
	@Override
	public void release(){
		
	}
	
	@Override
	public VarType getType(){
		return VarType.VOID;
	}
	
	@Override
	public int getInt(){
		return 0;
	}
	
	@Override
	public float getFloat(){
		return 0;
	}
	
	@Override
	public boolean getBoolean(){
		return false;
	}
	
	@Override
	public String getString(){
		return "";
	}
	
	@Override
	public void setInt(int value){
		
	}
	
	@Override
	public void setFloat(float value){
		
	}
	
	@Override
	public void setBoolean(boolean value){
		
	}
	
	@Override
	public void setString(String value){
		
	}
	
	@Override
	public void setVoid(){
		
	}
	
	@Override
	public void setValue(Var var){
		
	}
	
	@Override
	public Var getCopy(){
		return getInstance();
	}
	
	@Override
	public String toString(){
		return "VarVoid";
	}
	
	private static VarVoid varVoid = new VarVoid();
	
}
