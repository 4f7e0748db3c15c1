/*
 * Swing component that draws a GameMap as a grid of 64-pixel cells, scrolled by pixel offsets,
 * with row 0 at the bottom edge and rows growing upward. Each paint pass works out the visible
 * cell range from the offsets, clears the screen area not covered by map cells, draws cell
 * backgrounds while collecting entities from revealed cells, then draws those entities in sorted
 * order and, optionally, a debug grid. An inner mouse listener turns pointer positions into cell
 * coordinates for hover, click and drag handlers; a right-button drag scrolls through moveMap,
 * which clamps the offsets and notifies viewport listeners. Background repaint requests go through
 * an Animator thread that allows at most one repaint per tick.
 */
package ru.briritor.autofarm.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

import ru.briritor.autofarm.game.Entity;
import ru.briritor.autofarm.game.GameMap;
import ru.briritor.autofarm.game.MapCell;

/**
 * Игровое поле
 */
public class GUIGameMap extends JComponent {

	private static final long serialVersionUID = -6538748114677156674L;

	/**
	 * Тактовый диапазон рендеринга (для 20 ms - 50FPS)
	 */
	private static final int I_TICK_RANGE = 20;

	/**
	 * Размер одной клетки игрового поля
	 */
	private static final int I_SIZE_OF_MAP_CELL = 64;

	/**
	 * Игровое поле
	 */
	private GameMap gameMap;

	/**
	 * Смещение по X
	 */
	private int iXOffset;

	/**
	 * Смещение по Y
	 */
	private int iYOffset;

	/**
	 * Слушатели наведения
	 */
	private LinkedList<IMouseHover> llMouseHoverHandlers;

	/**
	 * Слушатели щелчков
	 */
	private LinkedList<IMouseClick> llMouseClickHandlers;

	/**
	 * Слушатели драгНдроп
	 */
	private LinkedList<IMouseDrag> llMouseDragHandlers;

	/**
	 * Слушатели смены области вывода
	 */
	private LinkedList<IViewportChange> llViewportChangeHandlers;

	/**
	 * Объект, перерисовывающий поле в нужные такты
	 */
	private Animator renderer;

	/**
	 * Надо ли рисовать поверх стен что-нибудь ещё
	 */
	private boolean bnDrawEntities;

	/**
	 * Надо ли рисовать сетку (в целях отладки)
	 */
	private boolean bnDrawGrid;

	/**
	 * Список объектов, которые надо нарисовать
	 */
	private LinkedHashSet<Entity> adEntitiesToDraw = new LinkedHashSet<Entity>(32);

	/**
	 * Список для рендера
	 */
	private ArrayList<Entity> alEntitiesToDraw = new ArrayList<Entity>();

	/**
	 * Границы одной ячейки игрового поля
	 */
	private Rectangle mapCellBoundaries = new Rectangle(0, 0, I_SIZE_OF_MAP_CELL, I_SIZE_OF_MAP_CELL);

	/**
	 * Создаёт новое игровое поле
	 */
	public GUIGameMap(GameMap gameMap) {

		// Opaque means this component promises to fill every pixel itself, which is why paint
		// clears the area outside the map before drawing cells.
		this.setOpaque(true);

		if(gameMap == null) {
			throw new IllegalArgumentException();
		}

		GameMouseListener mouseListener = new GameMouseListener();

		iXOffset = 0;
		iYOffset = 0;
		this.gameMap = gameMap;
		bnDrawEntities = true;
		bnDrawGrid = false;
		llMouseClickHandlers = new LinkedList<IMouseClick>();
		llMouseHoverHandlers = new LinkedList<IMouseHover>();
		llMouseDragHandlers = new LinkedList<IMouseDrag>();
		llViewportChangeHandlers = new LinkedList<IViewportChange>();

		addMouseListener(mouseListener);
		addMouseMotionListener(mouseListener);

		addComponentListener(new ComponentListener() {

			@Override
			public void componentShown(ComponentEvent e) {}

			@Override
			public void componentResized(ComponentEvent e) {
				// A zero move re-clamps the offsets against the new size, since a larger component
				// lowers the maximum offset, and it also notifies viewport listeners.
				moveMap(0, 0);
				repaint();
			}

			@Override
			public void componentMoved(ComponentEvent e) {}

			@Override
			public void componentHidden(ComponentEvent e) {}
		});

		this.renderer = new Animator(I_TICK_RANGE);
		// The render thread starts here and keeps running until terminateAnimatorThread is called.
		new Thread(renderer).start();

		// Passes this component to the map.
		gameMap.setGUIGameMap(this);
	}

	/**
	 * Устанавливает новое игровое поле и перерисовывает
	 */
	public final void setGameMap(GameMap gameMap) {

		this.gameMap = gameMap;

		// A new map always starts scrolled to its bottom-left corner; a null map is drawn by paint
		// as a placeholder.
		iXOffset = 0;
		iYOffset = 0;

		repaint();
		fireViewportChangeEvent();
	}

	@Override
	public void paint(Graphics g) {

		if(gameMap == null) {

			Graphics2D g2d = (Graphics2D)g;

			int width = getWidth();
			int height = getHeight();

			g2d.clearRect(0, 0, width, height);
			g2d.setColor(Color.MAGENTA);
			g2d.drawLine(0, 0, width, height);
			g2d.drawString("Game is not running", width / 2, height / 2);

			return;
		}

		// Drawing goes to a copy of the graphics context so that disposing it at the end leaves
		// the caller's context untouched.
		Graphics2D g2d = (Graphics2D)getComponentGraphics(g).create();

		// The local copy keeps one map for the whole pass even if setGameMap replaces the field
		// meanwhile.
		final GameMap gameMap = this.gameMap;

		Rectangle bounds = g2d.getClipBounds();

		// Shifting by 6 and masking with 63 hard-code the cell size of 64, so changing
		// I_SIZE_OF_MAP_CELL also requires changing these operations and the ones in the mouse
		// listener.
		int xCellIndStart = iXOffset >> 6;
		int yCellIndStart = iYOffset >> 6;

		int width = getWidth();					// Ширина области вывода
		int height = getHeight();				// Высота области вывода

		// Despite the name, this holds the exclusive end cell index rather than a count; the count
		// is taken at 224. Example: iXOffset 100 and width 300 give 400 >> 6 = 6.
		int xMapWidthInWholeCells = ((iXOffset + width) >> 6);		// Кол-во клеток поля в ширину
		int yMapWidthInWholeCells = ((iYOffset + height) >> 6);		// Кол-во клеток поля в высоту

		// Pixel offset inside the first visible cell; with iXOffset 100 it is 36, so cell 1 is
		// drawn at x = -36 and screen x 0 shows map pixel 100.
		int xMapEndOffset = iXOffset & 63;		// Смещение, модулем на которое кратно смещение изображения поля
		// Subtracting a whole cell gives a value from -64 to -1, so a cell at yStart 0 has its top
		// edge at height + this value and its bottom edge on or below the component's bottom.
		int yMapEndOffset = ((iYOffset) & 63) - I_SIZE_OF_MAP_CELL;

		// A partly visible cell at the far edge still needs drawing. Continuing the example, (36 +
		// 300) & 63 = 16, so the end index grows to 7 and cells 1 to 6 cover map pixels 64 to 447.
		if(((xMapEndOffset + width) & 63) != 0) {
			xMapWidthInWholeCells++;
		}

		if(((yMapEndOffset + height) & 63) != 0) {
			yMapWidthInWholeCells++;
		}

		/* Подкорректировка размеров (во избежание выхода за границы) */
		if(xMapWidthInWholeCells > gameMap.getWidth()) {
			xMapWidthInWholeCells = gameMap.getWidth();
		}

		if(yMapWidthInWholeCells > gameMap.getHeight()) {
			yMapWidthInWholeCells = gameMap.getHeight();
		}

		// Converts the clamped end index into the number of cells to draw, starting from
		// xCellIndStart.
		final int I_X_MAP_WIDTH_IN_WHOLE_CELLS = xMapWidthInWholeCells - xCellIndStart;
		final int I_Y_MAP_WIDTH_IN_WHOLE_CELLS = yMapWidthInWholeCells - yCellIndStart;

		// Clearing runs before the cells are drawn, so any overlap with cells is painted over
		// afterwards.
		clearFreeSpace(g2d, bounds, width, height, I_X_MAP_WIDTH_IN_WHOLE_CELLS, I_Y_MAP_WIDTH_IN_WHOLE_CELLS);
		drawMapBackground(g2d, bounds, xCellIndStart, yCellIndStart, height, xMapEndOffset, yMapEndOffset,
			I_X_MAP_WIDTH_IN_WHOLE_CELLS, I_Y_MAP_WIDTH_IN_WHOLE_CELLS);

		if(bnDrawEntities) {
			// Depends on drawMapBackground having just filled adEntitiesToDraw from the visible
			// cells in this same pass.
			drawEntities(g2d, bounds, xCellIndStart, yCellIndStart, height, xMapEndOffset, yMapEndOffset);
		}

		if(bnDrawGrid) {
			drawMapBackgroundGrid(g2d, bounds, xCellIndStart, yCellIndStart, height, xMapEndOffset, yMapEndOffset,
				I_X_MAP_WIDTH_IN_WHOLE_CELLS, I_Y_MAP_WIDTH_IN_WHOLE_CELLS);
		}

		g2d.dispose();
	}

	/**
	 * Чистит свободное от карты место (справа и снизу)
	 */
	private void clearFreeSpace(Graphics2D g2d, Rectangle bounds, int width, int height,
		int xMapWidthInWholeCells, int yMapWidthInWholeCells) {

		// If the visible rows do not reach the top of the component, the strip above them, down to
		// y = height - (rows - 1) * 64, is cleared. Intersecting with the clip keeps the clear
		// inside the region being repainted.
		if(((yMapWidthInWholeCells - 1) << 6) < height) {

			final Rectangle rec = bounds.intersection(new Rectangle(0, 0, width,
				height - ((yMapWidthInWholeCells - 1) << 6)));

			g2d.clearRect(rec.x, rec.y, rec.width, rec.height);
		}

		// Same for the right side: the strip from x = (cols - 1) * 64 to the right edge, over the
		// height of the visible rows, is cleared.
		if(((xMapWidthInWholeCells - 1) << 6) < width) {

			int iYPosition = (yMapWidthInWholeCells << 6);
			int iXPosition = (xMapWidthInWholeCells - 1) << 6;

			final Rectangle rec = bounds.intersection(new Rectangle(iXPosition, height - iYPosition,
				width - iXPosition, iYPosition));

			g2d.clearRect(rec.x, rec.y, rec.width, rec.height);
		}
	}

	/**
	 * Рисовать игровое поле
	 */
	private void drawMapBackground(Graphics2D g2d, Rectangle bounds,
		int xCellIndStart, int yCellIndStart, int height, int xMapEndOffset, int yMapEndOffset,
		int xMapWidthInWholeCells, int yMapWidthInWholeCells) {

		GameMap gameMap = this.gameMap;
		Rectangle mapCellBoundaries = this.mapCellBoundaries;

		final int I_Y_MAP_WIDTH_IN_WHOLE_CELLS = yMapWidthInWholeCells << 6;
		final int I_X_MAP_WIDTH_IN_WHOLE_CELLS = xMapWidthInWholeCells << 6;

		int bgMapCellYPosition;
		int bgMapCellXPosition;

		int gameTick = gameMap.getGameTick();

		LinkedHashSet<Entity> adEntitiesToDraw = this.adEntitiesToDraw;
		// The set is refilled on every pass, so it only ever holds entities from cells visible in
		// the current paint.
		adEntitiesToDraw.clear();

		for(int yStart = 0, i = yCellIndStart; yStart < I_Y_MAP_WIDTH_IN_WHOLE_CELLS; yStart += I_SIZE_OF_MAP_CELL,
			i++) {

			// Screen y moves up one cell per row because map rows grow upward from the bottom of
			// the component.
			bgMapCellYPosition = height - yStart + yMapEndOffset;

			for(int xStart = 0, j = xCellIndStart; xStart < I_X_MAP_WIDTH_IN_WHOLE_CELLS; xStart += I_SIZE_OF_MAP_CELL,
				j++) {

				bgMapCellXPosition = xStart - xMapEndOffset;

				// mapCellBoundaries is one shared rectangle that is moved for each cell rather
				// than allocated anew.
				mapCellBoundaries.setLocation(bgMapCellXPosition, bgMapCellYPosition);

				// Cells outside the clip region are neither drawn nor asked for entities.
				if(bounds.intersects(mapCellBoundaries)) {

					MapCell mapCell = gameMap.getMapCell(j, i);
					mapCell.drawBackground(g2d, bgMapCellXPosition, bgMapCellYPosition, gameTick);

					if(mapCell.isRevealed()) {
						// Because a set collects the entities, an entity stored by several cells
						// is kept only once.
						mapCell.storeAllEntities(adEntitiesToDraw);
					}
				}
			}
		}
	}

	/**
	 * Рисовать сетку (в целях отладки)
	 */
	private void drawMapBackgroundGrid(Graphics2D g2d, Rectangle bounds,
		int xCellIndStart, int yCellIndStart, int height, int xMapEndOffset, int yMapEndOffset,
		int xMapWidthInWholeCells, int yMapWidthInWholeCells) {

		final GameMap gameMap = this.gameMap;
		final Rectangle mapCellBoundaries = this.mapCellBoundaries;

		final int I_Y_MAP_WIDTH_IN_WHOLE_CELLS = yMapWidthInWholeCells * I_SIZE_OF_MAP_CELL;
		final int I_X_MAP_WIDTH_IN_WHOLE_CELLS = xMapWidthInWholeCells * I_SIZE_OF_MAP_CELL;

		int bgMapCellYPosition;
		int bgMapCellXPosition;

		for(int yStart = 0, i = yCellIndStart; yStart < I_Y_MAP_WIDTH_IN_WHOLE_CELLS; yStart += I_SIZE_OF_MAP_CELL,
			i++) {

			bgMapCellYPosition = height - yStart + yMapEndOffset;

			for(int xStart = 0, j = xCellIndStart; xStart < I_X_MAP_WIDTH_IN_WHOLE_CELLS; xStart += I_SIZE_OF_MAP_CELL,
				j++) {

				bgMapCellXPosition = xStart - xMapEndOffset;

				mapCellBoundaries.setLocation(bgMapCellXPosition, bgMapCellYPosition);

				if(bounds.intersects(mapCellBoundaries)) {
					gameMap.getMapCell(j, i).drawGrid(g2d, bgMapCellXPosition, bgMapCellYPosition);
				}
			}
		}
	}

	/**
	 * Рисовать "поверх стен" всё, что требуется
	 */
	private void drawEntities(Graphics2D g2d, Rectangle bounds,
		int xCellIndStart, int yCellIndStart, int height, int xMapEndOffset, int yMapEndOffset) {

		// When this set is empty, for example on a map with no revealed cells, nothing is drawn.
		if(!adEntitiesToDraw.isEmpty()) {

			ArrayList<Entity> alEntitiesToDraw = this.alEntitiesToDraw;
			alEntitiesToDraw.clear();
			// The set is copied into a list because only a list can be sorted; Collections.sort
			// needs Entity to be Comparable, and that order decides which entity is drawn on top.
			alEntitiesToDraw.addAll(adEntitiesToDraw);

			/* Сортировка порядка отрисовки */
			Collections.sort(alEntitiesToDraw);

			for (Entity entity : alEntitiesToDraw) {

				// Same formula as the cell positions, so an entity lands exactly on the cell at
				// its map coordinates.
				int iXNewPosition = (entity.getX() - xCellIndStart) * I_SIZE_OF_MAP_CELL - xMapEndOffset;
				int iYNewPosition = height - (entity.getY() - yCellIndStart) * I_SIZE_OF_MAP_CELL + yMapEndOffset;

				mapCellBoundaries.setLocation(iXNewPosition, iYNewPosition);

				// Only entities whose cell rectangle meets the clip region are drawn.
				if(bounds.intersects(mapCellBoundaries)) {
					entity.draw(g2d, iXNewPosition, iYNewPosition);
				}
			}
		}
	}

	/**
	 * Вызывает событие изменения области вывода
	 */
	private void fireViewportChangeEvent() {

		if(llViewportChangeHandlers.isEmpty()) {
			return;
		}

		/* GUI-обработчики смены вида */
		final int iXOffset = this.iXOffset;
		final int iYOffset = this.iYOffset;
		// Listeners get the visible area as a rectangle in map pixels, from the offsets to the
		// offsets plus the component size.
		final int iXMax = iXOffset + getWidth();
		final int iYMax = iYOffset + getHeight();

		for(IViewportChange handler : llViewportChangeHandlers) {

			handler.handleViewportChange(iXOffset, iYOffset, iXMax, iYMax);
		}
	}

	/**
	 * Перемещает карту на нужный участок оносительно текущей позиции
	 */
	private synchronized void moveMap(int iXDif, int iYDif) {

		// Offsets move against the pointer: dragging the content right or down makes it follow the
		// pointer.
		iXOffset -= iXDif;
		iYOffset -= iYDif;

		GameMap gameMap = this.gameMap;

		/* Вычисление максимального смещения */
		int maxOffset = I_SIZE_OF_MAP_CELL * gameMap.getWidth() - getWidth();

		if(maxOffset < 0) {
			maxOffset = 0;
		}

		/* Предупреждение о выходе за границы видимой зоны */
		if(iXOffset > maxOffset) {
			iXOffset = maxOffset;

		} else if(iXOffset < 0) {
			iXOffset = 0;
		}

		if(iYOffset < 0) {
			iYOffset = 0;
		}

		/* Вычисление максимального смещения */
		maxOffset = I_SIZE_OF_MAP_CELL * gameMap.getHeight() - getHeight();

		if(maxOffset < 0) {
			maxOffset = 0;
		}

		/* Предупреждение о выходе за границы видимой зоны */
		if(iYOffset > maxOffset) {
			iYOffset = maxOffset;

		} else if(iYOffset < 0) {
			iYOffset = 0;
		}

		// Listeners are notified on every call, even when clamping leaves the offsets unchanged.
		fireViewportChangeEvent();
	}

	/**
	 * Установить центр видимой области по указанному смещению игрового поля
	 */
	public void setViewportCenterCoords(int iX, int iY) {

		// moveMap subtracts this difference, so the new offset becomes iX - width / 2 before
		// clamping. For example, iX 500 with width 300 gives an offset of 350.
		moveMap(iXOffset - iX + (getWidth() >> 1), iYOffset - iY + (getHeight() >> 1));
	}

	/**
	 * Отключает или включает отрисовку объектов поверх стен
	 */
	public void setDrawEntities(boolean bnDrawEntities) {

		this.bnDrawEntities = bnDrawEntities;

		// Goes through the Animator, so the change appears on the next tick rather than
		// immediately.
		requestRepaint();
	}

	/**
	 * Надо ли рисовать сетку
	 */
	public void setDrawGrid(boolean bnDrawGrid) {

		this.bnDrawGrid = bnDrawGrid;

		requestRepaint();
	}

	/**
	 * Запрашивает фоновую перерисовку игрового полчя
	 */
	public void requestRepaint() {

		renderer.requestRepaint();
	}

	/**
	 * Закрывает фоновый процесс рендеринга
	 */
	public void terminateAnimatorThread() {

		renderer.terminate();
	}

	// ---------------------------------------------------------------------------------------------------------------
	// Слушатели

	/**
	 * Добавляет слушателя
	 */
	public void addMouseHoverListener(IMouseHover handler) {

		llMouseHoverHandlers.add(handler);
	}

	/**
	 * Добавляет слушателя
	 */
	public void addMouseClickListener(IMouseClick handler) {

		llMouseClickHandlers.add(handler);
	}

	/**
	 * Добавляет слушателя
	 */
	public void addMouseDragListener(IMouseDrag handler) {

		llMouseDragHandlers.add(handler);
	}

	/**
	 * Добавляет слушателя
	 */
	public void addViewportChangeListener(IViewportChange handler) {

		llViewportChangeHandlers.add(handler);

		// A new listener is given the current viewport at once, so it starts in step without
		// waiting for the next move.
		handler.handleViewportChange(iXOffset, iYOffset, iXOffset + getWidth(), iYOffset + getHeight());
	}

	/**
	 * Слушатель перемещения указателя мыши
	 */
	public interface IMouseHover {

		/**
		 * Уведомляет хэндлер о перемещении указателя на игровом поле
		 */
		public void handleMouseHover(int iX, int iY);
	}

	/**
	 * Слушатель щелчков
	 */
	public interface IMouseClick {

		/**
		 * Уведомляет хэндлер о щелчке мыши на игровом поле
		 */
		public void handleMouseClick(int iX, int iY);
	}

	/**
	 * Слушатель перетаскивания
	 */
	public interface IMouseDrag {

		/**
		 * Уведомляет хэндлер о перетаскивании на игровом поле
		 */
		public void handleMouseDrag(int iX, int iY);
	}

	/**
	 * Слушатель изменения области вывода
	 */
	public interface IViewportChange {

		/**
		 * Уведомляет хэндлер об изменении области вывода
		 */
		public void handleViewportChange(int xMin, int yMin, int xMax, int yMax);
	}

	/**
	 * Слушатель мыши
	 */
	private class GameMouseListener implements MouseInputListener {

		/**
		 * Last pointer position of a right-button drag in component pixels, set on press and
		 * advanced on every drag event.
		 */
		private int iXPrev;
		private int iYPrev;
		/**
		 * Starting at -1 makes the first hover over any cell fire, since no real cell has that
		 * index.
		 */
		private int iXMapCoordPrev = -1;
		private int iYMapCoordPrev = -1;
		/**
		 * Last cell reported during the current left-button drag, used to report each cell only
		 * once.
		 */
		private int iXMapDragCoordPrev;
		private int iYMapDragCoordPrev;
		/**
		 * Set by the first left-button drag event and cleared by the left-button release, so the
		 * next drag fires immediately again.
		 */
		private boolean bnIsDragging;

		@Override
		public void mouseDragged(MouseEvent e) {

			if(!isEnabled()) {
				return;
			}

			if((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {

				int x = e.getX();
				int y = e.getY();
				// The Y difference is reversed because map rows grow upward while screen y grows
				// downward.
				moveMap(x - iXPrev, iYPrev - y);
				requestRepaint();
				iXPrev = x;
				iYPrev = y;
			}

			if((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK &&
				!llMouseDragHandlers.isEmpty()) {

				// Converts component pixels to a cell index; right shift rounds toward negative
				// infinity, so a pointer dragged left of the map gives -1 rather than 0.
				int x = (e.getX() + iXOffset) >> 6;
				if(x >= gameMap.getWidth()) {
					return;
				}

				int y = (getHeight() - e.getY() + iYOffset) >> 6;
				if(y >= gameMap.getHeight()) {
					return;
				}

				if(bnIsDragging) {

					// Later drag events fire only when the pointer enters a different cell inside
					// the map.
					if((iXMapDragCoordPrev != x || iYMapDragCoordPrev != y) &&
						(x >= 0 && x < gameMap.getWidth()) && (y >= 0 && y < gameMap.getHeight())) {

						for(IMouseDrag handler : llMouseDragHandlers) {
							handler.handleMouseDrag(x, y);
						}

						iXMapDragCoordPrev = x;
						iYMapDragCoordPrev = y;
					}

				} else {

					bnIsDragging = true;
					iXMapDragCoordPrev = x;
					iYMapDragCoordPrev = y;

					for(IMouseDrag handler : llMouseDragHandlers) {
						handler.handleMouseDrag(x, y);
					}
				}
			}
		}

		@Override
		public void mouseMoved(MouseEvent e) {

			if(!isEnabled()) {
				return;
			}

			if(llMouseHoverHandlers.isEmpty()) {
				return;
			}

			int x = (e.getX() + iXOffset) >> 6;
			if(x >= gameMap.getWidth()) {
				return;
			}

			int y = (getHeight() - e.getY() + iYOffset) >> 6;
			if(y >= gameMap.getHeight()) {
				return;
			}

			// Hover handlers are notified only when the pointer moves into a different cell.
			if(x == iXMapCoordPrev && y == iYMapCoordPrev) {
				return;

			} else {
				iXMapCoordPrev = x;
				iYMapCoordPrev = y;
			}

			for(IMouseHover handler : llMouseHoverHandlers) {
				handler.handleMouseHover(x, y);
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {

			if(!isEnabled()) {
				return;
			}

			if(e.getButton() == MouseEvent.BUTTON1) {

				if(llMouseClickHandlers.isEmpty()) {
					return;
				}

				int x = (e.getX() + iXOffset) >> 6;
				if(x >= gameMap.getWidth()) {
					return;
				}

				int y = (getHeight() - e.getY() + iYOffset) >> 6;
				if(y >= gameMap.getHeight()) {
					return;
				}

				for(IMouseClick handler : llMouseClickHandlers) {
					handler.handleMouseClick(x, y);
				}
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {}

		@Override
		public void mousePressed(MouseEvent e) {

			if(!isEnabled()) {
				return;
			}

			// Records the anchor for scrolling; mouseDragged measures every later right-button
			// move from here.
			if(e.getButton() == MouseEvent.BUTTON3) {
				iXPrev = e.getX();
				iYPrev = e.getY();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {

			if(!isEnabled()) {
				return;
			}

			if(e.getButton() == MouseEvent.BUTTON1) {
				bnIsDragging = false;
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {}
	}

	/**
	 * Класс-перерисовщик поля
	 */
	private class Animator implements Runnable {

		/**
		 * Нужна ли перерисовка
		 */
		private volatile boolean bnIsRepaintRequested;

		/**
		 * Работает ли перерисовщик
		 */
		private volatile boolean bnIsRunning;

		/**
		 * Запускается, когда необходимо перерисовать экран
		 */
		private final Runnable repaintInvoker = new Runnable() {

			@Override
			public void run() {
				// Runs on the Swing event thread because rendererLoop posts it with invokeLater.
				repaint();
			}
		};

		/**
		 * Задержка между тиками
		 */
		private final long lDelay;

		/**
		 * Создаёт новый поток рендеринга
		 */
		public Animator(long lDelay) {

			// A delay of zero is accepted and turns off throttling between repaints.
			if(lDelay < 0) {
				throw new IllegalArgumentException("lDelay < 0: " + lDelay);
			}

			bnIsRunning = true;
			bnIsRepaintRequested = false;

			this.lDelay = lDelay;
		}

		@Override
		public void run() {
			rendererLoop();
		}

		/**
		 * Останавливает поток
		 */
		public synchronized void terminate() {

			bnIsRunning = false;
			// notifyAll wakes both the idle wait and waitTime; a stop that arrives during a delay
			// takes effect once that delay has passed.
			notifyAll();
		}

		/**
		 * Просит сделать новый перерисовочный тик
		 */
		public synchronized void requestRepaint() {

			bnIsRepaintRequested = true;
			// Calling this while a delay is running only sets the flag, so many requests made
			// within one tick collapse into a single repaint.
			notify();
		}

		/**
		 * Цикл рендерера. Следит, чтобы запросы выполнялись с заданной скоростью и ждёт следующий запрос
		 */
		private synchronized void rendererLoop() {

			while(bnIsRunning) {

				try {
					/* Запрос, пришедший во время задержки, не должен теряться */
					if(!bnIsRepaintRequested) {
						// wait releases this object's monitor, which is what lets requestRepaint
						// and terminate run while the loop holds it.
						wait();
					}
				} catch (InterruptedException ex) {}

				if(bnIsRepaintRequested) {

					bnIsRepaintRequested = false;
					SwingUtilities.invokeLater(repaintInvoker);

					// The next repaint cannot be posted before lDelay milliseconds have passed,
					// which caps the rate at one repaint per tick.
					waitTime(System.currentTimeMillis() + lDelay);
				}
			}
		}

		/**
		 * Пассивно ждёт, пока не придёт заданное время
		 */
		private synchronized void waitTime(long time) {

			// The loop recomputes the remaining time because notify from requestRepaint, or a
			// spurious wakeup, can end wait early.
			for(long lTimeCurrent = System.currentTimeMillis(); lTimeCurrent < time;
				lTimeCurrent = System.currentTimeMillis()) {

				try {
					wait(time - lTimeCurrent);

				} catch (InterruptedException ex) {}
			}
		}
	}
}
