/*
 * Starts the program: it loads the game's resource data into the GameRes singleton, builds a Game
 * from the background map stream, and then has the Swing event thread build a frame whose content
 * pane is a transparent desktop pane holding the GUI. After that, the main thread switches the
 * game to auto mode and unpauses it. All resources are read from the classpath next to this class,
 * and a missing resource or an IO failure ends the process. Closing the window stops the game's
 * threads and disposes the frame and its internal frames.
 */
package ru.briritor.autofarm;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.synth.SynthLookAndFeel;

import ru.briritor.autofarm.game.Game;
import ru.briritor.autofarm.game.GameRes;
import ru.briritor.autofarm.gui.GUI;

public class AutoFarm {
    private static final boolean IS_JAR = true;
    private static final String S_GAME_RES = "res/GameRes";
    private static final String S_SKIN = "res/skin.xml";
    private static final String S_TITLE = "Programmind";
    /**
     * Static, so getLangID can return it without an instance; main sets it to 1 before exec runs.
     */
    private static int iLangID = 1;

    public static int getLangID() {
        return iLangID;
    }

    public static void main(String[] args) {
        AutoFarm farm = new AutoFarm();

        iLangID = 1;

        farm.exec();
    }

    private void exec() {
        loadGameResources();
        // The Game gets both the open stream and the same resource path string.
        Game game = new Game(getResourceStream("maps/background"), "maps/background");
        // The window is only queued with invokeLater here, so the two calls below run on the main
        // thread and may take effect before the frame exists.
        createGameWindow(game);
        game.setAutoMode(true);
        game.setPause(false);
    }

    private void createGameWindow(final Game game) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame jfl = new JFrame(S_TITLE);
                jfl.setMinimumSize(new Dimension(848, 480));
                jfl.setSize(848, 480);
                // The frame does not close by itself; it closes only through windowClosing below,
                // which stops the game threads first.
                jfl.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                final JDesktopPane jdp = new JDesktopPane();
                // The desktop pane, root pane and layered pane are all made non-opaque, so none of
                // them paints its own background.
                jdp.setOpaque(false);
                // Internal frames are dragged as an outline and repainted only when dropped.
                jdp.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
                jfl.addWindowListener(new WindowListener() {
                    @Override
                    public void windowOpened(WindowEvent e) {
                    }

                    @Override
                    public void windowIconified(WindowEvent e) {
                    }

                    @Override
                    public void windowDeiconified(WindowEvent e) {
                    }

                    @Override
                    public void windowDeactivated(WindowEvent e) {
                    }

                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Game threads are stopped before any window is disposed.
                        game.terminateThreads();
                        jfl.dispose();
                        // Internal frames are collected from the desktop pane and disposed one by
                        // one, skipping null entries.
                        for (JInternalFrame jif : jdp.getAllFrames()) {
                            if (jif != null) {
                                jif.dispose();
                            }
                        }
                    }

                    @Override
                    public void windowClosed(WindowEvent e) {
                    }

                    @Override
                    public void windowActivated(WindowEvent e) {
                    }
                });
                jfl.setContentPane(jdp);
                jfl.getRootPane().setOpaque(false);
                jfl.getLayeredPane().setOpaque(false);
                GUI gui = new GUI(game, jdp);
                // Because jdp is already the content pane, add places the GUI inside the desktop
                // pane.
                jfl.add(gui);
                // Keeps the GUI's panel size in step with the frame.
                jfl.addComponentListener(new JFrameListener(gui));
                jfl.setVisible(true);
            }
        });
    }

    /**
     * Calls updatePanelSize when the frame is resized or first shown; move and hide events do
     * nothing.
     */
    private class JFrameListener implements ComponentListener {
        private GUI gui;

        JFrameListener(GUI gui) {
            this.gui = gui;
        }

        @Override
        public void componentResized(ComponentEvent e) {
            gui.updatePanelSize();
        }

        @Override
        public void componentMoved(ComponentEvent e) {
        }

        @Override
        public void componentShown(ComponentEvent e) {
            gui.updatePanelSize();
        }

        @Override
        public void componentHidden(ComponentEvent e) {
        }
    }

    private void loadGameResources() {
        try {
            // GameRes reads all of its data from this one stream before it is closed.
            InputStream is = getResourceStream(S_GAME_RES);
            GameRes.getInstance().loadData(is);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Failure exits with status 0, the same status as a normal exit.
            System.exit(0);
        } catch (IOException e) {
            System.out.println("IO Exception occurred");
            e.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Loads the Synth skin relative to this class; if parsing or installing fails, the error is
     * printed and the current look and feel stays.
     */
    private void setupLookAndFeel() {
        SynthLookAndFeel lf = new SynthLookAndFeel();
        try {
            lf.load(getResourceStream(S_SKIN), AutoFarm.class);
            UIManager.setLookAndFeel(lf);
        } catch (ParseException pe) {
            System.err.println("SynthLookAndFeel ParseException");
            pe.printStackTrace();
        } catch (Exception e) {
            System.err.println("Couldn't get specified look and feel (" + lf + "), for some reason.");
            System.err.println("Using the default look and feel.");
            e.printStackTrace();
        }
    }

    private void setupNimbusLookAndFeel() {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                // Nimbus is matched by display name; if it is absent, or setting it throws, the
                // look and feel is left unchanged.
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The name is resolved relative to this class's package, so "res/skin.xml" is looked for under
     * ru/briritor/autofarm/res. A missing resource prints a message and exits, so callers never
     * receive null.
     */
    public static InputStream getResourceStream(String sName) {
        if (sName == null) {
            throw new NullPointerException("sName == null");
        }

        InputStream is = AutoFarm.class.getResourceAsStream(sName);
        if (is == null) {
            System.out.println("Resource: \"" + sName + "\" not found!");
            System.exit(0);
        }
        return is;
    }
}
