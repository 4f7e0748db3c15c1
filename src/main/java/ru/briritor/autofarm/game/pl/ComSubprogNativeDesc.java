package ru.briritor.autofarm.game.pl;

import javax.swing.JTextArea;

/**
 * Descriptor object of a subroutine that uses native commands.
 * This subroutine does not have an address in the bytecode.
 *
 */
public class ComSubprogNativeDesc extends ComSubprogDesc {

    private final NatCmdCaller ncc;
    private String sDescription;
    private final int iLangCode;
    
    public ComSubprogNativeDesc(String sName, Var.VarType vtReturn, Var.VarType[] vtParams, NatCmdCaller ncc, String sDesc, int iLangCode) {
    	super(sName, vtReturn, vtParams);
    	
    	if (ncc == null) throw new IllegalArgumentException("ComSubprogNativeDesc: NatCmdCaller \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0440\u0430\u0432\u0435\u043d null");
    	
        this.ncc = ncc;
        this.sDescription = sDesc;
        this.iLangCode = iLangCode;
    }
    
    NatCmdCaller getNatCmdCaller() {
        return this.ncc.clone();
    }

	@Override
	public SubprogDescType getDescType() {
		return SubprogDescType.NATIVE;
	}
	
    /**
     * Добавляет в запрошеный JTextArea описание данной команды на
     * искомом языке iLang
     * Добавление описания может отсечь иностранные команды, если
     * iLang указывает на конкретный язык.
     * Add to the requested JTextArea a description of this command on the
     * desired language iLang
     * Commands in other languages are skipped if iLang indicates a specific language;
     * a negative iLang adds the description for any language.
     * @param jta
     * @param iLang
     */
    void putDescription(JTextArea jta, int iLang) {
        if (jta == null) {
            throw new NullPointerException("jta == null");
        }
        if ((this.iLangCode == iLang) || (iLang < 0)) {
            jta.append(this.sDescription);
            jta.append("\n\n");
        }
    }

}
