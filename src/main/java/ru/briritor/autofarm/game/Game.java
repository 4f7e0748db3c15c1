/*
 * Runs one game session by deserializing a GameMap from a stream, linking it to the GUI, console,
 * brief window, container and sound map, and driving it from a background Ticker thread. A tick is
 * requested through initGameTick. The Ticker waits its delay, then calls doGameTick under the Game
 * lock. In auto mode each tick requests the next, so the loop runs until auto mode is cleared or
 * pause is set. Programs passed to storeProgram are kept by entity ID and put back when a map with
 * the same name is loaded again.
 */
package ru.briritor.autofarm.game;

import java.awt.Container;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ru.briritor.autofarm.AutoFarm;
import ru.briritor.autofarm.game.pl.ProgramData;
import ru.briritor.autofarm.gui.BriefWindow;
import ru.briritor.autofarm.gui.Console;
import ru.briritor.autofarm.gui.GUIGameMap;
import ru.briritor.autofarm.sndengine.SndMap;

public class Game implements Serializable {
	private static final long serialVersionUID = -7635247868180970136L;

	protected GameMap gameMap;
	
	private Ticker ticker;
	private boolean bnIsAuto;
	/**
	 * Game ticks per visual tick in auto mode; being transient, it is set only by the constructor
	 * or setGameTicksCnt.
	 */
	private transient int iTicksCnt;
	
	private transient Console console;
	private transient GUIGameMap guiGameMap;	
	private transient SndMap sndMap;
	private transient Container container;
	private transient BriefWindow briefWindow;
	
	private transient String strGameMapName;
	/**
	 * Stored programs belong only to the map named by strGameMapName and are cleared when a map
	 * with another name is loaded.
	 */
	private transient Map<Integer, ProgramData> 
		mapEntityPrograms;
	
	private boolean bnPause;

	public Game(	InputStream inputStreamGameMap, 
							String strGameMapName ) {
		if(inputStreamGameMap == null) {
			throw new NullPointerException("inputStreamGameMap == null");
		}
	// Создание ассоциативной таблицы программ
	// для объектов
		mapEntityPrograms = new HashMap<Integer, ProgramData>();
	// Создание звуковой карты
		sndMap = new SndMap(8);
	// Установка игровой карты
		setMap(inputStreamGameMap, strGameMapName);
		// The ticker is created only below, so the setMap call above must not reach initGameTick;
		// it does not, because it turns auto mode off first.
		iTicksCnt = 1;
	// Старт тикера
		ticker = new Ticker(40);
		(new Thread(ticker)).start();
	}
	
	// Тикер вызывает doGameTick() под своей блокировкой, поэтому к нему обращаются без блокировки Game
	public final void setPause(boolean bnPause) {
		// The Game lock is released before initGameTick, so this thread never holds Game while
		// taking the Ticker lock, the reverse of the ticker thread's order.
		synchronized (this) {
			this.bnPause = bnPause;
		}
		sndMap.setPause(bnPause);
		// A paused doGameTick returns without requesting another tick, so resuming in auto mode
		// has to restart the loop here.
		if( !bnPause &&
				getAutoMode() ) {
			initGameTick();
		}
	}
	
	public void setGameTicksCnt(int iTicksCnt) {
		this.iTicksCnt = iTicksCnt;
	}
	
	public final void setMap(	InputStream inputStreamGameMap, 
														String strGameMapName ) {
		BufferedInputStream bufferedInputStreamGameMap = 
			new BufferedInputStream(inputStreamGameMap, 65536);
		// Clearing auto mode first stops a running loop from requesting new ticks on the map being
		// replaced.
		setAutoMode(false);
		setPause(false);
	// Замена карты - под блокировкой Game, как и тик, который, возможно, ещё идёт
		synchronized (this) {
	// Сброс старой карты
		if (gameMap != null) {
			gameMap.getProgKit().setDoTicks(false);
			gameMap.removeAllEntities();
		}
	// Чтение карты
		try {
			ObjectInputStream objectInputStream = 
				new ObjectInputStream(bufferedInputStreamGameMap);
		    gameMap = (GameMap)objectInputStream.readObject();
		    objectInputStream.close();
	    // Связывание с GUI
			if(guiGameMap != null) {
				gameMap.setGUIGameMap(guiGameMap);
			}
			gameMap.setConsole(console);
			gameMap.setBriefWindow(briefWindow);
			gameMap.setContainer(container);
			gameMap.setGame(this);
			gameMap.setSndMap(sndMap);
			gameMap.compileAutos();
		} catch (IOException ex) {
	     ex.printStackTrace();	
	     // Any read or class-resolution failure ends the process with status 1.
	     System.exit(1);
		} catch (ClassNotFoundException ex) {
		  ex.printStackTrace();
		  System.exit(1);
		}
		}
	// Восстановление программ
		if(	this.strGameMapName != null &&
				this.strGameMapName.equals(strGameMapName)) {
			// Only a name equal to the last loaded map's keeps the stored programs, which is why
			// reloadMap keeps them.
			restoreMapEntityPrograms();
		} else {
			mapEntityPrograms.clear();
		}
		this.strGameMapName = strGameMapName;
	// Обновление карты
		if(guiGameMap != null) {
			guiGameMap.setGameMap(gameMap);
		}
	}
	
	private void restoreMapEntityPrograms() {
		for(Integer i : mapEntityPrograms.keySet()) {
			// An ID with no programmable entity is skipped, including a null result, since
			// instanceof is false for null.
			Entity entity = gameMap.getEntityByID(i);
		// Если сущность программируема то вставка в нее программы
			if(entity instanceof IEntityProgrammable) {
				((IEntityProgrammable)entity).getProgKit().setProgramData(
					mapEntityPrograms.get(i)
				);
			}
		}
	}
	
	public void reloadMap() {
		if(strGameMapName != null) {
			setMap(
				AutoFarm.getResourceStream(strGameMapName), 
				strGameMapName
			);
		}
	}
	
	void storeProgram(ProgramData programData, int iEntityID) {
		mapEntityPrograms.put(iEntityID, programData);
	}
	
	public final void setGUIGameMap(GUIGameMap guiGameMap) {
		this.guiGameMap = guiGameMap;
		if(guiGameMap != null) {
			guiGameMap.setGameMap(gameMap);			
			// The sound map follows viewport changes from the GUI map.
			guiGameMap.addViewportChangeListener(sndMap);
		}
	}
	
	public final void setContainer(Container container) {
		this.container = container;
		if(gameMap != null) {
			gameMap.setContainer(container);
		}
	}

	public void setConsole(Console console) {
		this.console = console;
		if(gameMap != null)
			gameMap.setConsole(console);
	}
	
	public void setBriefWindow(BriefWindow briefWindow) {
		this.briefWindow = briefWindow;
		if(gameMap != null)
			gameMap.setBriefWindow(briefWindow);
	}
	
	public void initGameTick() {
		ticker.doTick();
	}
	
	/**
	 * Runs on the ticker thread while it holds the Ticker lock. With auto mode on and iTicksCnt 3,
	 * one call runs three game ticks and one visual tick, then requests the next call about 40 ms
	 * later.
	 */
	private synchronized void doGameTick() {
		if (bnPause) {
			return;
		}
		if (getAutoMode()) {
			for(int i = 0; i < iTicksCnt; i++)
				gameMap.gameTick();
		} else {
			gameMap.gameTick();
		}
	// Визуальный тик
		gameMap.visualTick();
	// Генерация следующего тика
		if(getAutoMode()) {
			// This thread already holds the Ticker lock, so doTick re-enters it and only sets the
			// request flag.
			initGameTick();
		}
	}
	
	public void setAutoMode(boolean bnIsAuto) {
		synchronized (this) {
			this.bnIsAuto = bnIsAuto;
		}
		// Turning auto mode off needs no call here, because the next doGameTick simply stops
		// rescheduling.
		if(bnIsAuto) {
			initGameTick();
		}
	}
	
	public synchronized boolean getAutoMode() {
		return bnIsAuto;
	}	
	
	public GameMap getGameMap() {
		return gameMap;
	}
	
	public void terminateThreads() {
		ticker.terminateThread();
		sndMap.terminateThreads();
		if(guiGameMap != null) {
			guiGameMap.terminateAnimatorThread();
		}
	}
	
	// Тикер
	private class Ticker implements Runnable {
		
		private volatile boolean 
			bnThreadIsRunning, 
			bnDoTick;
		
		/**
		 * Delay in milliseconds between a tick request and its tick.
		 */
		private long lTickTime;
		
		Ticker(long lTickTime) {
			this.lTickTime = lTickTime;	
			bnThreadIsRunning = true;
		}
		
		public void run() {
			tickerLoop();
		}
		
		/**
		 * The Ticker lock is held for the thread's whole life; each wait releases it so doTick and
		 * terminateThread can run.
		 */
		private synchronized void tickerLoop() {
			while(bnThreadIsRunning) {
			// Если есть запрос на выполнение тика
				if(bnDoTick) {
					bnDoTick = false;
				// Задержка
					waitTime(System.currentTimeMillis() + lTickTime);
					doGameTick();
				}
			// Ожидание уведомлений
				try {
					// A request made during the delay or tick is seen here and skips the wait, so
					// it is not lost.
					if(!bnDoTick) { 
						wait();
					}
				} catch (InterruptedException e) {}
			}
		}
		
		private void waitTime(long lTime) {
			long lTimeCurrent = System.currentTimeMillis();
			// Loops until the deadline because wait can return early on a notifyAll or a spurious
			// wakeup: with a 40 ms delay and a wake at 15 ms, it waits again for 25 ms.
			while(lTimeCurrent < lTime) {
				try {
					wait(lTime - lTimeCurrent);
				} catch (InterruptedException e) {
				} finally {
					lTimeCurrent = System.currentTimeMillis();
				}
			}
		}
		
		synchronized void doTick() {
			bnDoTick = true;
			notifyAll();
		}

		synchronized void terminateThread() {
			// A delay already under way still finishes and its tick still runs before the loop
			// sees this flag.
			bnThreadIsRunning = false;
			notifyAll();
		}
	}
}
