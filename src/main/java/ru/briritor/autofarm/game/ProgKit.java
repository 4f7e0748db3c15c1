/*
 * Keeps a programmable entity's program text, compiles it into micro commands for a Runtime that
 * runs on each tick, and provides a Swing editor for that text. Text moves from the editor into
 * programData through setProgram, then to the Compiler in compile or verifyProgram; success
 * installs the micro commands into the Runtime, and errors come back through reportError, which
 * stores them and forwards them to the panel. The shared flags changes, errorMessage and
 * editorMode decide which menu actions are enabled and what the file label and editor show.
 * createMenu and createProgEditKit must run before the menu actions and the panel exist, and a
 * deserialized kit needs setEntityProgrammable before natives are registered.
 */
package ru.briritor.autofarm.game;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.TextUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

import ru.briritor.autofarm.AutoFarm;
import ru.briritor.autofarm.game.pl.AutoCompletionData;
import ru.briritor.autofarm.game.pl.AutoCompletioner;
import ru.briritor.autofarm.game.pl.Compiler;
import ru.briritor.autofarm.game.pl.ErrorMessage;
import ru.briritor.autofarm.game.pl.ErrorReporter;
import ru.briritor.autofarm.game.pl.MicroCommand;
import ru.briritor.autofarm.game.pl.NavigationData;
import ru.briritor.autofarm.game.pl.NavigationWindow;
import ru.briritor.autofarm.game.pl.ProgramData;
import ru.briritor.autofarm.game.pl.Runtime;
import ru.briritor.autofarm.game.pl.TokenizedProgram;
import ru.briritor.autofarm.game.pl.Tokenizer;
import ru.briritor.autofarm.gui.GUIEntityControl;
import ru.briritor.autofarm.gui.TextRes;

/**
 * Only sProgram, the two ROM counters and bnAutoCompile are serialized by default; every other
 * field is transient and is rebuilt by the constructor or readObject.
 */
public class ProgKit implements Serializable, GUIEntityControl.IGECOnClose, ErrorReporter {
	private static final long serialVersionUID = 3629884268587076703L;
	
	/**
	 * Null after deserialization until setEntityProgrammable is called.
	 */
	private transient IEntityProgrammable entityProgrammable;
	/**
	 * Synchronized with programData only in writeObject; programData holds the live text the rest
	 * of the class uses.
	 */
	private String sProgram;
	private transient ProgramData programData; //Program text and the file it belongs to.
	
	private transient Runtime runtime;
	/**
	 * compile decrements this only while it is positive, so a negative value never changes, and a
	 * value of 0 disables the compile button in updateState.
	 */
	private int iROMsQuantityCurrent; //Current number of remaining ROMs. If < 0 then unlimited.
	private transient Compiler compiler;
	private int iROMsQuantityMax; //Max number of ROMs that can be installed on this control.
	/**
	 * When false, the program is editable whenever the runtime is not OK, the panel runs delayed
	 * verification, and reportError prints to standard output when no panel exists.
	 */
	private boolean bnAutoCompile;
	private transient boolean bnDoTicks; //If true, then prog will be run by tick().
	/**
	 * Starts true in the constructor, so a new kit counts as unsaved; after deserialization it
	 * takes the default false.
	 */
	private transient boolean changes; //If true, the program has unsaved changes.
	private transient ProgEditPanel progEditPanel;
	private transient ActionNewProgram actionNewProgram;
	private transient ActionOpenProgram actionOpenProgram;
	private transient ActionReloadProgram actionReloadProgram;
	private transient ActionSaveProgram actionSaveProgram;
	private transient ActionSaveProgramAs actionSaveProgramAs;
	private transient ActionNavigateToError actionNavigateToError;
	/**
	 * The last reported error, kept so that a panel created later can still show it; it is cleared
	 * before each compile and verification.
	 */
	private transient ErrorMessage errorMessage;
	
	private transient boolean editorMode; //If true the program is in editor mode and can be modified.
	
	/**
	 * Copies the current text into sProgram before the default write, then appends the runtime
	 * stack size and the maximum number of command executions as two ints; readObject reads them
	 * back in the same order. programData and runtime must be non-null here.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		sProgram = programData.getProgram(); //Force save changes to variable.
		out.defaultWriteObject();
		out.writeInt(runtime.getStackSize());
		out.writeInt(runtime.getMaxCmdExecs());
	}
	
	/**
	 * Rebuilds the transient state: the text with no file name, a new Runtime from the two ints,
	 * ticking on, and a new Compiler. This Runtime receives no compiled program here, and natives
	 * are not registered until setEntityProgrammable.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		programData = new ProgramData(sProgram, null);
		int stackSize = in.readInt();
		int maxCmdExecs = in.readInt();
		runtime = new Runtime(this, stackSize, maxCmdExecs);
		bnDoTicks = true;
		compiler = new Compiler(this);
	}
	
	/**
	 * Can succeed only while entityProgrammable is null; the constructor always sets it, so only a
	 * deserialized kit can take this path. The natives are added to the compiler that readObject
	 * created.
	 */
	final void setEntityProgrammable(IEntityProgrammable entityProgrammable) {
		if (this.entityProgrammable != null)
			throw new IllegalStateException("entityProgrammable is already initialized");
		if (entityProgrammable == null)
			throw new NullPointerException("entityProgrammable == null");
		this.entityProgrammable = entityProgrammable;
		this.entityProgrammable.addNatives(compiler);
	}
	
	/* Initialize some component fields. */
	public ProgKit(IEntityProgrammable entityProgrammable, int stackSize, int iMaxCmdExecs, int iROMsQuantityMax, int iROMsQuantityCurrent, boolean bnAutoCompile) {
		if (entityProgrammable == null)
			throw new IllegalArgumentException();
		// The Runtime and Compiler both receive this kit; the compiler must exist before
		// addNatives registers the entity's natives with it.
		runtime = new Runtime(this, stackSize, iMaxCmdExecs);
		this.entityProgrammable = entityProgrammable;
		this.iROMsQuantityMax = iROMsQuantityMax;
		this.iROMsQuantityCurrent = iROMsQuantityCurrent;
		bnDoTicks = true;
		this.bnAutoCompile = bnAutoCompile;
		this.changes = true;
		programData = new ProgramData("", null);
		compiler = new Compiler(this);
		entityProgrammable.addNatives(compiler);
	}
	
	public boolean isAutoCompile() {
		return bnAutoCompile;
	}
	
	public void setAutoCompile(boolean bnAutoCompile) {
		this.bnAutoCompile = bnAutoCompile;
	}
	
	/* Set program data to be used when reloading, saving, etc. */
	void setProgramData(ProgramData programData) {
		// The assert is checked only when assertions are enabled; refreshing the label is a no-op
		// while there is no panel.
		assert (programData != null);
		this.programData = programData;
		updateFileNameLabel();
	}
	
	/* Get program data used for reloading, saving, etc. */
	ProgramData getProgramData() {
		return programData;
	}
	
	/* Set program file name without reloading the program. */
	private void setProgramFileName(String sFileName) {
		// Keeps the current text and swaps in the new name by replacing the ProgramData object.
		programData = new ProgramData(programData.getProgram(), sFileName);
		updateFileNameLabel();
	}
	
	/* Set program. */
	public void setProgram(String sProgram) {
		// Keeps the current file name; it neither refreshes the label nor touches the changes
		// flag.
		programData = new ProgramData(sProgram, programData.getFileName());
	}
	
	/**
	 * Reads the file named in programData into both programData and the editor. progEditPanel must
	 * be non-null whenever the file exists. When the name is empty or the file is missing, the
	 * text is left alone but the changes flag is still cleared.
	 */
	private void loadProgramFromFile() {
		String sFileName = getProgramData().getFileName();
		if (sFileName != null && !sFileName.equals("")) {
			File file = new File(sFileName);
			if (file.exists()) {
				String sProgram = getTextStringFromFile(file);
				// файл не прочитан: программа в редакторе и её правки остаются
				if (sProgram == null)
					return;
				setProgram(sProgram);
				progEditPanel.reloadProgramFromProgramData();
			}
		}
		// Must come after reloadProgramFromProgramData: setText fires document events that set
		// changes again, so clearing it earlier would leave the label marked unsaved.
		clearChanges();
	}
	
	/**
	 * Appends "\n" after every line readLine returns, so line endings become "\n" and a final
	 * newline is always present; for example, "a\r\nb" yields "a\nb\n". Any I/O failure returns
	 * null.
	 */
	private String getTextStringFromFile(File file) {
		assert (file != null);
		String text;
		// FileReader and FileWriter use the platform default charset.
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			StringBuilder sbProgram = new StringBuilder(2048);
			String sLine;
			while ((sLine = in.readLine()) != null) sbProgram.append(sLine + "\n");
			text = sbProgram.toString();
		} catch (FileNotFoundException e) {
			text = null;
		} catch (IOException e) {
			text = null;
		}
		return text;
	}
	
	/* Saves program to its file. */
	private void saveProgramToFile() {
		String sFileName = getProgramData().getFileName();
		if (sFileName != null && !sFileName.equals("")
				&& writeStringToFile(new File(sFileName), progEditPanel.getProgram()))
			clearChanges();
		updateActionsState();
		updateFileNameLabel();
	}
	
	private boolean writeStringToFile(File file, String text) {
		assert (file != null);
		assert (text != null);
		try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
			out.write(text, 0, text.length());
		} catch (IOException e) {
			// A false result leaves the changes flag set, so Save stays enabled.
			return false;
		}
		return true;
	}
	
	/* Returns linked Runtime. */
	public Runtime getRuntime() {
		return runtime;
	}
	
	public int getROMsQuantity() {
		return iROMsQuantityCurrent;
	}
	
	public void setROMsQuantity(int iROMsQuantity) {
		// Zero and negative values are ignored, so this method only ever sets a positive count.
		if (iROMsQuantity <= 0) return;
		this.iROMsQuantityCurrent = iROMsQuantity;
		if (progEditPanel != null)
			progEditPanel.updateState();
	}
	
	/* The control must implement method that is called every tick and calls this method.
	 * This method calls Runtime.tick(). */
	public void tick() {
		if (bnDoTicks)
			runtime.tick();
	}
	
	/**
	 * A negative offset clears the highlight without adding one; nothing happens while no panel is
	 * open.
	 */
	public void setCurrentLineHighlight(int iOffset, int iLength) {
		if (progEditPanel != null)
			progEditPanel.setHighlight(iOffset, iLength);
	}
	
	void setDoTicks(boolean bnDoTicks) {
		this.bnDoTicks = bnDoTicks;
		// Turning ticks off also zeroes the runtime's remaining command executions.
		if (!bnDoTicks)
			runtime.setCmdExecsRemainedToZero();
	}
	
	/* Parse the program contents. Return true if parsed successfully. Gets program from the program data. */
	public boolean compile() {
		// The Compiler was given this kit as its ErrorReporter. The previous error is cleared
		// first, so actions that depend on errorMessage reflect only this compile.
		compiler.setProgram(getProgramData().getProgram());
		clearErrorMessage();
		MicroCommand[] aMicroCommand = compiler.compile();
		if (aMicroCommand != null) {
			runtime.setProgram(aMicroCommand);
			// One ROM is used per successful compile: 3 becomes 2, 0 stays 0, and -1 stays -1,
			// which keeps the count unlimited.
			if (iROMsQuantityCurrent > 0)
				iROMsQuantityCurrent--;
			updateActionsState();
		}
		// A null array means the compile failed, and the runtime keeps whatever program it already
		// had.
		return aMicroCommand != null;
	}
	
	/* Analyse the program contents. Returns compilation result. */
	private boolean verifyProgram() {
		// Same input as compile, but nothing is installed into the runtime and no ROM is used.
		updateCompilerProgram();
		clearErrorMessage();
		return compiler.verify();
	}
	
	/* Sets compiler's program to the current program data. */
	private void updateCompilerProgram() {
		compiler.setProgram(programData.getProgram());
	}
	
	/**
	 * After the panel reference is dropped, the null checks turn later highlight, label and state
	 * updates into no-ops.
	 */
	public void handleClose() {
		progEditPanel.setHighlight(-1, 0);
		progEditPanel = null;
	}
	
	public void createMenu(JMenuBar menuBar) {
		if (menuBar == null) return;
		// Menu captions come from literals; the action objects are kept in fields so
		// updateActionsState can enable or disable them, and they stay null until this method
		// runs.
		JMenu progMenu = new JMenu("\u041f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0430");
		menuBar.add(progMenu);
		JMenuItem jmiNew = new JMenuItem();
		JMenuItem jmiOpen = new JMenuItem();
		JMenuItem jmiReload = new JMenuItem();
		JMenuItem jmiSave = new JMenuItem();
		JMenuItem jmiSaveAs = new JMenuItem();
		actionNewProgram = new ActionNewProgram("\u041d\u043e\u0432\u0430\u044f", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		actionOpenProgram = new ActionOpenProgram("\u041e\u0442\u043a\u0440\u044b\u0442\u044c...", KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		actionReloadProgram = new ActionReloadProgram("\u041f\u0435\u0440\u0435\u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c", KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
		actionSaveProgram = new ActionSaveProgram("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		actionSaveProgramAs = new ActionSaveProgramAs("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u043a\u0430\u043a...", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		jmiNew.setAction(actionNewProgram);
		jmiOpen.setAction(actionOpenProgram);
		jmiReload.setAction(actionReloadProgram);
		jmiSave.setAction(actionSaveProgram);
		jmiSaveAs.setAction(actionSaveProgramAs);
		progMenu.add(jmiNew);
		progMenu.add(jmiOpen);
		progMenu.addSeparator();
		progMenu.add(jmiReload);
		progMenu.addSeparator();
		progMenu.add(jmiSave);
		progMenu.add(jmiSaveAs);
		
		JMenu navigateMenu = new JMenu("\u041f\u0435\u0440\u0435\u0439\u0442\u0438");
		menuBar.add(navigateMenu);
		JMenuItem jmiGotoSubprog = new JMenuItem();
		JMenuItem jmiToErr = new JMenuItem();
		// Held only locally, because its enabled state is never changed afterward.
		ActionNavigate actionNavigate = new ActionNavigate("\u041a \u043f\u043e\u0434\u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435...", KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
		actionNavigateToError = new ActionNavigateToError("\u041a \u043e\u0448\u0438\u0431\u043a\u0435", KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
		jmiGotoSubprog.setAction(actionNavigate);
		jmiToErr.setAction(actionNavigateToError);
		navigateMenu.add(jmiGotoSubprog);
		navigateMenu.add(jmiToErr);
		
		updateActionsState();
	}
	
	/**
	 * Both the panel and the kit are registered for close notification: the panel stops its
	 * verification timer and copies text back, and the kit drops its panel reference. The second
	 * tab shows the compiler's read-only descriptions for the current language.
	 */
	void createProgEditKit(GUIEntityControl.ECTabbedPane tabbedPane) {
		ProgEditPanel progPanel = new ProgEditPanel();
		this.progEditPanel = progPanel;
		tabbedPane.registerGECOnClose(progPanel);
		tabbedPane.registerGECOnClose(this);
		GUIEntityControl.JGridBagPanel programPanel = tabbedPane.getPanel(TextRes.getStr("PROGRAM"));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.5;
		gbc.weighty = 0.5;
		programPanel.add(progPanel, gbc);
		programPanel.setAddFiller(false);
		
		GUIEntityControl.JGridBagPanel subprogramsPanel = tabbedPane.getPanel(TextRes.getStr("SUBPROGRAMS"));
		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 16));
		compiler.putDescriptions(textArea, AutoFarm.getLangID());
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		subprogramsPanel.add(scrollPane, gbc);
		subprogramsPanel.setAddFiller(false);
		
		if (errorMessage != null)
			progEditPanel.setErrorMessage(errorMessage);
	}
	
	/**
	 * Creates a panel lazily when none exists; a panel created this way is not registered with any
	 * tabbed pane.
	 */
	public ProgEditPanel getProgEditPanel() {
		if (progEditPanel == null)
			progEditPanel = new ProgEditPanel();
		return progEditPanel;
	}
	
	/**
	 * Shows the error in the panel when one is open; with manual compile and no panel, the only
	 * output is standard output.
	 */
	public void reportError(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
		if (progEditPanel != null) {
			progEditPanel.setErrorMessage(errorMessage);
			progEditPanel.updateState();
		}
		if (!bnAutoCompile && progEditPanel == null)
			System.out.println(errorMessage);
		updateActionsState();
	}
	
	private boolean isEditable() {
		// Example: with auto-compile off and a runtime that is not OK, the program can be edited
		// even outside editor mode.
		return editorMode || (!bnAutoCompile && !getRuntime().isOK());
	}
	
	private void setChanges() {
		// Acts only on a change of state, so repeated keystrokes do not refresh the actions and
		// label each time.
		if (!changes) {
			changes = true;
			updateActionsState();
			updateFileNameLabel();
		}
	}
	
	private void clearChanges() {
		if (changes) {
			changes = false;
			updateActionsState();
			updateFileNameLabel();
		}
	}
	
	private void clearErrorMessage() {
		errorMessage = null;
		updateActionsState();
	}
	
	/**
	 * Each action is null-checked because the actions exist only after createMenu. Example: an
	 * editable kit with no file gets New and Open enabled, Reload disabled and Save enabled; Save
	 * As is never disabled here.
	 */
	private void updateActionsState() {
		boolean bnEditable = isEditable();
		String sFileName = getProgramData().getFileName();
		boolean bnHasFile = sFileName != null && !sFileName.equals("");
		if (actionNewProgram != null)
			actionNewProgram.setEnabled(bnEditable);
		if (actionOpenProgram != null)
			actionOpenProgram.setEnabled(bnEditable);
		if (actionReloadProgram != null)
			actionReloadProgram.setEnabled(bnEditable && bnHasFile);
		if (actionSaveProgram != null)
			actionSaveProgram.setEnabled(changes || !bnHasFile);
		if (actionNavigateToError != null)
			actionNavigateToError.setEnabled(errorMessage != null);
	}
	
	private void updateFileNameLabel() {
		if (progEditPanel != null)
			progEditPanel.updateFileNameLabel();
	}
	
	private class ActionNewProgram extends AbstractAction {
		ActionNewProgram(String sName, KeyStroke ks) {
			super(sName);
			if (ks != null)
				putValue(Action.ACCELERATOR_KEY, ks);
		}
		public void actionPerformed(ActionEvent arg0) {
			// An empty name makes the label show the placeholder. The changes flag is set
			// explicitly because a new empty program is always unsaved.
			setProgramData(new ProgramData("", ""));
			progEditPanel.reloadProgramFromProgramData();
			setChanges();
		}
	}
	
	private class ActionOpenProgram extends AbstractAction {
		ActionOpenProgram(String sName, KeyStroke ks) {
			super(sName);
			if (ks != null)
				putValue(Action.ACCELERATOR_KEY, ks);
		}
		public void actionPerformed(ActionEvent arg0) {
			JFileChooser fc;
			String sFileName = getProgramData().getFileName();
			if (sFileName != null && !sFileName.equals(""))
				fc = new JFileChooser(sFileName);
			else
				fc = new JFileChooser();
			fc.setFileFilter(new FileNameExtensionFilter("Текстовые файлы", "txt"));
			// The name is set before loading, so loadProgramFromFile reads the newly chosen path.
			if (fc.showOpenDialog(progEditPanel) == JFileChooser.APPROVE_OPTION) {
				setProgramFileName(fc.getSelectedFile().getAbsolutePath());
				loadProgramFromFile();
			}
		}
	}
	
	private class ActionReloadProgram extends AbstractAction {
		ActionReloadProgram(String sName, KeyStroke ks) {
			super(sName);
			if (ks != null)
				putValue(Action.ACCELERATOR_KEY, ks);
		}
		public void actionPerformed(ActionEvent arg0) {
			loadProgramFromFile();
		}
	}
	
	private class ActionSaveProgram extends AbstractAction {
		ActionSaveProgram(String sName, KeyStroke ks) {
			super(sName);
			if (ks != null)
				putValue(Action.ACCELERATOR_KEY, ks);
		}
		public void actionPerformed(ActionEvent e) {
			// Without a file name, Save behaves like Save As.
			String sFileName = getProgramData().getFileName();
			if (sFileName != null && !sFileName.equals(""))
				saveProgramToFile();
			else
				actionSaveProgramAs.actionPerformed(e);
		}
	}
	
	private class ActionSaveProgramAs extends AbstractAction {
		ActionSaveProgramAs(String sName, KeyStroke ks) {
			super(sName);
			if (ks != null)
				putValue(Action.ACCELERATOR_KEY, ks);
		}
		public void actionPerformed(ActionEvent arg0) {
			JFileChooser fc;
			String sFileName = getProgramData().getFileName();
			if (sFileName != null && !sFileName.equals(""))
				fc = new JFileChooser(sFileName);
			else
				fc = new JFileChooser();
			fc.setFileFilter(new FileNameExtensionFilter("Текстовые файлы", "txt"));
			if (fc.showSaveDialog(progEditPanel) == JFileChooser.APPROVE_OPTION) {
				// The new name is stored first because saveProgramToFile writes to the name held
				// in programData.
				setProgramFileName(fc.getSelectedFile().getAbsolutePath());
				saveProgramToFile();
			}
		}
	}
	
	private class ActionNavigate extends AbstractAction {
		ActionNavigate(String sName, KeyStroke ks) {
			super(sName);
			if (ks != null)
				putValue(Action.ACCELERATOR_KEY, ks);
		}
		
		public void actionPerformed(ActionEvent arg0) {
			if (progEditPanel != null) {
				// Tokenizes the live editor text, not programData, so unsaved edits are included.
				TokenizedProgram tp = Tokenizer.tokenizeProgram(progEditPanel.getProgram(), null);
				NavigationData[] aNavigationData = NavigationData.generateNavigationData(tp);
				new NavigationWindow(aNavigationData, progEditPanel.jtaProgram).showWindow();
			}
		}
	}
	
	private class ActionNavigateToError extends AbstractAction {
		ActionNavigateToError(String sName, KeyStroke ks) {
			super(sName);
			if (ks != null)
				putValue(Action.ACCELERATOR_KEY, ks);
		}
		
		public void actionPerformed(ActionEvent arg0) {
			ErrorMessage errorMessage = ProgKit.this.errorMessage;
			if (errorMessage != null) {
				if (progEditPanel != null)
					progEditPanel.jtaProgram.setCaretPosition(errorMessage.getOffset());
			}
		}
		
	}
	
	/**
	 * Program editor at the top and a compile area below it holding the console, the compile
	 * button and the file-name label. The compile area is hidden while the runtime is OK. As a
	 * DelayTimer action it runs verification after edits pause.
	 */
	public class ProgEditPanel extends JPanel implements GUIEntityControl.IGECOnClose, DelayTimer.DelayTimerAction {
		private static final long serialVersionUID = 6942502528292343434L;
		
		private JTextArea jtaProgram;
		private JTextArea jtaConsole;
		private JButton jbCompile;
		private JPanel jpCompile;
		private JLabel jlFileName;
		/**
		 * Shared by the red error painter and the current-line painter; each path removes all
		 * highlights before adding its own, so only one of them shows at a time.
		 */
		private final Highlighter highlighter;
		private final Highlighter.HighlightPainter hlPainter;
		private final Highlighter.HighlightPainter hlPainterCurLine;
		private DelayTimer verificationDelayTimer;
		
		ProgEditPanel() {
			super(new GridBagLayout());
			
			GridBagConstraints gbc = new GridBagConstraints();
			
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 0.5;
			gbc.weighty = 0.5;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			
			// Takes its initial text from programData when the panel is built.
			JTextArea jtaProgram = new JTextArea(getProgramData().getProgram());
			this.jtaProgram = jtaProgram;
			InputMap inputMap = jtaProgram.getInputMap();
			ActionMap actionMap = jtaProgram.getActionMap();
			// A new Object as the binding key cannot clash with names already in the action map.
			Object actionName = new Object();
			ActionAutoCompletion actionAutoCompletion = new ActionAutoCompletion("\u0410\u0432\u0442\u043e\u0434\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435", KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK));
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK), actionName);
			actionMap.put(actionName, actionAutoCompletion);
			jtaProgram.setFont(new Font(Font.MONOSPACED, 0, 20));
			jtaProgram.setTabSize(4);
			((AbstractDocument) jtaProgram.getDocument()).setDocumentFilter(new DocFilterIndent());
			this.highlighter = jtaProgram.getHighlighter();
			this.hlPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.red);
			this.hlPainterCurLine = new FullLineHighlighter(new Color(0x9000));
			
			add(new JScrollPane(jtaProgram), gbc);
			
			JPanel jpCompile = new JPanel(new GridBagLayout());
			this.jpCompile = jpCompile;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weighty = 0.1;
			gbc.gridy = 1;
			add(jpCompile, gbc);
			
			JTextArea jtaConsole = new JTextArea("");
			this.jtaConsole = jtaConsole;
			jtaConsole.setEditable(false);
			jtaConsole.setWrapStyleWord(true);
			jtaConsole.setLineWrap(true);
			jpCompile.add(new JScrollPane(jtaConsole), gbc);
			
			JButton jbCompile = new JButton(TextRes.getStr("COMPILE"));
			this.jbCompile = jbCompile;
			Dimension defSize = new Dimension(139, 26);
			jbCompile.setMinimumSize(defSize);
			jbCompile.setSize(defSize);
			jbCompile.setName("jbCompile");
			jbCompile.setPreferredSize(new Dimension(139, 26));
			
			JPanel jpButtonContainer = new JPanel(new GridBagLayout());
			jpButtonContainer.setName("jpCompile");
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridx = 0;
			gbc.gridy = GridBagConstraints.RELATIVE;
			gbc.weightx = 0.5;
			gbc.weighty = 0;
			jpCompile.add(jpButtonContainer, gbc);
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.gridx = GridBagConstraints.RELATIVE;
			gbc2.gridy = 0;
			gbc2.anchor = GridBagConstraints.LINE_START;
			jpButtonContainer.add(jbCompile, gbc2);
			gbc2.insets.left = 4;
			gbc2.weightx = 0.5;
			jlFileName = new JLabel();
			jpButtonContainer.add(jlFileName, gbc2);
			
			jbCompile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// Deferred to the event thread: clears the console, copies the editor text
					// into programData and compiles; the state is refreshed only when the compile
					// succeeds.
					SwingUtilities.invokeLater(new Runnable() { public void run() {
						ProgEditPanel.this.clearConsole();
						setProgram(jtaProgram.getText());
						if (compile())
							ProgEditPanel.this.updateState();
					}});
				}
			});
			
			// Any edit removes highlights, marks the program unsaved and restarts the verification
			// delay.
			jtaProgram.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent arg0) {
					setChangesInDocument();
				}
				
				public void insertUpdate(DocumentEvent arg0) {
					setChangesInDocument();
				}
				
				public void changedUpdate(DocumentEvent arg0) {
					setChangesInDocument();
				}
			});
			
			// Verification starts here only for manual-compile kits; setEditorMode starts it for
			// the others.
			if (!bnAutoCompile)
				initializeVerification();

			if (ProgKit.this.errorMessage != null)
				setErrorMessage(ProgKit.this.errorMessage);
			updateState();
			
			updateFileNameLabel();
		}
		
		private void initializeVerification() {
			// The timer is created once and reused; scheduleAction is called again on each edit.
			if (verificationDelayTimer == null)
				verificationDelayTimer = new DelayTimer(1000, this);
			verificationDelayTimer.scheduleAction();
		}
		
		private void setChangesInDocument() {
			highlighter.removeAllHighlights();
			ProgKit.this.setChanges();
			if (verificationDelayTimer != null)
				verificationDelayTimer.scheduleAction();
		}
		
		public String getProgram() {
			String s;
			Document doc = jtaProgram.getDocument();
			try {
				s = doc.getText(0, doc.getLength());
			} catch (BadLocationException e) {
				// A read failure yields an empty string rather than an exception.
				s = "";
			}
			return s;
		}
		
		void updateFileNameLabel() {
			String sFileName = ProgKit.this.getProgramData().getFileName();
			// Example: a file with unsaved changes shows its name with "*" appended; with no name,
			// the placeholder literal is shown instead.
			if (sFileName == null || sFileName.equals(""))
				sFileName = "\u0411\u0435\u0437 \u0438\u043c\u0435\u043d\u0438";
			if (ProgKit.this.changes)
				sFileName += "*";
			jlFileName.setText(sFileName);
		}
		
		void reloadProgramFromProgramData() {
			// setText fires document events, which mark changes and restart the timer through
			// setChangesInDocument.
			jtaProgram.setText(ProgKit.this.getProgramData().getProgram());
			if (verificationDelayTimer != null)
				verificationDelayTimer.scheduleAction();
		}
		
		void clearConsole() {
			Document doc = jtaConsole.getDocument();
			try {
				doc.remove(0, doc.getLength());
			} catch (BadLocationException e) {
				return;
			}
		}
		
		/**
		 * Runs on the event thread. A negative offset only clears the highlight, and an invalid
		 * range is dropped silently.
		 */
		void setHighlight(final int iOffset, final int iLength) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					highlighter.removeAllHighlights();
					if (iOffset >= 0)
						try {
							highlighter.addHighlight(iOffset, iOffset + iLength, hlPainterCurLine);
						} catch (BadLocationException e) {
							return;
						}
				}
			});
		}
		
		/**
		 * A null message only clears the console. An error with length 0 shows its text but
		 * removes every highlight without adding a new one.
		 */
		void setErrorMessage(final ErrorMessage errorMessage) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ProgEditPanel.this.clearConsole();
					if (errorMessage != null) {
						jtaConsole.append(errorMessage.getMessage());
						highlighter.removeAllHighlights();
						if (errorMessage.getLength() > 0)
							try {
								highlighter.addHighlight(errorMessage.getOffset(),
										errorMessage.getOffset() + errorMessage.getLength(),
										hlPainter);
							} catch (BadLocationException e) {
								//Swallow exception.
							}
					}
				}
			});
		}
		
		/* Enables editor mode that lets the user to change the program at any time. */
		public void setEditorMode() {
			ProgKit.this.editorMode = true;
			updateState();
			initializeVerification();
		}
		
		/**
		 * Runs on the event thread. The compile area is visible only while the runtime is not OK.
		 * The button is enabled outside editor mode when ROMs are not 0, so a negative, unlimited
		 * count keeps it enabled.
		 */
		void updateState() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					boolean bnOK = runtime.isOK();
					jtaProgram.setEditable(editorMode || isEditable());
					jpCompile.setVisible(!bnOK);
					jbCompile.setEnabled(!editorMode && iROMsQuantityCurrent != 0);
					jbCompile.setVisible(!editorMode);
				}
			});
		}
		
		/**
		 * Scans back from the caret over letters and digits. Example: with "abc foo1" and the
		 * caret at 8, i stops at the space at 3, moves to 4, and the result is "foo1". It returns
		 * "" at position 0 or after a non-alphanumeric character.
		 */
		String getWordAtCaret() {
			Caret caret = jtaProgram.getCaret();
			int iCaretPosition = caret.getDot();
			String sText = getProgram();
			int i = iCaretPosition - 1;
			if (i < 0) return "";
			do {
				char c = sText.charAt(i);
				if (Character.isLetter(c) || Character.isDigit(c))
					i--;
				else break;
			} while (i >= 0);
			i++;
			return sText.substring(i, iCaretPosition);
		}
		
		/**
		 * Manual-compile kits copy the editor text back into programData before the timer thread
		 * is terminated.
		 */
		public void handleClose() {
			if (!bnAutoCompile)
				setProgram(jtaProgram.getText());
			if (verificationDelayTimer != null)
				verificationDelayTimer.terminateThread();
		}
		
		/**
		 * Copies the editor text and verifies it; the console is cleared only on success, and
		 * failures arrive through reportError.
		 */
		public void delayTimerAction() {
			setProgram(getProgram());
			if (verifyProgram())
				clearConsole();
		}
		
		/**
		 * Only an inserted text of exactly "\n" is changed, so pasted multi-line text keeps its
		 * own indentation. Example: pressing Enter on the line "\tif x" inserts "\n\t".
		 */
		private class DocFilterIndent extends DocumentFilter {
			public void insertString(FilterBypass fb, int i, String s, AttributeSet attributeSet)
					throws BadLocationException {
				if (s.equals("\n"))
					s = createIndentString(fb.getDocument(), i);
				super.insertString(fb, i, s, attributeSet);
			}
			public void replace(FilterBypass fb, int i, int j, String s, AttributeSet attributeSet)
					throws BadLocationException {
				if (s.equals("\n"))
					s = createIndentString(fb.getDocument(), i);
				super.replace(fb, i, j, s, attributeSet);
			}
			
			/* Builds a line break followed by the leading whitespace of the line at the given offset. */
			private String createIndentString(Document doc, int i) {
				StringBuilder sb = new StringBuilder(8);
				sb.append("\n");
				Element e = doc.getDefaultRootElement();
				// Start offset of the line that contains the insertion point.
				int iStartOffset = e.getElement(e.getElementIndex(i)).getStartOffset();
				String sChar;
				while (true) {
					try {
						// The loop stops at the first character that is neither a space nor a tab,
						// or at the end of the document, where getText throws.
						sChar = doc.getText(iStartOffset, 1);
					} catch (BadLocationException e2) {
						break;
					}
					if(sChar != null && (sChar.equals(" ") || sChar.equals("\t"))) {
						sb.append(sChar);
						iStartOffset++;
					} else break;
				}
				return sb.toString();
			}
		}
		
		private class ActionAutoCompletion extends AbstractAction {
			private AutoCompletionData acd;
			
			ActionAutoCompletion(String sName, KeyStroke ks) {
				super(sName);
				if (ks != null)
					putValue(Action.ACCELERATOR_KEY, ks);
				// The completion data is built once per action from the compiler and its
				// registered natives.
				acd = new AutoCompletionData(compiler);
			}
			
			public void actionPerformed(ActionEvent ae) {
				String sWordToReplace = getWordAtCaret();
				TokenizedProgram tp = Tokenizer.tokenizeProgram(getProgram(), null);
				int dot = jtaProgram.getCaretPosition();
				AutoCompletioner ac = acd.getAutoCompletioner(tp, dot);
				if (ac != null) {
					String sString = ac.completeString(sWordToReplace);
					Caret caret = jtaProgram.getCaret();
					// The caret is read again because the tokenize and lookup steps run on the
					// text before any replacement.
					dot = caret.getDot();
					if (sString.length() > 0) {
						if (verificationDelayTimer != null)
							verificationDelayTimer.scheduleAction();
						// The word before the caret is replaced by the completion; the timer is
						// rescheduled because this edit should be verified too.
						jtaProgram.replaceRange(sString, dot - sWordToReplace.length(), dot);
					}
					if (ac.hasVariants()) {
						JPopupMenu variantsPopupMenu = new JPopupMenu();
						Iterator<String> itVariantsIterator = ac.getVariantsIterator();
						// Read after the replacement so that each variant is anchored to the end
						// of the inserted text.
						dot = caret.getDot();
						while (itVariantsIterator.hasNext()) {
							String sVariant = itVariantsIterator.next();
							variantsPopupMenu.add(new CompletionVariant(sVariant, sString, dot));
						}
						try {
							Rectangle rectCaret = jtaProgram.modelToView(dot);
							variantsPopupMenu.show(jtaProgram, rectCaret.x, rectCaret.y);
						} catch (BadLocationException e) {
							//Swallow exception.
						}
					}
				}
			}
		}
		
		private class CompletionVariant extends AbstractAction {
			private final String completedWord;
			private final String completionVariant;
			private final int caretPosition;
			
			/**
			 * The replaced range is fixed when the popup is built and assumes the text before
			 * caretPosition has not changed since then.
			 */
			CompletionVariant(String completionVariant, String completedWord, int caretPosition) {
				super(completionVariant);
				this.completionVariant = completionVariant;
				this.completedWord = completedWord;
				this.caretPosition = caretPosition;
			}
			
			public void actionPerformed(ActionEvent ae) {
				if (verificationDelayTimer != null)
					verificationDelayTimer.scheduleAction();
				// Example: completedWord "pri" and caretPosition 10 replace offsets 7 to 10 with
				// the chosen variant.
				jtaProgram.replaceRange(completionVariant, caretPosition - completedWord.length(), caretPosition);
			}
		}
		
	}
	
	/**
	 * Paints the whole width of each affected row, starting at x = 0, rather than only the span of
	 * the characters.
	 */
	public static class FullLineHighlighter extends DefaultHighlighter.DefaultHighlightPainter {

		FullLineHighlighter(Color color) {
			super(color);
		}
		
		@Override
		public void paint(Graphics g, int iOffset0, int iOffset1, Shape bounds, JTextComponent textComponent) {
			try {
				TextUI textUI = textComponent.getUI();
				
				Rectangle startRect = textUI.modelToView(textComponent, iOffset0);
				Rectangle endRect = textUI.modelToView(textComponent, iOffset1);
				Color color = getColor();
				
				if (color == null)
					g.setColor(textComponent.getSelectionColor());
				else
					g.setColor(color);


				// A range on one row gets one band. Otherwise the first row, any rows in between
				// and the last row are filled separately; the middle fill is skipped when the two
				// rows touch.
				if (startRect.y == endRect.y) {
					Rectangle singleRect = startRect.union(endRect);
					g.fillRect(0, singleRect.y, textComponent.getWidth(), singleRect.height);
				} else {
					g.fillRect(0, startRect.y, textComponent.getWidth(), startRect.height);
					if (startRect.y + startRect.height != endRect.y)
						g.fillRect(
								0, startRect.y + startRect.height,
								textComponent.getWidth(), endRect.y - (startRect.y + startRect.height));
					g.fillRect(0, endRect.y, textComponent.getWidth(), endRect.height);
				}
			} catch (BadLocationException e) { //Swallow exception. Silently.
				return;
			}
		}
		
		@Override
		public Shape paintLayer(Graphics g, int iOffset0, int iOffset1, Shape bounds, JTextComponent textComponent, View view) {
			Rectangle rect = null;
			Color color = getColor();
			
			if (color == null)
				g.setColor(textComponent.getSelectionColor());
			else
				g.setColor(color);
			
			// When the range covers the whole view, the view's bounds are used; otherwise the
			// rectangle comes from the view's modelToView for the partial range.
			if (iOffset0 == view.getStartOffset() && iOffset1 == view.getEndOffset()) {
				if (bounds instanceof Rectangle)
					rect = (Rectangle) bounds;
				else
					rect = bounds.getBounds();
			} else {
				try {
					Shape shape = view.modelToView(iOffset0, Position.Bias.Forward, iOffset1, Position.Bias.Backward, bounds);
					rect = (shape instanceof Rectangle) ? (Rectangle)shape : shape.getBounds();
				} catch (BadLocationException e) {
					//Ignore Silently.
				}
			}
			
			if (rect != null) {
				// Stretched to the component width, with a minimum of 1 so that a component of
				// zero width still yields a non-empty rectangle.
				rect.width = Math.max(textComponent.getWidth(), 1);
				
				g.fillRect(0, rect.y, rect.width, rect.height);
			}
			return rect;
		}
	}

}
