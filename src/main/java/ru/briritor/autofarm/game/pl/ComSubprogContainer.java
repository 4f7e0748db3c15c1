package ru.briritor.autofarm.game.pl;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JTextArea;

import ru.briritor.autofarm.gui.TextRes;

/**
 * Контейнер, содержащий описания всех подпрограмм и предоставляющий доступ к ним.
 * A container that contains descriptions of all subroutines and provides access to them.
 */
class ComSubprogContainer {

    private final Compiler compiler;
    
    private LinkedHashMap<String, ArrayList<ComSubprogDesc> > subprogsByName;

    //Список нативных подпрограмм. Используется для сброса контейнера и для автодополнения.
    //List of native subprograms. 
    //Used to reset the container and for autocompletion.
    private ArrayList<ComSubprogNativeDesc> nativeSubprogs;
    
    ComSubprogContainer(Compiler compiler) {
    	assert compiler!=null;
    	
        this.compiler = compiler;
        subprogsByName = new LinkedHashMap <String, ArrayList<ComSubprogDesc> >(32);
        nativeSubprogs = new ArrayList<ComSubprogNativeDesc>();
    }
    
    void addNativeSubprogDescObject(ComSubprogNativeDesc ncsdo) {
        nativeSubprogs.add(ncsdo);
        doAddNativeSubprogDescObject(ncsdo);
    }

    private void doAddNativeSubprogDescObject(ComSubprogNativeDesc ncsdo) {
        //A native subroutine with the same signature must not be declared twice
        ArrayList<ComSubprogDesc> a1 = subprogsByName.get(ncsdo.sName);
        if (a1 == null) {
        	a1 = new ArrayList<ComSubprogDesc>(2);
        	subprogsByName.put(ncsdo.sName, a1);
        	a1.add(ncsdo);
        } else {
        	if (a1.contains(ncsdo)) {
        		throw new IllegalStateException("ComSubprogContainer: addNativeSubprog: \u043f\u043e\u0434\u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0430 \u0443\u0436\u0435 \u0431\u044b\u043b\u0430 \u043e\u0431\u044a\u044f\u0432\u043b\u0435\u043d\u0430 \u0440\u0430\u043d\u0435\u0435: "+ncsdo.toString());
        	} else {
        		a1.add(ncsdo);
        	}
        }
    }
    
    boolean addLocalSubprogDescObj(ComSubprogLocalDesc csdo) {
        ArrayList<ComSubprogDesc> a1 = subprogsByName.get(csdo.sName);
        
        if (a1 == null) {
        	a1 = new ArrayList<ComSubprogDesc>(2);
        	subprogsByName.put(csdo.sName, a1);
        	a1.add(csdo);
        	return true;
        } else {
   	
        	if (a1.contains(csdo)) {
        		compiler.reportError(TextRes.getStr("SUBROUTINE_ALREADY_DEFINED"), csdo.cpp);
            	return false;
        	} else {
        		a1.add(csdo);
        		return true;
        	}
        }
    }
    
    /**
     * Поиск описания вызываемой программы.
     * Find the description of the called subroutine
     * @param cscdo
     * @return Found subroutine or null if subroutine was not found
     */
    ComSubprogDesc getSubprogDesc(ComSubprogCallDesc cscdo) {
        ArrayList<ComSubprogDesc> a1;
        int iMaxLevel = Integer.MAX_VALUE;
        int iNowLevel;
        ComSubprogDesc bestMatch = null;
        
        a1 = subprogsByName.get(cscdo.sName);
        
        if (a1 == null) {
        	compiler.reportError(TextRes.getStr("SUBROUTINE_NOT_FOUND"), cscdo.cpp);
        	return null;
        }
      
        for (ComSubprogDesc csdo : a1) {
            iNowLevel = csdo.compareToCallDesc(cscdo);
            if (iNowLevel == 0) return csdo; //Fast termination /  Быстрое завершение
            if (iNowLevel < 0) continue;
            if (iNowLevel < iMaxLevel) {
            	bestMatch = csdo;
            	iMaxLevel = iNowLevel;
            } else if (iNowLevel == iMaxLevel) {
            	//Several subroutines fit the call equally well,
            	//so there is no best match
            	bestMatch = null;
            }
        }
        
        if (iMaxLevel == Integer.MAX_VALUE) {
        	compiler.reportError(TextRes.getStr("SUBROUTINE_NOT_FOUND_ATTRIBUTES"), cscdo.cpp);
        	return null;
        }
        
        if (bestMatch == null) {
        	//More than one subroutine fits the call equally well
        	compiler.reportError(TextRes.getStr("SUBROUTINE_SEVERAL"), cscdo.cpp);
        	return null;
        }
        
        return bestMatch;
    }
    
    void updateAddresses() {
        for (ArrayList<ComSubprogDesc> a1 : subprogsByName.values()) {
            for (ComSubprogDesc csdo : a1) {
                if (csdo.getDescType() == ComSubprogDesc.SubprogDescType.LOCAL) {
                    ComSubprogLocalDesc cscdo = (ComSubprogLocalDesc) csdo;
                    cscdo.setAddresses();
                }
            }
        }
    }
    
    /**
     * Выводит в jta описания всех нативных подпрограмм.
     * Outputs to the jta the descriptions of all native subprograms
     * in the given language (all languages if iLangCode is negative).
     * @param jta
     * @param iLangCode 
     */
    void putDescriptions(JTextArea jta, int iLangCode) {
        assert jta != null;
        for (ArrayList<ComSubprogDesc> a1 : subprogsByName.values()) {
            for (ComSubprogDesc csdo : a1) {
                if (csdo instanceof ComSubprogNativeDesc) {
                    ComSubprogNativeDesc cscdo = (ComSubprogNativeDesc) csdo;
                    cscdo.putDescription(jta, iLangCode);
                }
            }
        }
    }
    
    /**
     * Resets the container to the state where it contains only native programs
     */
    void resetToNativeSubprogramsOnly() {
    	subprogsByName.clear();
        for (ComSubprogNativeDesc ncsdo : nativeSubprogs) {
            doAddNativeSubprogDescObject(ncsdo);
        }
    }
    
    
    void putAutocompletionInformation(AutoCompletioner ac) {
    	assert ac != null;
    	
        //Autocompletion information is added to the autocompleter
        //Only for native commands
        
        for (ComSubprogDesc csdo : nativeSubprogs) {
            if (csdo.getParamsCnt() > 0) {
                ac.addString(csdo.sNameOriginal + '(');
            } else {
                ac.addString(csdo.sNameOriginal + "()");
            }
        }
    }
}
