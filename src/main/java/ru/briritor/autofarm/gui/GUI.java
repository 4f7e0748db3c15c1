/*
 * Builds the main game panel, with the map view in the centre and one row of controls at the
 * bottom, and manages the internal frames it adds to the shared container: the main menu, About
 * and License. The constructor hands the map view, console and briefing window to the Game. It
 * ends by opening the main menu without a Continue option, which pauses the game and disables the
 * controls until a map is chosen. The control buttons call into Game for a single tick, auto mode,
 * reload and speed. setGameControlsEnabled keeps every control and the Game's pause flag in step
 * with whether a menu is open, and map clicks and hovers come back through the two GUIGameMap
 * callback interfaces.
 */
package ru.briritor.autofarm.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import ru.briritor.autofarm.AutoFarm;
import ru.briritor.autofarm.game.Entity;
import ru.briritor.autofarm.game.Game;
import ru.briritor.autofarm.game.GameRes;
import ru.briritor.autofarm.game.MapCell;

/**
 * Registered with its own map view as both the click and the hover listener, so it receives map
 * cell coordinates.
 */
public class GUI extends JPanel  implements GUIGameMap.IMouseClick, GUIGameMap.IMouseHover {

	private static final long serialVersionUID = 6964737085119824695L;

	private final Game game;
	private final Container container;
	/**
	 * Auto-run toggle; its selected state also decides whether the Step button may be enabled.
	 */
	private final JToggleButton jtbGOButton;
	private final JButton jbStepButton;
	private final JButton jbMainMenuButton;
	private final JButton jbConsoleButton;
	private final JButton jbBrief;
	private final JButton jbReloadMap;
	private final JToggleButton jtbGrid;
	private final JLabel jlCoords;
	private final Console console;
	private final BriefWindow briefWindow;

	private final GUIGameMap guiGameMap;

	/**
	 * Holds the open main menu frame; a map button or Continue sets it back to null, and the
	 * resize listener uses null to skip positioning.
	 */
	private JInternalFrame jifMainMenu;
	/**
	 * The About and License frames are each tracked here once opened and cleared when closed, so a
	 * second click raises the existing frame instead of creating another.
	 */
	private JInternalFrame jifAbout;
	private JInternalFrame jifLicense;

	/**
	 * Loaded once in the constructor; a blank 320x240 image is used when loading fails.
	 */
	private final BufferedImage biAbout;

	private class JBStepListener implements ActionListener	{
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// Runs one game tick by hand; the button is disabled while auto mode is on.
			game.initGameTick();
		}
	}

	private class JTBGoListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// Step is enabled only when auto mode is off, so the two ways of ticking are never
			// both available.
			boolean isSelected = jtbGOButton.isSelected();
			jbStepButton.setEnabled(!isSelected);
			game.setAutoMode(isSelected);
		}
	}

	private class JGameMapButton extends JButton {
		private static final long serialVersionUID = -2995454026867605954L;

		JGameMapButton(final String mapFileName, String text, final JInternalFrame jif) {
			super(text);
			setName("jbMenu");

			// A null map name is rejected here rather than when the button is clicked.
			if (mapFileName == null) {
				throw new IllegalArgumentException();
			}

			this.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					// Loads the map, then resets state: the menu frame is emptied and disposed and
					// jifMainMenu is cleared. Controls are re-enabled, which also unpauses, and
					// auto mode is forced off with the toggle and Step button set to match.
					game.setMap(AutoFarm.getResourceStream(mapFileName), mapFileName);
					briefWindow.setVisible(true);
					jif.getContentPane().removeAll();
					jif.dispose();
					jifMainMenu = null;
					setGameControlsEnabled(true);
					game.setAutoMode(false);
					jtbGOButton.setSelected(false);
					jbStepButton.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Throws IllegalArgumentException for a null game or container.
	 */
	public GUI(Game game, Container container) {
		super(new BorderLayout());
		setOpaque(false);

		if (game == null) {
			throw new IllegalArgumentException();
		}
		if (container == null) {
			throw new IllegalArgumentException();
		}
		this.game = game;
		this.container = container;

		console = new Console();
		container.add(console);
		
		briefWindow = new BriefWindow();
		briefWindow.addWindowToContainer(container);

		// The map view is built from the game's current map and handed back to the game, together
		// with the container and briefing window.
		guiGameMap = new GUIGameMap(game.getGameMap());
		game.setGUIGameMap(guiGameMap);
		game.setContainer(container);
		game.setBriefWindow(briefWindow);

		guiGameMap.addMouseClickListener(this);
		guiGameMap.addMouseHoverListener(this);
		add(BorderLayout.CENTER, guiGameMap);

		JPanel jpControls = new JPanel(new GridBagLayout());
		jpControls.setName("jpControls");
		jpControls.setOpaque(true);
		GridBagConstraints c = new GridBagConstraints();
		// gridx RELATIVE with a fixed row 0 puts every control left to right in one row; c is
		// reused, so later changes to insets, weight and anchor carry over to all following
		// components.
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;
		c.insets.left = 0;
		c.insets.top = 0;
		c.insets.bottom = 0;
		Dimension menuButtonDim = new Dimension(139, 26);
		JToggleButton jtb = new JToggleButton(TextRes.getStr("STARTSTOP"));
		jtb.setPreferredSize(menuButtonDim);
		jtbGOButton = jtb;
		jtb.setName("jtbPause");
		jtb.addActionListener(new JTBGoListener());
		jpControls.add(jtb, c);
		
		// Every control after the first gets this wider size and a 4 px left gap.
		menuButtonDim = new Dimension(146, 26);
		c.insets.left = 4;
		JButton jb = new JButton(TextRes.getStr("STEP"));
		jb.setName("jbControls");
		jb.setPreferredSize(menuButtonDim);
		jbStepButton = jb;
		jb.addActionListener(new JBStepListener());
		jpControls.add(jb, c);

		jb = new JButton(TextRes.getStr("MESSAGES"));
		jbConsoleButton = jb;
		jpControls.add(jb, c);
		jb.setName("jbControls");
		jb.setPreferredSize(menuButtonDim);

		jb = new JButton(TextRes.getStr("BRIEFING"));
		jbBrief = jb;
		jpControls.add(jb, c);
		jb.setPreferredSize(menuButtonDim);
		jb.setName("jbControls");

		jbConsoleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				console.setVisible(true);
			}
		});
		jbBrief.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				briefWindow.setVisible(true);
			}
		});

		jb = new JButton("Рестарт");
		jbReloadMap = jb;
		jb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				GUI.this.game.reloadMap();
				// The toggle and Step button are read back from getAutoMode rather than forced, so
				// they match whatever state reloadMap leaves.
				jtbGOButton.setSelected(GUI.this.game.getAutoMode());
				jbStepButton.setEnabled(!GUI.this.game.getAutoMode());
			}
		});
		jb.setName("jbControls");
		jb.setPreferredSize(menuButtonDim);
		jpControls.add(jb, c);

		jb = new JButton(TextRes.getStr("MENU"));
		jbMainMenuButton = jb;
		jb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// Opens the menu with a Continue button; opening it pauses the game and disables
				// these controls.
				createMainMenu(true);
			}
		});
		jb.setName("jbControls");
		jb.setPreferredSize(menuButtonDim);
		jpControls.add(jb, c);

		final JToggleButton jtbGridButton = new JToggleButton("Сетка");
		jtbGridButton.setName("jtbPause");

		// Кнопка будет такого же размера, как и все остальные.
		jtbGridButton.setPreferredSize(menuButtonDim);
		jtbGridButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				guiGameMap.setDrawGrid(jtbGridButton.isSelected());
			}
		});

		jtbGrid = jtbGridButton;
		jpControls.add(jtbGridButton, c);

		jpControls.add(new JLabel("Скорость:"), c);

		final JSlider jslGameSpeed = new JSlider(JSlider.HORIZONTAL);
		jslGameSpeed.setPreferredSize(menuButtonDim);
		jslGameSpeed.setMinimumSize(menuButtonDim);
		
		jslGameSpeed.setPaintTicks(true);
		jslGameSpeed.setMajorTickSpacing(1);
		jslGameSpeed.setSnapToTicks(true);

		BoundedRangeModel brm = jslGameSpeed.getModel();
		// Speed runs from 1 to 8 in whole steps, starting at 1; moving the slider to 3 calls
		// setGameTicksCnt(3).
		brm.setMinimum(1);
		brm.setMaximum(8);
		brm.setValue(1);

		jpControls.add(jslGameSpeed, c);

		jslGameSpeed.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				game.setGameTicksCnt(jslGameSpeed.getValue());
			}
		});

		// Only the coordinates label has horizontal weight, so it takes the spare width and,
		// anchored at LINE_END with a 4 px right inset, sits at the right edge.
		c.weightx = 0.5;
		JLabel jl = new JLabel();
		jlCoords = jl;
		c.insets.right = 4;
		c.anchor = GridBagConstraints.LINE_END;

		jpControls.add(jl, c);
		add(BorderLayout.SOUTH, jpControls);

		game.setConsole(console);

		addComponentListener(new ComponentListener() {
			public void componentShown(ComponentEvent ce) {}
			// Recentres the 600x400 menu; for example, a 1000x700 panel gives x = (1000-600)/2 =
			// 200 and y = (700-400)/2 = 150, while a panel narrower than 600 gives a negative x.
			public void componentResized(ComponentEvent ce) {
				if (jifMainMenu == null) { return; }
				int width = getWidth();
				int height = getHeight();
				jifMainMenu.setBounds((width - 600) / 2, (height - 400) / 2, 600, 400);
			}
			public void componentMoved(ComponentEvent ce) {}
			public void componentHidden(ComponentEvent ce) {}
		});

		BufferedImage biAbBG = null;
		try {
			// An IOException is printed and ImageIO.read can also return null, so both cases fall
			// through to the blank image below.
			biAbBG = ImageIO.read(GameRes.getInstance().getAboutStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (biAbBG == null) {
			biAbBG = new BufferedImage(320, 240, BufferedImage.TYPE_INT_BGR);
		}
		biAbout = biAbBG;

		// Called last, so every control field exists before setGameControlsEnabled(false) touches
		// it.
		createMainMenu(false);
	}

	/**
	 * Each call builds a new menu frame, registers it as jifMainMenu and pauses the game. Bounds
	 * come from the panel's current size, which is 0x0 during construction and gives (-300, -200)
	 * until the first resize recentres it.
	 */
	private void createMainMenu(final boolean enableContinueButton) {
		setGameControlsEnabled(false);
		final JInternalFrame jif = new JInternalFrame(TextRes.getStr("MENU"));
		jifMainMenu = jif;
		jif.setPreferredSize(new Dimension(600, 400));

		jif.setClosable(false);
		int width = getWidth();
		int height = getHeight();
		jif.setBounds((width - 600) / 2, (height - 400) / 2, 600, 400);

		final JPanel jp = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		Dimension menuButtonDim = new Dimension(122, 26);

		// A single column where each component goes on the next row, stretched across by weightx.
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.weightx = 0.5;
		c.insets.top = 4;

		if (enableContinueButton) {
			JButton jb;
			jb = new JButton(TextRes.getStr("CONTINUE"));

			jb.setMinimumSize(menuButtonDim);
			jb.setPreferredSize(menuButtonDim);
			jb.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					// Closes the menu without touching the map; re-enabling the controls also
					// unpauses the game.
					jif.getContentPane().removeAll();
					jif.dispose();
					jifMainMenu = null;
					setGameControlsEnabled(true);
				}
			});
			c.insets.bottom = 4;
			c.fill = GridBagConstraints.HORIZONTAL;
			jp.add(jb, c);
			// Only the Continue button gets the extra bottom gap.
			c.insets.bottom = 0;
		}

		JButton jb;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 0.5;

		// The map buttons sit in their own scrollable panel, which takes the menu's vertical
		// weight.
		JPanel jpGameMap = new JPanel(new GridBagLayout());
		JScrollPane jsp = new JScrollPane(jpGameMap);
		jsp.setOpaque(false);
		jp.add(jsp, c);
		jpGameMap.setOpaque(false);

		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;

		jpGameMap.add(new JGameMapButton("maps/map01", "В самом начале", jif), c);
		jpGameMap.add(new JGameMapButton("maps/map02", "Пока что-то", jif), c);
		jpGameMap.add(new JGameMapButton("maps/map03", "А что, если", jif), c);
		jpGameMap.add(new JGameMapButton("maps/map04", "Посчитать что-нибудь", jif), c);
		jpGameMap.add(new JGameMapButton("maps/map05", "Оптовое хранение данных", jif), c);
		jpGameMap.add(new JGameMapButton("maps/map06", "Карта 6", jif), c);
		jpGameMap.add(new JGameMapButton("maps/map07", "Простой лабиринт", jif), c);
		jpGameMap.add(new JGameMapButton("maps/map08", "Лабиринтиум", jif), c);
		jpGameMap.add(new JGameMapButton("maps/map09", "Решения / Состояния", jif), c);
		jpGameMap.add(new JGameMapButton("maps/map10", "17219", jif), c);

		// An empty filler panel with vertical weight pushes the map buttons to the top of the
		// scroll area.
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 0.5;
		jpGameMap.add(new JPanel(), c);

		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		jb = new JButton(TextRes.getStr("ABOUT"));
		jb.setMinimumSize(menuButtonDim);
		jb.setPreferredSize(menuButtonDim);
		jp.add(jb, c);
		jb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only one About frame at a time: an existing one is brought to the front.
				if (jifAbout != null) {
					jifAbout.toFront();
				} else {
					final JInternalFrame jif = new JInternalFrame(TextRes.getStr("ABOUT"));
					jif.setLayout(new GridBagLayout());
					// jifAbout is assigned on open and cleared on close, so it refers only to a
					// frame that is actually shown.
					jif.addInternalFrameListener(new InternalFrameListener() {
						public void internalFrameOpened(InternalFrameEvent event) {
							jifAbout = jif;
						}

						public void internalFrameIconified(InternalFrameEvent event) {
						}

						public void internalFrameDeiconified(InternalFrameEvent event) {
						}

						public void internalFrameDeactivated(InternalFrameEvent event) {
						}

						public void internalFrameClosing(InternalFrameEvent event) {
							jif.dispose();
						}

						public void internalFrameClosed(InternalFrameEvent event) {
							jifAbout = null;
						}

						public void internalFrameActivated(InternalFrameEvent event) {
						}
					});

					GridBagConstraints gbc = new GridBagConstraints();
					gbc.gridx = 0;
					gbc.gridy = GridBagConstraints.RELATIVE;
					gbc.fill = GridBagConstraints.BOTH;
					gbc.weightx = 0.5;
					gbc.weighty = 0.5;

					// The image fills the frame, and the OK button below keeps its natural size.
					SHJImage jpBackground = new SHJImage(biAbout);
					jif.add(jpBackground, gbc);

					JButton jbOK = new JButton(TextRes.getStr("OK"));
					jbOK.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent event) {
							// OK empties and disposes the frame and clears jifAbout directly,
							// alongside the closed event.
							jif.getContentPane().removeAll();
							jif.dispose();
							jifAbout = null;
						}
					});
					gbc.weighty = 0;
					gbc.weightx = 0;
					gbc.anchor = GridBagConstraints.CENTER;
					gbc.fill = GridBagConstraints.NONE;
					jif.add(jbOK, gbc);

					// pack sizes the frame from the image and button before the frame is added to
					// the container.
					jif.pack();

					container.add(jif);
					jif.setVisible(true);
				}
			}
		});
		
		jb = new JButton("Лицензионное соглашение");
		jb.setPreferredSize(menuButtonDim);
		jb.setMinimumSize(menuButtonDim);
		jp.add(jb, c);

		jb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// An existing License frame is raised and made visible instead of being built
				// again.
				if (jifLicense != null) {
					jifLicense.toFront();
					jifLicense.setVisible(true);
					return;
				}
				final JInternalFrame jif = new JInternalFrame("Лицензионное соглашение");
				jif.setResizable(true);
				jif.setSize(600, 400);
				jif.setMinimumSize(new Dimension(480, 320));
				// The close request is handled by the listener below, which disposes the frame;
				// disposal fires internalFrameClosed, which clears jifLicense.
				jif.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
				jif.addInternalFrameListener(new InternalFrameListener() {
					public void internalFrameOpened(InternalFrameEvent event) {
						jifLicense = jif;
					}

					public void internalFrameIconified(InternalFrameEvent event) {
					}

					public void internalFrameDeiconified(InternalFrameEvent event) {
					}

					public void internalFrameDeactivated(InternalFrameEvent event) {
					}

					public void internalFrameClosing(InternalFrameEvent event) {
						jifLicense.dispose();
					}

					public void internalFrameClosed(InternalFrameEvent event) {
						jifLicense = null;
					}

					public void internalFrameActivated(InternalFrameEvent event) {
					}
				});

				JPanel jpBorder = new JPanel(new BorderLayout());
				
				JTextArea jta = new JTextArea("ОПРЕДЕЛЕНИЯ\n\n" +
						"Настоящее Лицензионное соглашение (\"Лицензия\") устанавливает условия использования программы для ЭВМ" +
						" \"Programmind\" (\"Программа\") и заключено между индивидуальным предпринимателем Петровым Иваном" +
						" Андреевичем (ОГРИП 000000000000000) (\"Правообладатель\") и лицом, использующим Игру (\"Пользователь\").\n\n" +
						"Использование Программы разрешается только на условиях настоящей Лицензии. Если Пользователь не принимает" +
						" условия Лицензии в полном объеме, Пользователь не имеет права использовать Программу.\n\n" +
						"ЛИЦЕНЗИОННОЕ СОГЛАШЕНИЕ\n\n" +
						"Программа защищена национальными законами и международными соглашениями об авторском праве. Исключительные" +
						" права на использование этой Программой принадлежат Правообладателю.\n\n" +
						"Программой можно пользоваться бесплатно, без лицензионных отчислений неограниченное время.\n\n" +
						"Запрещено коммерческое распространение Программы.\n\n" +
						"Программа поставляется \"как есть\".\n\n" +
						"Программа может включаться в состав платных сборников, помещаться на сайтах, отличных от сайта" +
						" правообладателя только с разрешения Правообладателя.\n\n" +
						"ОГРАНИЧЕНИЕ ГАРАНТИЙНЫХ ОБЯЗАТЕЛЬСТВ\n\n" +
						"Программа может содержать ошибки. Правообладатель не несет ответственность за возможные ошибки Программы.\n\n" +
						"Правообладатель не гарантирует, что функции, содержащиеся в Программе, будут удовлетворять заявленным" +
						" требованиям или что работа Программы не прервется из-за ошибки.\n\n" +
						"Ни при каких обстоятельствах Правообладатель не несет обязательств перед Пользователем за любой вред," +
						" физический или коммерческий, нанесенный данной программой, включая упущенную прибыль, потерю данных," +
						" ущерб репутации или другой побочный или косвенный вред, произошедший из-за использования или неспособности" +
						" использования данной Программы. Также не принимаются иски на любые другие имущественные требования" +
						" Пользователя Программы.\n\n" +
						"COPYRIGHT\n\n" +
						"Все исключительные авторские права на Программу принадлежат Правообладателю.\n\n" +
						"Программу нельзя дизассемблировать, менять что-либо в ней и дополнять ее новыми функциями.\n\n" +
						"При распространении Программы обязательно указывается имя Правообладателя, его контактная информация и сайт" +
						" Правообладателя.\n\n" +
						"КОНТРОЛЬ НАД СОБЛЮДЕНИЕМ ОБЯЗАТЕЛЬСТВ\n\n" +
						"Все спорные вопросы решаются по взаимной договоренности сторон, а если соглашения не было достигнуто," +
						" то в судах общей юрисдикции по месту нахождения Правообладателя.\n\n" +
						"КОНТАКТНАЯ ИНФОРМАЦИЯ\n\n" +
						"Индивидуальный Предприниматель Петров И.А.\n" +
						"ОГРНИП 000000000000000\n");
				// Wraps at word boundaries with no horizontal scrollbar, so the text reflows when
				// the resizable frame changes width.
				jta.setWrapStyleWord(true);
				jta.setLineWrap(true);
				jta.setEditable(false);
				JScrollPane jsp = new JScrollPane(jta);
				jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				
				jpBorder.add(jsp, BorderLayout.CENTER);
				
				JButton jb = new JButton("Закрыть");
				jb.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						// Disposing fires internalFrameClosed, which resets jifLicense to null.
						jif.dispose();
					}
				});
				jpBorder.add(jb, BorderLayout.SOUTH);
				
				jif.add(jpBorder);
				container.add(jif);
				jif.setVisible(true);
				jif.toFront();
			}
		});
		
		jb = new JButton(TextRes.getStr("EXIT"));
		jb.setPreferredSize(menuButtonDim);
		jb.setMinimumSize(menuButtonDim);
		jp.add(jb, c);
		jb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ends the whole process at once.
				System.exit(0);
			}
		});
		
		jif.add(jp);
		container.add(jif);

		// When the frame is attached to the container it is raised and selected; a vetoed
		// selection is ignored.
		jif.addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorRemoved(AncestorEvent event) {}

			@Override
			public void ancestorMoved(AncestorEvent event) {}

			@Override
			public void ancestorAdded(AncestorEvent event) {
				jif.toFront();
				try {
					jif.setSelected(true);
				} catch (PropertyVetoException ex) {}
			}
		});
		jif.setVisible(true);
	}
	
	/**
	 * Enables or disables every game control together and pauses the game when they are disabled.
	 */
	private void setGameControlsEnabled(boolean enabled) {
		jbMainMenuButton.setEnabled(enabled);
		// Step also stays off while auto mode is selected; for example, enabled=true with the
		// toggle selected leaves Step disabled.
		jbStepButton.setEnabled(enabled && !jtbGOButton.isSelected());
		jtbGOButton.setEnabled(enabled);
		jbConsoleButton.setEnabled(enabled);
		jbBrief.setEnabled(enabled);
		jbReloadMap.setEnabled(enabled);
		jtbGrid.setEnabled(enabled);
		guiGameMap.setEnabled(enabled);
		game.setPause(!enabled);
	}

	public void updatePanelSize() {
		// Matches the panel to the container's current size, and revalidate lays out the children
		// again.
		setSize(container.getWidth(), container.getHeight());
		revalidate();
	}

	@Override
	public void handleMouseHover(int x, int y) {
		// Shows the hovered cell, for example "X: 3; Y: 5;".
		jlCoords.setText("X: " + Integer.toString(x) + "; Y: " + Integer.toString(y) + ";");
	}

	@Override
	public void handleMouseClick(int x, int y) {
		// Если на клетке нет энтити, то выходим сразу.
		MapCell mc = game.getGameMap().getMapCell(x, y);
		// A null cell counts as zero entities, so the click returns early.
		int qoe = (mc != null) ? (mc.getQuantityOfEntities()) : (0);
		if (qoe == 0) {
			return;
		}

		// Находим энтити, по которому можно кликнуть.
		Entity clickableEntity = mc.getClickableEntity();
		if (clickableEntity == null) {
			return;
		}

		// An entity that already has an info container just shows it again; otherwise a new
		// GUIEntityControl for it is added to the container and shown.
		Entity.IInfoContainer iic = clickableEntity.getInfoContainer();

		// Если инфоконтейнера у енттити нет, то создаем новый.
		if (iic == null) {
			GUIEntityControl gec = new GUIEntityControl(clickableEntity);
			container.add(gec);
			gec.setVisible(true);
		} else {
			iic.showInfoContainer();
		}
	}
}
