/*
 * Holds the game's resources in one process-wide instance: textures, entity static data, particle
 * spawner static data, entity events, sounds and a byte array of "about" data, each kind kept in a
 * map keyed by integer ID. loadData reads a serialized resource stream on a SwingWorker while a
 * small loading window shows progress, and it blocks the caller until the worker ends; a failed
 * load stops the process with status 1. The stream starts with a format number: format 1 holds
 * parallel arrays per kind, and format 2 holds the about bytes, then five counts, then one record
 * per item. The getters read the same maps the worker fills, so they are meant for use after
 * loadData returns.
 */
package ru.briritor.autofarm.game;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import ru.briritor.autofarm.gui.SHJImage;
import ru.briritor.autofarm.sndengine.SndData;

/**
 * Game resources storage.
 * It stores:
 * {@link ru.briritor.autofarm.game.Texture} objects,
 * {@link ru.briritor.autofarm.game.Entity.EntityStaticData} objects,
 * {@link ru.briritor.autofarm.game.ParticlesSpawner.ParticlesSpawnerStaticData} objects,
 * {@link ru.briritor.autofarm.game.Entity.EntityEvent} objects,
 * {@link ru.briritor.autofarm.sndengine.SndData} objects,
 * byte array - "about" data for loading screen.
 * 
 * <p> {@link #GAME_RES} - singleton instance
 * <p> {@link #mapTextures} - <key> Texture ID : <value> Texture
 * <p> {@link #mapIntToESD} - <key> EntityStaticData ID : <value> EntityStaticData
 * <p> {@link #mapIntToPSSD} - <key> ParticlesSpawnerStaticData ID : <value> ParticlesSpawnerStaticData
 * <p> {@link #mapIntToEvent} - <key> EntityEvent ID : <value> EntityEvent
 * <p> {@link #mapIntToSnd} - <key> SndData ID : <value> SndData
 * <p> {@link #abAboutData} - "about" data for loading screen
 * 
 * */
public final class GameRes {
    /**
     * Created eagerly at class initialisation, so the constructor, which draws the placeholder
     * image through the screen's graphics configuration, runs on the first use of GameRes.
     */
    private static final GameRes GAME_RES = new GameRes();
    /**
     * Passed unchanged as the buffer-size argument of every SndData built by either format branch.
     */
    public static final int I_SND_BUF_SIZE = 7056;
    /**
     * Unlike the other maps, this one gets no key-0 entry in the constructor; misses are covered
     * by texNull instead.
     */
    private final Map<Integer, Texture> mapTextures;
    private final Map<Integer, Entity.EntityStaticData> mapIntToESD;
    private final Map<Integer, ParticlesSpawner.ParticlesSpawnerStaticData> mapIntToPSSD;
    /**
     * Fallback that getTexture returns for any ID missing from mapTextures; it is built once in
     * the constructor with ID 0.
     */
    private final Texture texNull;
    private final Map<Integer, Entity.EntityEvent> mapIntToEvent;
    private final Map<Integer, SndData> mapIntToSnd;
    /**
     * Shared generator behind getRandomInt.
     */
    private final Random rnd = new Random();
    /**
     * Not final, because each format branch replaces it with a copy of the stream's about bytes.
     */
    private byte[] abAboutData;

    /**
     * Always returns the same eagerly created instance; there is no lazy creation or locking.
     */
    public static GameRes getInstance() {
        return GAME_RES;
    }

    private GameRes() {
        mapTextures = new HashMap<Integer, Texture> (512);
        mapIntToPSSD = new HashMap<Integer, ParticlesSpawner.ParticlesSpawnerStaticData> (128);
        // Key 0 is seeded with null here and in the next three maps, but doInBackground clears
        // every map, so these entries do not survive a load; get(0) yields null either way unless
        // the stream defines ID 0.
        mapIntToPSSD.put (0, null);
        mapIntToESD = new HashMap<Integer, Entity.EntityStaticData> (256);
        mapIntToESD.put (0, null);
        mapIntToEvent = new HashMap<Integer, Entity.EntityEvent> (128);
        mapIntToEvent.put (0, null);
        mapIntToSnd = new HashMap<Integer, SndData> (64);
        mapIntToSnd.put (0, null);
        // Texture takes a two-dimensional image array, so the placeholder wraps its single 64x64
        // image in a 1-by-1 array.
        final BufferedImage imgNull[][] = new BufferedImage[1][1];
        // The image is made compatible with the default screen device; in a headless environment
        // getDefaultScreenDevice throws HeadlessException, which would fail class initialisation.
        final BufferedImage img = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().
                createCompatibleImage(64, 64);
        imgNull[0][0] = img;
        final Graphics2D g = (Graphics2D) img.getGraphics();
        g.setBackground(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        // Red border, red diagonal and black "ERR" text make a missing texture easy to spot on
        // screen.
        g.setColor(Color.RED);
        g.drawRect(0, 0, 63, 63);
        g.drawLine(0, 0, 63, 63);
        g.setColor(Color.BLACK);
        g.drawString("ERR", 16, 28);
        // Releases the Graphics obtained from the image; no further drawing happens on it.
        g.dispose();
        texNull = new Texture (0, imgNull);
        // Starts empty so getAboutStream returns an empty stream, not a failure, before any load.
        abAboutData = new byte[0];
    }

    /**
     * Loads data using sleeping {@link ru.briritor.autofarm.game.GameRes.LoadingScreen}
     * supplied with image from data (if exists) and changes its loading progress.
     * Stores {@link ru.briritor.autofarm.game.Texture},
     * {@link ru.briritor.autofarm.game.Entity.EntityStaticData},
     * {@link ru.briritor.autofarm.game.ParticlesSpawner.ParticlesSpawnerStaticData},
     * {@link ru.briritor.autofarm.game.Entity.EntityEvent},
     * {@link ru.briritor.autofarm.sndengine.SndData}, about - data for creating About in menu.
     * 
     * @param inputStream Compiled resource stream
     * */
    public void loadData(InputStream inputStream) {
        // Checked here before any window is created, so a null stream leaves no loading screen
        // behind.
        if (inputStream == null) {
            throw new NullPointerException ("inputStream == null");
        }
        // The constructor only queues frame creation on the event dispatch thread; the frame may
        // not exist yet when this returns.
        final LoadingScreen screen = new LoadingScreen ();
        final DataLoadTask task = new DataLoadTask (inputStream, screen);
        // SwingWorker delivers its property changes, including "progress", to listeners on the
        // event dispatch thread.
        task.addPropertyChangeListener (screen);
        // Queued after createFrame's task, and invokeLater runs tasks in order, so the frame
        // exists when this one runs.
        screen.show ();
        task.execute ();
        try {
            // Blocks until doInBackground ends; if loadData itself runs on the event dispatch
            // thread, the queued window creation and progress updates cannot run until it returns.
            task.get ();
        } catch (InterruptedException exc) {
            exc.printStackTrace ();
            // Restores the interrupt flag; execution then falls through to dispose with the maps
            // possibly only partly filled.
            Thread.currentThread ().interrupt ();
        } catch (ExecutionException exc) {
            // Any exception thrown from doInBackground other than the IO and class errors it
            // handles itself (bad format number, wrong types, mismatched lengths, null items)
            // arrives here wrapped and ends the process.
            System.out.println ("GameRes load failed");
            exc.printStackTrace ();
            System.exit (1);
        }
        // Queued on the event dispatch thread, so the window closes after any updates already
        // queued.
        screen.dispose ();
    }

    /**
     * Copy of {@link java.util.Random#nextInt(int)}
     * @param iBound Exclusive upper bound
     * @return Random number
     * */
    int getRandomInt(int iBound) {
        // Throws IllegalArgumentException when iBound is zero or negative, as Random.nextInt does.
        return rnd.nextInt(iBound);
    }

    /**
     * Extracts Texture object from map by its id.
     * @param iTextureID Texture id
     * */
    public Texture getTexture(int iTextureID) {
        final Texture tex = mapTextures.get(iTextureID);
        // Unknown IDs get the placeholder, so callers of getTexture never receive null.
        if (tex == null) return texNull;
        return tex;
    }

    /**
     * Extracts EntityStaticData object from map by its id.
     * @param iESDID EntityStaticData id
     * */
    public Entity.EntityStaticData getESD(int iESDID) {
        // No fallback here: an unknown ID, or ID 0 before loading, gives null, and callers must
        // check.
        return mapIntToESD.get(iESDID);
    }

    /**
     * Extracts ParticlesSpawnerStaticData object from map by its id.
     * @param iPSSDID ParticlesSpawnerStaticData id
     * */
    ParticlesSpawner.ParticlesSpawnerStaticData getPSSD(int iPSSDID) {
        // Same lookup rule as getESD: null for unknown IDs.
        return mapIntToPSSD.get(iPSSDID);
    }

    /**
     * Extracts EntityEvent object from map by its id.
     * @param iEventID EntityEvent id
     * */
    public Entity.EntityEvent getEntityEvent(int iEventID) {
        // Same lookup rule as getESD: null for unknown IDs.
        return mapIntToEvent.get(iEventID);
    }

    /**
     * Extracts SndData object from map by its id.
     * @param iSndID SndData id
     * */
    SndData getSnd(int iSndID) {
        // Same lookup rule as getESD: null for unknown IDs.
        return mapIntToSnd.get(iSndID);
    }

    /**
     * Extract about data.
     * 
     * @return ByteArrayInputStream with image data
     * */
    public ByteArrayInputStream getAboutStream() {
        // A new stream on each call over the same array, so separate readers keep separate
        // positions.
        return new ByteArrayInputStream(abAboutData);
    }

    /**
     * Task for loading data correctly and asynchronously.
     * 
     * @see javax.swing.SwingUtilities
     * @see javax.swing.SwingWorker
     * */
    private class DataLoadTask extends SwingWorker<Void, Void> {
        /** Compiled resources */
        private final InputStream inputStream;
        /** Loading screen */
        private LoadingScreen loadingScreen;
        /** Has data been loaded? */
        private boolean bnIsLoaded;

        /**
         * Both arguments are checked before the worker starts, so doInBackground can rely on them.
         */
        DataLoadTask(InputStream inputStream, LoadingScreen loadingScreen) {
            super();
            if (inputStream == null) {
                throw new IllegalArgumentException ("inputStream == null");
            }
            if (loadingScreen == null) {
                throw new IllegalArgumentException ("loadingScreen == null");
            }
            this.inputStream = inputStream;
            this.loadingScreen = loadingScreen;
            bnIsLoaded = false;
        }

        @Override
        protected Void doInBackground() throws Exception {
            // Guards against running the load twice on the same task object.
            if (bnIsLoaded) {
                throw new IllegalStateException ("Data is loaded already");
            }
            // Progress is a SwingWorker bound property; each setProgress call feeds
            // LoadingScreen.propertyChange.
            this.setProgress(0);
            //clear maps
            mapIntToESD.clear();
            mapIntToEvent.clear();
            mapIntToPSSD.clear();
            mapIntToSnd.clear();
            mapTextures.clear();
            try {
                // Creating the ObjectInputStream reads the serialization header at once; a stream
                // without one fails here with IOException and the process exits below.
                final ObjectInputStream ois = new ObjectInputStream(inputStream);
                // The first int is the format number that picks the layout read below.
                switch (ois.readInt()) {
                    case 1: {
                        //1st version
                        //Load textures
                        Object obj = ois.readObject();
                        if (obj == null) {
                            throw new NullPointerException ("aiIDs == null");
                        }
                        if (!(obj instanceof int[])) {
                            throw new ClassCastException ("aiIDs: " + obj.getClass().getName());
                        }
                        final int [] aiIDs = (int[]) obj;
                        obj = ois.readObject();
                        if (obj == null) {
                            throw new NullPointerException ("aiStatesQuantity == null");
                        }
                        if (!(obj instanceof int[])) {
                            throw new ClassCastException ("aiStatesQuantity: " + obj.getClass().getName());
                        }
                        final int [] aiStatesQuantity = (int[]) obj;
                        obj = ois.readObject();
                        if (obj == null) {
                            throw new NullPointerException ("aiFramesQuantity == null");
                        }
                        if (!(obj instanceof int[])) {
                            throw new ClassCastException ("aiFramesQuantity: " + obj.getClass().getName());
                        }
                        final int [] aiFramesQuantity = (int[]) obj;
                        obj = ois.readObject();
                        if (obj == null) {
                            throw new NullPointerException ("aabSrcData == null");
                        }
                        if (!(obj instanceof byte[][])) {
                            throw new ClassCastException ("aabSrcData: " + obj.getClass().getName());
                        }
                        final byte [][] aabSrcData = (byte[][]) obj;
                        // The ID array sets the texture count, and the other three arrays must
                        // match it; for example 3 IDs with 2 frame counts throws
                        // IllegalStateException, which ends the load through loadData.
                        final int iTexQuan = aiIDs.length;
                        if (aiStatesQuantity.length != iTexQuan) {
                            throw new IllegalStateException ("aiStatesQuantity.length: " + aiStatesQuantity.length + " != " + iTexQuan);
                        }
                        if (aiFramesQuantity.length != iTexQuan) {
                            throw new IllegalStateException ("aiFramesQuantity.length: " + aiFramesQuantity.length + " != " + iTexQuan);
                        }
                        if (aabSrcData.length != iTexQuan) {
                            throw new IllegalStateException ("aabSrcData.length: " + aabSrcData.length + " != " + iTexQuan);
                        }
                        //Create textures
                        for (int i = 0; i < iTexQuan; ++i) {
                            // The texture is built from its own byte array, with the count of
                            // states and frames taken from the same index i.
                            final Texture tex = new Texture (aiIDs[i], new ByteArrayInputStream (aabSrcData[i]), aiStatesQuantity[i],
                                                             aiFramesQuantity[i]);
                            // Keyed by the ID the texture reports; a repeated ID keeps only the
                            // last texture read.
                            mapTextures.put(tex.getID(), tex);
                        }
                        // Format 1 reports fixed steps of 20, 40, 60, 80 and 100, one after each
                        // section.
                        this.setProgress(20);
                        //Load entity static data
                        obj = ois.readObject();
                        if (obj == null) {
                            throw new NullPointerException ("aESDs == null");
                        }
                        if (!(obj instanceof Entity.EntityStaticData[])) {
                            throw new ClassCastException ("aESDs: " + obj.getClass().getName());
                        }
                        final Entity.EntityStaticData [] aESDs = (Entity.EntityStaticData[]) obj;
                        final int iESDQuan = aESDs.length;
                        for (int i = 0; i < iESDQuan; ++i) {
                            final Entity.EntityStaticData obj0 = aESDs[i];
                            if (obj0 == null) {
                                throw new NullPointerException ("aESDs[" + i + "] == null");
                            }
                            // Entity static data is stored as the copies that getCopy returns,
                            // while particle data and events below are stored as read.
                            final Entity.EntityStaticData objCpy = obj0.getCopy();
                            mapIntToESD.put(objCpy.getID(), objCpy);
                        }
                        this.setProgress(40);
                        //Load particles spawner's static data
                        obj = ois.readObject();
                        if (obj == null) {
                            throw new NullPointerException ("aPSSDs == null");
                        }
                        if (!(obj instanceof ParticlesSpawner.ParticlesSpawnerStaticData[])) {
                            throw new ClassCastException ("aPSSDs: " + obj.getClass().getName());
                        }
                        final ParticlesSpawner.ParticlesSpawnerStaticData [] aPSSDs =
                                (ParticlesSpawner.ParticlesSpawnerStaticData[]) obj;
                        final int iPSSDQuan = aPSSDs.length;
                        for (int i = 0; i < iPSSDQuan; ++i) {
                            final ParticlesSpawner.ParticlesSpawnerStaticData obj0 = aPSSDs[i];
                            if (obj0 == null) {
                                throw new NullPointerException ("aPSSDs[" + i + "] == null");
                            }
                            // A repeated ID replaces the earlier entry, as in every map here.
                            mapIntToPSSD.put(obj0.getID(), obj0);
                        }
                        this.setProgress(60);
                        //Load entity events
                        obj = ois.readObject();
                        if (obj == null) {
                            throw new NullPointerException ("aEEs == null");
                        }
                        if (!(obj instanceof Entity.EntityEvent[])) {
                            throw new ClassCastException ("aEEs: " + obj.getClass().getName());
                        }
                        final Entity.EntityEvent [] aEEs = (Entity.EntityEvent[]) obj;
                        final int iEEsQuan = aEEs.length;
                        for (int i = 0; i < iEEsQuan; ++i) {
                            final Entity.EntityEvent ee = aEEs[i];
                            if (ee == null) {
                                throw new NullPointerException ("aEEs[" + i + "] == null");
                            }
                            mapIntToEvent.put(ee.getID(), ee);
                        }
                        this.setProgress(80);
                        //Load sound data
                        obj = ois.readObject();
                        if (obj == null) {
                            throw new NullPointerException ("aiIDs == null");
                        }
                        if (!(obj instanceof int[])) {
                            throw new ClassCastException ("aiIDs: " + obj.getClass().getName());
                        }
                        // The sound section repeats the texture pattern: IDs, priorities, loop
                        // flags and sample bytes as parallel arrays.
                        final int [] aiIDs0 = (int[]) obj;
                        obj = ois.readObject();
                        if (obj == null) {
                            throw new NullPointerException ("aiPriority == null");
                        }
                        if (!(obj instanceof int[])) {
                            throw new ClassCastException ("aiPriority: " + obj.getClass().getName());
                        }
                        final int [] aiPriority = (int[]) obj;
                        obj = ois.readObject();
                        if (obj == null) {
                            throw new NullPointerException ("abnIsLooped == null");
                        }
                        if (!(obj instanceof boolean[])) {
                            throw new ClassCastException ("abnIsLooped: " + obj.getClass().getName());
                        }
                        final boolean [] abnIsLooped = (boolean[]) obj;
                        obj = ois.readObject();
                        if (obj == null) {
                            throw new NullPointerException ("aabSndData == null");
                        }
                        if (!(obj instanceof byte[][])) {
                            throw new ClassCastException ("aabSndData: " + obj.getClass().getName());
                        }
                        final byte [][] aabSndData = (byte[][]) obj;
                        // The sound ID array sets the count, and the other three arrays must have
                        // the same length.
                        final int iSndDataQuan = aiIDs0.length;
                        if (aiPriority.length != iSndDataQuan) {
                            throw new IllegalStateException ("aiPriority.length: " + aiPriority.length + " != " + iSndDataQuan);
                        }
                        if (abnIsLooped.length != iSndDataQuan) {
                            throw new IllegalStateException ("abnIsLooped.length: " + abnIsLooped.length + " != " + iSndDataQuan);
                        }
                        if (aabSndData.length != iSndDataQuan) {
                            throw new IllegalStateException ("aabSndData.length: " + aabSndData.length + " != " + iSndDataQuan);
                        }
                        for (int i = 0; i < iSndDataQuan; ++i) {
                            final SndData s = new SndData(aiIDs0[i], aiPriority[i], GameRes.I_SND_BUF_SIZE, aabSndData[i],
                                                          abnIsLooped[i]);
                            mapIntToSnd.put(s.getID(), s);
                        }
                        // Progress reaches 100 before the about bytes are read, so the bar can
                        // show full while the last object is still loading.
                        this.setProgress(100);
                        //Load about data
                        obj = ois.readObject();
                        if (obj == null) {
                            throw new NullPointerException ("abAboutData == null");
                        }
                        if (!(obj instanceof byte[])) {
                            throw new ClassCastException ("abAboutData: " + obj.getClass().getName());
                        }
                        // The stored array is a copy, so it shares nothing with the deserialized
                        // object; format 1 never calls setImage, so the loading screen shows no
                        // image.
                        GameRes.this.abAboutData = Arrays.copyOf((byte[]) obj, ((byte[]) obj).length);
                        break;
                    }
                    case 2: {
                        //2nd version
                        //about data: byte [], texture quantity, ESD quantity, PSSD quantity,
                        //EntityEvent quantity, SndData quantity,
                        //Texture (id, states, frames, data) [], ESD [], PSSD [], EntityEvent [],
                        //    SndData (id, priority, looped, data) []
                        final byte [] abAbout = (byte[]) ois.readObject();
                        GameRes.this.abAboutData = Arrays.copyOf(abAbout, abAbout.length);
                        //Change about image
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                loadingScreen.setImage(new ByteArrayInputStream(abAbout));
                            }
                        });
                        //Load the sizes
                        final int iTexQuan = ois.readInt();
                        final int iESDQuan = ois.readInt();
                        final int iPSSDQuan = ois.readInt();
                        final int iEventQuan = ois.readInt();
                        final int iSndDataQuan = ois.readInt();
                        //Progress calculation
                        int iTotal = iTexQuan + iESDQuan + iPSSDQuan + iEventQuan + iSndDataQuan;
                        if (iTotal == 0) {
                            // With no items at all the loops never run, and progress stays at 0.
                            iTotal = 1; //else - division by 0
                        }
                        int iCurrent = 0;
                        //Textures
                        for (int i = 0; i < iTexQuan; ++i) {
                            // Each texture record is its ID, state count and frame count as ints,
                            // then its image bytes as one object.
                            final int iID = ois.readInt();
                            final int iStatesQuan = ois.readInt();
                            final int iFramesQuan = ois.readInt();
                            final byte [] src = (byte[]) ois.readObject();
                            final Texture tex = new Texture (iID, new ByteArrayInputStream(src), iStatesQuan, iFramesQuan);
                            // Keyed by the ID read from the stream, not by tex.getID() as in
                            // format 1.
                            mapTextures.put(iID, tex);
                            iCurrent += 100;
                            this.setProgress(iCurrent / iTotal);
                        }
                        //ESD
                        for (int i = 0; i < iESDQuan; ++i) {
                            // Unlike format 1, the object is stored without getCopy and without a
                            // null check; a null entry fails on getID.
                            final Entity.EntityStaticData esd = (Entity.EntityStaticData) ois.readObject();
                            mapIntToESD.put(esd.getID(), esd);
                            iCurrent += 100;
                            this.setProgress(iCurrent / iTotal);
                        }
                        //PSSD
                        for (int i = 0; i < iPSSDQuan; ++i) {
                            final ParticlesSpawner.ParticlesSpawnerStaticData pssd = (ParticlesSpawner.ParticlesSpawnerStaticData)
                                                                                     ois.readObject();
                            mapIntToPSSD.put(pssd.getID(), pssd);
                            iCurrent += 100;
                            this.setProgress(iCurrent / iTotal);
                        }
                        //EntityEvents
                        for (int i = 0; i < iEventQuan; ++i) {
                            final Entity.EntityEvent ee = (Entity.EntityEvent) ois.readObject();
                            mapIntToEvent.put(ee.getID(), ee);
                            iCurrent += 100;
                            this.setProgress(iCurrent / iTotal);
                        }
                        //SndData
                        for (int i = 0; i < iSndDataQuan; ++i) {
                            // Each sound record is its ID and priority as ints, a loop flag as a
                            // boolean, then its sample bytes as one object.
                            final int iID = ois.readInt();
                            final int iPriority = ois.readInt();
                            final boolean bnIsLooped = ois.readBoolean();
                            final byte [] src = (byte[]) ois.readObject();
                            final SndData sd = new SndData (iID, iPriority, GameRes.I_SND_BUF_SIZE, src, bnIsLooped);
                            mapIntToSnd.put(iID, sd);
                            iCurrent += 100;
                            this.setProgress(iCurrent / iTotal);
                        }
                        break;
                    }
                    // Unknown format numbers end the load through loadData like any other thrown
                    // exception.
                    default: throw new IllegalStateException ("Unknown data version");
                }
            } catch (IOException exc) {
                System.out.println ("GameRes load failed");
                exc.printStackTrace();
                System.exit(1);
            } catch (ClassNotFoundException exc) {
                System.out.println ("GameRes load failed");
                exc.printStackTrace();
                System.exit(1);
            }
            // Set only after a format branch completes without throwing.
            bnIsLoaded = true;
            return null;
        }
    }

    /**
     * Loading screen for GUI context.
     * For asynchronous communications uses SwingUtilities.
     * 
     * @see javax.swing.JFrame
     * @see javax.swing.JProgressBar
     * @see ru.briritor.autofarm.gui.SHJImage
     * @see java.beans.PropertyChangeListener
     * @see ru.briritor.autofarm.game.GameRes.DataLoadTask
     * 
     * <p> {@link #jFrameSplashScreen} - JFrame to put image and progress bar on
     * <p> {@link #jProgressBar} - shows loading progress
     * <p> {@link #shjImage} - shows image (e.g. from data)
     * */
    private static class LoadingScreen implements PropertyChangeListener {
        /**
         * The three component fields are assigned inside createFrame's queued task, so they stay
         * null until the event dispatch thread runs it.
         */
        private JFrame jFrameSplashScreen;
        private JProgressBar jProgressBar;
        private SHJImage shjImage;

        LoadingScreen() {
            super();
            // Frame creation is queued, not done here, so the constructor may be called from any
            // thread.
            createFrame();
        }

        /**
         * Creates components and sets all parameters. *
         */
        private void createFrame() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jFrameSplashScreen = new JFrame ("Загрузка...");
                    // The close button is ignored; the window goes away only through dispose.
                    jFrameSplashScreen.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                    jFrameSplashScreen.setLayout (new GridBagLayout());
                    jFrameSplashScreen.setResizable(false);
                    jFrameSplashScreen.setSize (320, 240);
                    final GridBagConstraints gbc = new GridBagConstraints();
                    gbc.gridx = 0;
                    // gridx 0 with RELATIVE gridy stacks the components in one column, image first
                    // and progress bar below it.
                    gbc.gridy = GridBagConstraints.RELATIVE;
                    gbc.weightx = 0.5;
                    gbc.weighty = 0.5;
                    gbc.fill = GridBagConstraints.BOTH;
                    shjImage = new SHJImage ();
                    jFrameSplashScreen.add(shjImage, gbc);
                    jProgressBar = new JProgressBar ();
                    // The bar spins as indeterminate until the first progress event or image
                    // arrives.
                    jProgressBar.setIndeterminate (true);
                    // Weights of 0.5 for the image and 0.1 for the bar give the image most of the
                    // spare height.
                    gbc.weighty = 0.1;
                    jFrameSplashScreen.add (jProgressBar, gbc);
                }
            });
        }

        /**
         * Makes screen visible to the user. *
         */
        void show() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Null check guards the case where the creation task has not yet set the
                    // frame.
                    if (jFrameSplashScreen != null) {
                        jFrameSplashScreen.setVisible(true);
                    }
                }
            });
        }

        /**
         * Creates image on-the-screen.
         * 
         * @param inStream Image stream
         */
        public void setImage(InputStream inStream) {
            // Fails fast on null, before any component is touched.
            if (inStream == null) {
                throw new IllegalArgumentException ("inStream == null");
            }
            BufferedImage bi = null;
            try {
                // ImageIO.read returns null when no installed reader knows the format; on
                // IOException the trace is printed and bi also stays null.
                bi = ImageIO.read (inStream);
            } catch (IOException exc) {
                exc.printStackTrace();
            }
            // Touches Swing components directly, so it must run on the event dispatch thread, as
            // DataLoadTask does through invokeLater, and after createFrame's task.
            shjImage.setImage (bi);
            jProgressBar.setIndeterminate(false);
            // pack resizes the frame to its components' preferred sizes, replacing the 320x240 set
            // at creation.
            jFrameSplashScreen.pack();
        }

        /**
         * Dispose the screen and all components on it.
         */
        public void dispose() {
            // после createFrame() и show(), в потоке Swing
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Null check covers disposal queued before the creation task has set the
                    // frame.
                    if (jFrameSplashScreen != null) {
                        jFrameSplashScreen.dispose();
                    }
                }
            });
        }

        /**
         * Property changes event. Changes {@link #jProgressBar} value.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // SwingWorker also fires "state" changes to this listener; only "progress" is handled.
            if (evt.getPropertyName().equals("progress")) {
                // SwingWorker progress values are Integers from 0 to 100, which match
                // JProgressBar's default range.
                final int iProgress = (Integer) evt.getNewValue();
                jProgressBar.setIndeterminate(false);
                jProgressBar.setValue(iProgress);
            }
        }
    }
}
