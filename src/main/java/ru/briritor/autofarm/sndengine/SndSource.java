/*
 * Tracks one entity's playback through a SndData as a chunk cursor, registered in a SndMap.
 * writeSound writes the current chunk and advances the cursor. While the source is not marked as
 * playing, tick advances the cursor instead, so the sound keeps moving even when it is not heard.
 * At the end of the data, the cursor wraps to 0 only if both the source and the data are looped.
 * Otherwise the source removes itself from the SndMap and stops offering data.
 */
package ru.briritor.autofarm.sndengine;

import javax.sound.sampled.SourceDataLine;

import ru.briritor.autofarm.game.Entity;
import ru.briritor.autofarm.game.EntityEventHandle;

public final class SndSource
        implements EntityEventHandle
{
    private final SndMap sndMap;
    private final Entity entity;
    private final boolean bnIsLooped;
    private final SndData sndData;
    private int iSndPos;
    private boolean bnIsPlaying;
    private boolean bnIsDataAvailable;
    private SndCoords sndCoords;

    public SndSource(SndMap sndMap, Entity entity, boolean bnIsLooped, SndData sndData)
    {
        if(sndMap == null)
            throw new NullPointerException("sndMap == null");

        if(entity == null)
            throw new NullPointerException("entity == null");

        if(sndData == null)
            throw new NullPointerException("sndData == null");

        this.sndMap = sndMap;
        this.entity = entity;
        this.bnIsLooped = bnIsLooped;
        this.sndData = sndData;
        // Data with no chunks is unavailable from the start, so writeSound never touches it.
        bnIsDataAvailable = sndData.getSndChunksCount() > 0;
    }

    public synchronized void updateSndPos()
    {
        ++iSndPos;

        // Playback is still inside the data here, so nothing else changes. For 3 chunks, a
        // position of 1 or 2 returns at this point.
        if(iSndPos < sndData.getSndChunksCount())
            return;

        // Both flags are required. A looped source over non-looped data still ends after one pass.
        if(bnIsLooped && sndData.isLooped())
        {
            iSndPos = 0;
        }
        else
        {
            sndMap.removeSndSource(this);
            // Clearing the flag makes later writeSound calls do nothing, even if a caller still
            // holds this source.
            bnIsDataAvailable = false;
        }
    }

    public synchronized boolean isDataAvailable()
    {
        return bnIsDataAvailable;
    }

    public synchronized void writeSound(SourceDataLine sdl)
    {
        if(sdl == null)
            throw new NullPointerException("sdl == null");

        if(!bnIsDataAvailable)
            return;

        // The chunk is written before the cursor moves. With 3 chunks, writing chunk 2 pushes the
        // position to 3, which then either wraps or ends the source.
        sndData.writeSndChunk(iSndPos, sdl);
        updateSndPos();
    }

    public synchronized void setIsPlaying(boolean bnIsPlaying)
    {
        this.bnIsPlaying = bnIsPlaying;
    }

    public SndCoords getCoords()
    {
        // The previously returned coordinates are handed back to the entity, and whatever it
        // returns is cached.
        sndCoords = entity.getSndCoords(sndCoords);

        return sndCoords;
    }

    public int getPriority()
    {
        return sndData.getPriority();
    }

////EntityEventHandle//////////////////////////////////////////////////////////////////////////////////////////////////

    // SndMap блокируется вне блокировки SndSource: SndMap.getSndSource() берёт их в обратном порядке
    public void terminate()
    {
        // играющий сейчас звук не возвращается в SndMap
        synchronized(this)
        {
            bnIsDataAvailable = false;
        }

        sndMap.removeSndSource(this);
    }

    public synchronized void tick()
    {
        // While a line is playing this source, writeSound moves the cursor, so ticking as well
        // would skip chunks.
        if(bnIsPlaying)
            return;

        updateSndPos();
    }

    /**
     * Immutable coordinate pair with value equality, suitable as a map key.
     */
    public final static class SndCoords
    {
        private final int iX;
        private final int iY;

        public SndCoords(int iX, int iY)
        {
            this.iX = iX;
            this.iY = iY;
        }

        public int getX()
        {
            return iX;
        }

        public int getY()
        {
            return iY;
        }

        public int hashCode()
        {
            final int iPrime = 31;
            int iResult = 1;
            iResult = iPrime * iResult + iX;
            // For example, (1, 2) gives 31 * (31 * 1 + 1) + 2 = 994.
            iResult = iPrime * iResult + iY;

            return iResult;
        }

        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;

            if(obj == null)
                return false;

            if(!(obj instanceof SndCoords))
                return false;

            SndCoords other = (SndCoords) obj;

            return iX == other.iX && iY == other.iY;
        }
    }
}
