/*
 * Message window where a read-only, word-wrapping text area in a scroll pane fills the frame, with
 * a clear button below it. Text from other threads is handed to the Swing event thread before it
 * reaches the area.
 */
package ru.briritor.autofarm.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Окно "Сообщения", в которое пишут программа карты и роботы.
 */
public class Console extends JInternalFrame {

	private static final long serialVersionUID = -3920166187094513302L;

	/** JTextArea с сообщениями */
	private final JTextArea jtaMessages;

	public Console() {
		super(TextRes.getStr("MESSAGES"));
		setClosable(true);
		// Closing only hides the frame, so this instance and its text survive and can be shown
		// again.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setResizable(true);
		setMinimumSize(new Dimension(320, 240));

		jtaMessages = new JTextArea();
		jtaMessages.setWrapStyleWord(true);
		jtaMessages.setLineWrap(true);
		jtaMessages.setEditable(false);
		add(new JScrollPane(jtaMessages), BorderLayout.CENTER);

		JButton jbClear = new JButton(TextRes.getStr("CLEAR"));
		jbClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// A button listener already runs on the event thread, so clearing needs no
				// invokeLater.
				jtaMessages.setText("");
			}
		});
		add(jbClear, BorderLayout.SOUTH);

		setSize(480, 240);
	}

	/**
	 * Добавляет сообщение с новой строки (вызывается из игрового потока).
	 *
	 * @param sText сообщение
	 */
	public void append(final String sText) {
		// JTextArea must be changed on the event dispatch thread; invokeLater queues each append
		// there in call order.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jtaMessages.append(sText + "\n");
			}
		});
	}
}
