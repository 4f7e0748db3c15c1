package ru.briritor.autofarm.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public final class BriefWindow {
	
	public BriefWindow(){
		// Окно
		jifWindow.setClosable(true);
		jifWindow.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		jifWindow.setResizable(true);
		jifWindow.setMinimumSize(new Dimension(320, 240));
		
		// Внешняя панель JInternalFrame
		JPanel jpOutsidePanel = new JPanel(new GridBagLayout());
		jifWindow.add(jpOutsidePanel);
		
		// Создание JTextArea
		jtaBrief = new JTextArea();
		jtaBrief.setWrapStyleWord(true);
		jtaBrief.setLineWrap(true);
		
		// Помещение JTextArea в JScrollPane
		JScrollPane jsp = new JScrollPane(jtaBrief);
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		// Сборка компонентов вместе
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.5;
		gbc.weighty = 0.5;
		gbc.fill = GridBagConstraints.BOTH;
		jpOutsidePanel.add(jsp, gbc);
		
		// Особенности JTextArea
		jtaBrief.setEditable(false);
		
		jifWindow.setSize(480, 240);
	}
	
	
	/**
	 * Добавляет JInternalFrame в Container.
	 * 
	 * @param container контейнер, в который добавляется панель
	 */
	public void addWindowToContainer(Container container){
		if(container == null){
			throw new IllegalArgumentException("container == null");
		}
		container.add(jifWindow);
	}
	
	/**
	 * Делает окно видимым/невидимым.
	 * 
	 * @param bnVisible состояние видимости
	 */
	public void setVisible(boolean bnVisible){
		jifWindow.setVisible(bnVisible);
	}
	
	/**
	 * Очищает содержимое окна.
	 */
	public void clear(){
		jtaBrief.setText("");
	}
	
	/**
	 * Устанавливает новое содержимое окна.
	 * 
	 * @param sText новое содержимое
	 */
	public void setText(String sText){
		if(sText == null){
			throw new IllegalArgumentException("sText == null");
		}
		jtaBrief.setText(sText);
	}
	
	/**
	 * Добавляет текст в конец существующего.
	 * 
	 * @param sText добавляемый текст
	 */
	public void appendText(String sText){
		if(sText == null){
			throw new IllegalArgumentException("sText == null");
		}
		jtaBrief.append(sText);
	}
	
	
	/** Внутреннее окно с брифингом */
	private final JInternalFrame jifWindow = new JInternalFrame(TextRes.getStr("BRIEFING"));
	/** JTextArea, содержащий текст брифинга */
	private final JTextArea jtaBrief;
	
}
