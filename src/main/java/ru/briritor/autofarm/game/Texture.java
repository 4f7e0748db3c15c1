/*
 * Holds a sprite sheet cut into a grid of images, with rows as states and columns as frames, and
 * draws one cell at a time. Each cell is kept as a BufferedImage that matches the default screen.
 * An accelerated VolatileImage copy of a cell is built lazily by recreateVolatile and rebuilt
 * whenever its contents are lost. The six-argument draw centers the cell on the given point and
 * turns it by quarter turns. Equality, hashing and ordering use the ID alone.
 */
package ru.briritor.autofarm.game;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class Texture implements Comparable<Texture> {
    private final int iID;
    /**
     * Cells indexed [state][frame]; these are the sources the volatile copies are rebuilt from.
     */
    private BufferedImage[][] aabiImages;
    /**
     * Cache of accelerated copies filled on demand; a null slot means the copy is not built yet.
     */
    private VolatileImage[][] aaviImages;
    /**
     * Reused by every rotated draw instead of allocating a new transform per call.
     */
    private final AffineTransform affineTransform;
    private final int iStatesCnt;
    private final int iFramesCnt;

    /**
     * Counts must be positive because loadTexture divides the sheet size by them.
     */
    public Texture(int iID, InputStream inData, int iStatesCnt, int iFramesCnt) {
        if (inData == null)
            throw new NullPointerException("inData == null");
        if (iStatesCnt <= 0)
            throw new IllegalArgumentException("iStatesCnt:" + iStatesCnt + " > 0");
        if (iFramesCnt <= 0)
            throw new IllegalArgumentException("iFramesCnt:" + iFramesCnt + " > 0");

        affineTransform = new AffineTransform();
        this.iStatesCnt = iStatesCnt;
        this.iFramesCnt = iFramesCnt;
        this.iID = iID;

        loadTexture(inData);
    }

    /**
     * The frame count is read from row zero only, so there must be at least one row and every row
     * needs at least that many images.
     */
    public Texture(int iID, BufferedImage[][] aabiImages) {
        if (aabiImages == null)
            throw new NullPointerException("images == null");

        this.iStatesCnt = aabiImages.length;
        this.iFramesCnt = aabiImages[0].length;
        affineTransform = new AffineTransform();
        this.aabiImages = new BufferedImage[iStatesCnt][iFramesCnt];
        this.aaviImages = new VolatileImage[iStatesCnt][iFramesCnt];

        GraphicsConfiguration gConfig = GraphicsEnvironment
                .getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration();

        // Each image is redrawn into a new screen-compatible image of the same size and
        // transparency, so the caller's images are not kept.
        for (int iStateInd = 0; iStateInd < iStatesCnt; iStateInd++) {
            for (int iFrameInd = 0; iFrameInd < iFramesCnt; iFrameInd++) {
                BufferedImage from = aabiImages[iStateInd][iFrameInd];
                BufferedImage to = this.aabiImages[iStateInd][iFrameInd] = gConfig
                        .createCompatibleImage(from.getWidth(),
                                from.getHeight(), from.getTransparency());

                final Graphics2D g2d = to.createGraphics();
                g2d.drawImage(from, 0, 0, null);
                g2d.dispose();
            }
        }

        this.iID = iID;
    }

    private void loadTexture(InputStream stream) {
        try {
            BufferedImage srcImg = ImageIO.read(stream);

            GraphicsConfiguration gConfig = GraphicsEnvironment
                    .getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration();

            final BufferedImage gBIcompImg = gConfig.createCompatibleImage(srcImg.getWidth(), srcImg.getHeight(),
                                              srcImg.getTransparency());

            Graphics2D g2d = (Graphics2D) gBIcompImg.getGraphics();
            g2d.drawImage(srcImg, 0, 0, null);
            g2d.dispose();


            final BufferedImage[][] aabImages = new BufferedImage[iStatesCnt][iFramesCnt];

            aaviImages = new VolatileImage[iStatesCnt][iFramesCnt];
            this.aabiImages = aabImages;

            // Integer division drops leftover pixels: a sheet 100 pixels wide with 3 frames gives
            // 33-pixel frames, and the last column is ignored.
            int iFrameW = gBIcompImg.getWidth() / iFramesCnt;
            int iFrameH = gBIcompImg.getHeight() / iStatesCnt;

            // iFrameX follows iX, the left edge of the current column, which moves right by one
            // frame width per frame.
            for (int iX = 0, iFrameX = iX, iFrmInd = 0; iFrmInd < iFramesCnt; iFrameX = (iX += iFrameW), iFrmInd++) {
                for (int iState = 0; iState < iStatesCnt; iState++) {

                    aabImages[iState][iFrmInd] = gConfig.createCompatibleImage(iFrameW, iFrameH, srcImg.getTransparency());

                    g2d = aabImages[iState][iFrmInd].createGraphics();
                    // Copies the rectangle at column iFrmInd, row iState of the sheet into the
                    // whole new image, at the same scale.
                    g2d.drawImage(gBIcompImg, 0, 0, iFrameW, iFrameH, iFrameX, iState * iFrameH,
                            iFrameX + iFrameW, iState * iFrameH + iFrameH, null);
                    g2d.dispose();
                }
            }
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("Texture " + iID + " not loaded", e);
        } catch (IOException e) {
            throw new IllegalStateException("Texture " + iID + " not loaded", e);
        }

    }

    /**
     * Draws state 0, frame 0 unrotated with its top-left corner at the point, and repeats the draw
     * while the volatile contents are lost.
     */
    public void draw(Graphics2D g2d, int iDestX, int iDestY) {
        VolatileImage viImg = aaviImages[0][0];
        do {
            if (viImg == null || viImg.contentsLost())
                viImg = recreateVolatile(0, 0);
            g2d.drawImage(viImg, iDestX, iDestY, null);
        } while (viImg.contentsLost());
    }

    public void draw(Graphics2D g2d, int iDestX, int iDestY, int iStateInd,
                     int iFrameInd, int iRotIndex) {
        // Indices wrap around, so with 4 frames a request for frame 5 draws frame 1.
        iStateInd %= iStatesCnt;
        iFrameInd %= iFramesCnt;

        VolatileImage viImg = aaviImages[iStateInd][iFrameInd];
        while (true) {
            if (viImg == null || viImg.contentsLost()) {
                viImg = recreateVolatile(iStateInd, iFrameInd);
                // Loops back to recheck the new image, since it may already be lost.
                continue;
            }

            double m01, m10, m00, m11;
            // Indices 1, 2 and 3 pick a quarter, half and three-quarter turn; any other value
            // draws unrotated.
            switch (iRotIndex) {
            case 1:
                m10 = -1;
                m01 = 1;
                m00 = 0;
                m11 = 0;
                break;
            case 2:
                m10 = 0;
                m01 = 0;
                m00 = -1;
                m11 = -1;
                break;
            case 3:
                m10 = 1;
                m01 = -1;
                m00 = 0;
                m11 = 0;
                break;
            default:
                m10 = 0;
                m01 = 0;
                m00 = 1;
                m11 = 1;
                break;
            }
            double dWidth = (viImg.getWidth() / 2.0);
            double dHeight = (viImg.getHeight() / 2.0);

            // The translation puts the cell's center on the point: unrotated, a 32 by 32 cell
            // drawn at (100, 100) gets its corner at (84, 84); with index 2 the origin moves to
            // (116, 116), and the negated axes bring the center back to (100, 100).
            affineTransform.setTransform(m00, m10, m01, m11, iDestX - m00 * dWidth
                    - m01 * dHeight, iDestY + m01 * dWidth - m11 * dHeight);

            // Redraws until the draw completes without the volatile image being lost, rebuilding
            // the image if needed.
            do {
                if (viImg.contentsLost()) {
                    viImg = recreateVolatile(iStateInd, iFrameInd);
                }
                g2d.drawImage(viImg, affineTransform, null);
            } while (viImg.contentsLost());
            break;
        }
    }

    private VolatileImage recreateVolatile(int iStateInd, int iFrameInd) {
        BufferedImage biSource = aabiImages[iStateInd][iFrameInd];


        GraphicsConfiguration gConfig = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration();

        VolatileImage viImg = gConfig.createCompatibleVolatileImage(biSource.getWidth(), biSource.getHeight(),
                biSource.getTransparency());

        viImg.setAccelerationPriority(1.f);

        Graphics2D g2d = (Graphics2D) viImg.getGraphics();

        // Translucent images are cleared with the Src composite so the cleared area overwrites the
        // old contents instead of blending with them before the cell is drawn.
        if (viImg.getTransparency() != Transparency.OPAQUE) {
            g2d.setComposite(AlphaComposite.Src);
            g2d.clearRect(0, 0,viImg.getWidth(), viImg.getHeight());
        }
        g2d.drawImage(biSource, 0, 0, null);
        g2d.dispose();

        // Caches the copy so later draws reuse it until it is lost.
        aaviImages[iStateInd][iFrameInd] = viImg;
        return viImg;
    }


    public final int getID() {
        return iID;
    }

    public final int getFramesQuantity() {
        return iFramesCnt;
    }

    public final int getStatesQuantity() {
        return iStatesCnt;
    }

    /**
     * Checks only the first cell.
     */
    public final boolean isTransparent() {
        return aabiImages[0][0].getTransparency() != Transparency.OPAQUE;
    }

    public BufferedImage getImage(int iStateInd, int iFrameInd) {
        return aabiImages[iStateInd % iStatesCnt][iFrameInd % iFramesCnt];
    }

    @Override
    public int hashCode() {
        return this.iID;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Texture)
                || (this.iID != ((Texture) obj).iID)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(Texture obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return this.iID - obj.iID;
    }

}
