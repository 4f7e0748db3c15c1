package ru.briritor.autofarm.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import ru.briritor.autofarm.game.Entity;

public class GUIEntityControl extends JInternalFrame implements Entity.IInfoContainer{
	
	private static final long serialVersionUID = -6474775054850452997L;
	
	public interface IGECOnClose {
		/**
		 * Вызывается при закрытии окна сущности.
		 */
		public void handleClose();
	}
	
	
	
	public GUIEntityControl(Entity entity){
		// Конструктор
		super(entity.toString(), true, true, true);
		
		// Инициализация основ
		setOpaque(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Created before putInfo, because ECTabbedPane.registerGECOnClose adds to this list while
		// putInfo runs.
		llOnClose = new LinkedList<IGECOnClose>();
		
		// Установка размеров окна
		Dimension dimension = new Dimension(480, 320);
		setSize(dimension);
		setPreferredSize(dimension);
		
		// Содержимое окна
		entity.registerIIC(this);	// Регистрация этого окна у сущности
		
		// Вкладки
		ECTabbedPane tabbedPane = new ECTabbedPane();
		tabbedPane.setOpaque(false);
		add(tabbedPane);
		
		// Меню
		JMenuBar jmBar = new JMenuBar();
		
		// Добавляем информацию о сущности
		entity.putInfo(tabbedPane, jmBar);
		
		// An empty menu bar is left out so the window shows no blank strip.
		if(jmBar.getMenuCount() > 0){	// Проверяем наличие меню
			// Добавляем меню в окно
			setJMenuBar(jmBar);
		}
		
		// Добавляем заполнители
		Iterator<JGridBagPanel> iterator = tabbedPane.getPanesIterator();
		while(iterator.hasNext()){
			iterator.next().addFiller();
		}
		
		// Слушатель событий этого окна
		addInternalFrameListener(new InternalFrameListener(){
			public void internalFrameActivated(InternalFrameEvent e){
				
			}
			
			// Reached after disposal, also through closeInfoContainer. The entity is unregistered
			// first, then listeners are called in the order they were registered.
			public void internalFrameClosed(InternalFrameEvent e){
				// Удаление регистрации этого окна у сущности
				entity.removeIIC();
				
				// Оповещаем слушателей
				IGECOnClose close;
				Iterator<IGECOnClose> iterator = llOnClose.iterator();
				while(iterator.hasNext()){
					close = iterator.next();
					close.handleClose();
				}
			}
			
			public void internalFrameClosing(InternalFrameEvent e){
				// Пользователь хочет закрыть окно
				
			}
			
			public void internalFrameDeactivated(InternalFrameEvent e){
				
			}
			
			public void internalFrameDeiconified(InternalFrameEvent e){
				
			}
			
			public void internalFrameIconified(InternalFrameEvent e){
				
			}
			
			public void internalFrameOpened(InternalFrameEvent e){
				
			}
		});
	}
	
	
	
	@Override
	public void closeInfoContainer(){
		dispose();
	}
	
	@Override
	public void showInfoContainer(){
		toFront();
	}
	
	/**
	 * Регистрирует слушатель, который будет вызываться при закрытии окна.
	 * 
	 * @param onClose слушатель
	 */
	public void registerGECOnClose(IGECOnClose onClose){
		// Null listeners are ignored.
		if(onClose != null){
			llOnClose.addLast(onClose);
		}
	}
	
	
	/**
	 * Многовкладочная панель.<br>
	 * Позволяет создавать несколько вкладок, в каждой из которых есть сетка.
	 */
	public class ECTabbedPane extends JTabbedPane{
		
		private static final long serialVersionUID = 4342228330977556811L;
		
		/**
		 * Создает многовкладочную панель.
		 */
		public ECTabbedPane(){
			super(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
			hmPanels = new HashMap<String, JGridBagPanel>(8);
		}
		
		/**
		 * Возвращает указанную вкладку или создает её, если передана несуществующая.
		 * 
		 * @param sName имя вкладки
		 * @return панель с сеткой
		 */
		public JGridBagPanel getPanel(String sName){
			// The same name always gives the same panel. Tabs appear in the order their names are
			// first requested.
			JGridBagPanel pane = hmPanels.get(sName);
			if(pane == null){
				// Такой панели нет, создаем её
				pane = new JGridBagPanel();
				hmPanels.put(sName, pane);
				addTab(sName, pane);
			}
			return pane;
		}
		
		/**
		 * Возвращает итератор по панелям.
		 */
		public Iterator<JGridBagPanel> getPanesIterator(){
			// HashMap order, which need not match the tab order.
			return hmPanels.values().iterator();
		}
		
		/**
		 * Регистрирует слушатель, который будет вызываться при закрытии окна.
		 * 
		 * @param onClose слушатель
		 */
		public void registerGECOnClose(IGECOnClose onClose){
			if(onClose != null){
				llOnClose.addLast(onClose);
			}
		}
		
		
		private HashMap<String, JGridBagPanel> hmPanels;
		
	}
	
	
	
	/**
	 * Панель с сеткой типа GridBagLayout.
	 */
	public class JGridBagPanel extends JPanel{
		
		private static final long serialVersionUID = 5355891380445992125L;
		
		/**
		 * Создает панель с сеткой.
		 */
		public JGridBagPanel(){
			super(new GridBagLayout());
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			// With gridx fixed at 0, each added component opens a new row in a single column.
			gbc.gridy = GridBagConstraints.RELATIVE;
			gbc.weightx = 0.5;
			gbc.anchor = GridBagConstraints.FIRST_LINE_START;
			bnAddFiller = true;
		}
		
		/**
		 * Указание добавлять ли нижнее простанство в панель.
		 * 
		 * @param bnAddFiller true - добавлять нижнее пространство;<br>
		 * 	 false - не добавлять
		 */
		public void setAddFiller(boolean bnAddFiller){
			this.bnAddFiller = bnAddFiller;
		}
		
		/**
		 * Добавляет компонент в панель.
		 * 
		 * @param component компонент
		 * @return добавленный компонент
		 */
		@Override
		public Component add(Component component){
			super.add(component, gbc);
			return component;
		}
		
		/**
		 * Добавляет нижнее пространство в панель, если это указано.
		 * 
		 * @see #setAddFiller(boolean)
		 */
		private void addFiller(){
			if(bnAddFiller){
				// The filler takes the spare vertical space, which keeps the real rows packed at
				// the top of the tab.
				gbc.weighty = 0.5;
				gbc.fill = GridBagConstraints.VERTICAL;
				super.add(new JPanel(), gbc);	// Добавляем пустое пространство строго с
												// указанными ограничениями
				gbc.weighty = 0.0;
				gbc.fill = GridBagConstraints.NONE;
			}
		}
		
		
		private GridBagConstraints gbc;
		private boolean bnAddFiller;
		
	}
	
	
	private LinkedList<IGECOnClose> llOnClose;
	
}
