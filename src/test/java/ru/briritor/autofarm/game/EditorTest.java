/*
 * Tests for the robot program window built by GUIEntityControl: the New menu item clearing the
 * program, the Run button locking the file menu, Ctrl+Space completion, and the delayed live
 * check. Play.textAreas is used both to find the editor, as the first JTextArea in depth-first
 * order, and to drain the Swing event queue before UI state is read. Completion is triggered by
 * looking up the action bound to Ctrl+Space and calling it directly, so no real key event is
 * needed.
 */
package ru.briritor.autofarm.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ru.briritor.autofarm.gui.GUIEntityControl;

/** Окно программы робота, как его открывает щелчок по роботу. */
public class EditorTest {

	/**
	 * Depth-first search for the first JButton whose caption equals sText exactly; sText must not
	 * be null.
	 */
	private static JButton button(Container container, String sText) {
		for (Component component : container.getComponents()) {
			if (component instanceof JButton && sText.equals(((JButton) component).getText()))
				return (JButton) component;
			// A JButton is itself a Container, so a non-matching button is searched into as well.
			if (component instanceof Container) {
				JButton jb = button((Container) component, sText);
				if (jb != null)
					return jb;
			}
		}
		// Null means no match in this subtree; a caller that clicks the result would then fail
		// with a NullPointerException.
		return null;
	}

	@Test
	public void newClearsTheProgramAndRunLocksTheMenu() {
		// Level loads the shared resources, the background and then this map; robots() orders
		// robots by ID, so get(0) is the lowest-ID robot.
		Level level = new Level("maps/map01");
		ProgKit progKit = level.robots().get(0).getProgKit();
		GUIEntityControl gec = new GUIEntityControl(level.robots().get(0));
		JTextArea jtaEditor = Play.textAreas(gec).get(0);
		// New and Open are taken by position: items 0 and 1 of menu 0.
		JMenuItem jmiNew = gec.getJMenuBar().getMenu(0).getItem(0);
		JMenuItem jmiOpen = gec.getJMenuBar().getMenu(0).getItem(1);

		jtaEditor.setText("началоПрограммы\n  шагнуть();\nконецПрограммы\n");
		jmiNew.doClick();
		// Calls the check directly instead of waiting for the timer, so the program data is
		// synchronised with the editor before the asserts.
		progKit.getProgEditPanel().delayTimerAction(); // проверка через секунду после правки
		assertEquals("", jtaEditor.getText());
		assertEquals("", progKit.getProgramData().getProgram());

		jtaEditor.setText("началоПрограммы\n  шагнуть();\nконецПрограммы\n");
		assertTrue(jmiNew.isEnabled());
		// The Run button is located by its caption.
		button(gec, "Запустить").doClick();
		// The result is discarded; the call only flushes pending Swing tasks so the run's UI
		// updates land before the asserts.
		Play.textAreas(gec);
		assertTrue(progKit.getRuntime().isOK());
		assertFalse(jmiNew.isEnabled());
		assertFalse(jmiOpen.isEnabled());
	}

	/** Ctrl+Space в редакторе с текстом sProgram и кареткой в его конце; варианты из всплывшего меню */
	private static List<String> complete(final JTextArea jtaEditor, final String sProgram) throws Exception {
		// Filled on the event thread and read only after invokeAndWait returns.
		final List<String> listVariants = new ArrayList<String>();
		// Text change, completion and menu reading all run on the event thread and finish before
		// this method returns.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				jtaEditor.setText(sProgram);
				jtaEditor.setCaretPosition(sProgram.length());
				// getInputMap() is the WHEN_FOCUSED map; the bound action object is then resolved
				// through the action map.
				Object oAction = jtaEditor.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK));
				jtaEditor.getActionMap().get(oAction).actionPerformed(new ActionEvent(jtaEditor, ActionEvent.ACTION_PERFORMED, ""));
				// Every sub-element of each element on the selected menu path is cast to
				// JMenuItem; if no menu is open, the list stays empty.
				for (MenuElement me : MenuSelectionManager.defaultManager().getSelectedPath())
					for (MenuElement meVariant : me.getSubElements())
						listVariants.add(((JMenuItem) meVariant).getText());
				// Closes the popup so the next call starts with no selected path.
				MenuSelectionManager.defaultManager().clearSelectedPath();
			}
		});
		return listVariants;
	}

	@Test
	public void completionOffersEveryMatchingName() throws Exception {
		Level level = new Level("maps/map01");
		GUIEntityControl gec = new GUIEntityControl(level.robots().get(0));
		JFrame jf = new JFrame();
		JDesktopPane jdp = new JDesktopPane();
		jf.add(jdp);
		// The window sits in a JDesktopPane inside a visible 800x600 frame, so the editor is on
		// screen when a popup is shown at its caret.
		jdp.add(gec);
		gec.setVisible(true);
		((JTabbedPane) gec.getContentPane().getComponent(0)).setSelectedIndex(1);
		jf.setSize(800, 600);
		jf.setVisible(true);
		JTextArea jtaEditor = Play.textAreas(gec).get(0);

		// The prefix "сто" matches the declared сто and стол but not стул.
		String sProgram = "переменная целое сто, стол, стул;\nначалоПрограммы\n  сто";
		assertEquals("[сто, стол]", complete(jtaEditor, sProgram).toString());
		// незакрытый блок, потом закрытые подпрограмма и программа
		sProgram = "подпрограмма а()\n  если (истина) тогда\nконецПодпрограммы\nначалоПрограммы\nконецПрограммы\nпере";
		// The returned variants are ignored; this case checks the text inserted into the editor.
		complete(jtaEditor, sProgram);
		// The editor text is the failure message, so a wrong completion is visible in the report.
		assertTrue(jtaEditor.getText(), jtaEditor.getText().endsWith("\nпеременная"));
		jf.dispose();
	}

	/** Проверка через секунду после правки: правка, пока таймер ждёт, откладывает проверку, и та идёт один раз */
	@Test
	public void theLiveCheckRunsOnceAfterTheLastEdit() throws InterruptedException {
		// Atomic because the counter is bumped from the timer's own thread, not the test thread.
		final AtomicInteger aiChecks = new AtomicInteger();
		// 300 ms delay; trace: schedule at 0 ms, reschedule at 100 ms, so the single run is due
		// near 400 ms, well inside the 1100 ms slept.
		DelayTimer delayTimer = new DelayTimer(300, new DelayTimer.DelayTimerAction() {
			@Override
			public void delayTimerAction() {
				aiChecks.incrementAndGet();
			}
		});
		delayTimer.scheduleAction();
		Thread.sleep(100);
		delayTimer.scheduleAction();
		Thread.sleep(1000);
		// The thread is stopped before the assert, so no late run can change the count.
		delayTimer.terminateThread();
		assertEquals(1, aiChecks.get());
	}

	@Test
	public void completionWorksInAReadOnlyEditor() {
		// On the background map the robot already has a program, which is used as the text to
		// complete.
		Level level = new Level("maps/background");
		GUIEntityControl gec = new GUIEntityControl(level.robots().get(0));
		JTextArea jtaEditor = Play.textAreas(gec).get(0);
		String sProgram = jtaEditor.getText();
		// The caret goes just after the first "впереди", and the name must be extended in place to
		// впередиПрепятствие(.
		jtaEditor.setCaretPosition(sProgram.indexOf("впереди") + "впереди".length());
		Object oAction = jtaEditor.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK));
		jtaEditor.getActionMap().get(oAction).actionPerformed(new ActionEvent(jtaEditor, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(jtaEditor.getText(), jtaEditor.getText().contains("впередиПрепятствие("));
	}
}
