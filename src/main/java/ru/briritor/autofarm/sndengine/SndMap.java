/*
 * Schedules positional sounds onto a fixed pool of SndThd playback threads. Waiting sources sit in
 * an insertion-ordered set. Each thread calls getSndSource, handing back the source it just
 * played, and receives the best in-range source or null. On null it parks in putSndThread until
 * addSndSource, setPause(false) or terminateThreads calls notifyAll. handleViewportChange sets the
 * bounds and centre that range, priority, pan and volume all read, and every public method locks
 * this map, the same monitor idle threads wait on.
 */
package ru.briritor.autofarm.sndengine;

import java.util.LinkedHashSet;

import ru.briritor.autofarm.gui.GUIGameMap;

public final class SndMap
		implements GUIGameMap.IViewportChange
{
    /**
     * Margin added on every side of the viewport; sounds that far off-screen can still be chosen,
     * fading to zero at the outer edge.
     */
    private static final int I_EXT_WH = 1024;
    /**
     * A source leaves this set while a thread plays it and is put back by getSndSource when that
     * thread returns it.
     */
    private final LinkedHashSet<SndSource> lhsSndSources;
    private int iX1;
    private int iY1;
    private int iX2;
    private int iY2;
    private int iCX;
    private int iCY;
    private SndThd[] aSndThreads;
    private boolean bnPause;

    public SndMap(int iSndThreadsQuantity)
    {
        if(iSndThreadsQuantity <= 0)
            throw new IllegalArgumentException("iSndThreadsQuantity: 0 < " + iSndThreadsQuantity);

        lhsSndSources = new LinkedHashSet<SndSource>(64);
        bnPause = false;
        // Each new thread starts at once and calls back into this map; the locked createThreads
        // keeps them blocked until the array is filled.
        createThreads(iSndThreadsQuantity);
    }

    private synchronized void createThreads(int iSndThreadsQuantity)
    {
        aSndThreads = new SndThd[iSndThreadsQuantity];

        for(int i = 0; i < iSndThreadsQuantity; ++i)
        {
            aSndThreads[i] = new SndThd(this);
        }
    }

    public synchronized void tick()
    {
        // закончившийся звук удаляет себя из lhsSndSources, поэтому обход - по копии
        for(SndSource sndSource : lhsSndSources.toArray(new SndSource[lhsSndSources.size()]))
        {
            sndSource.tick();
        }
    }

    public synchronized void setPause(boolean bnPause)
    {
        // Only a change back to running wakes parked threads; while paused getSndSource returns
        // null.
        if(this.bnPause != bnPause)
        {
            this.bnPause = bnPause;

            if(!bnPause)
                notifyAll();
        }
    }

    public synchronized void addSndSource(SndSource sndSource)
    {
        if(sndSource == null)
            throw new NullPointerException("sndSource == null");

        lhsSndSources.add(sndSource);
        notifyAll();
    }

    public synchronized void removeSndSource(SndSource sndSource)
    {
        if(sndSource == null)
            throw new NullPointerException("sndSource == null");

        lhsSndSources.remove(sndSource);
    }

    /**
     * Left of centre the offset is divided by the left half-width, right of it by the right one.
     * Example: viewport x 0..800 gives iX1 -1024, iX2 1824 and centre 400, so x 0 pans
     * (0-400)/1424 ≈ -0.28.
     */
    public synchronized float getPan(SndSource.SndCoords sndCoords)
    {
        if(sndCoords == null)
            throw new NullPointerException("sndCoords == null");

        int iX = sndCoords.getX();
        float pan;
        if(iX < iCX)
        {
            pan = (float)(iX - iCX) / (float)(iCX - iX1);
            if(pan < -1.0f)
                pan = -1.0f;
        }
        else
        {
            pan = (float)(iX - iCX) / (float)(iX2 - iCX);
            if(pan > 1.0f)
                pan = 1.0f;
        }

        return pan;
    }

    /**
     * Priority falls linearly from 1 at the centre to 0 at the widened edge on each axis; the two
     * factors are multiplied and mapped into fMinVolume..fMaxVolume. Example with the viewport
     * above and y at the centre: x 1112 gives 1 - 712/1424 = 0.5, halfway between the limits.
     */
    public synchronized float getVolume(SndSource.SndCoords sndCoords, float fMinVolume, float fMaxVolume)
    {
        if(sndCoords == null)
            throw new NullPointerException("sndCoords == null");

        int iX = sndCoords.getX();
        int iY = sndCoords.getY();

        float fPriority;

        if(iX < iCX)
        {
            fPriority = 1.0f - (float)(iCX - iX) / (float)(iCX - iX1);
        }
        else
        {
            fPriority = 1.0f - (float)(iX - iCX) / (float)(iX2 - iCX);
        }
        // вне расширенной области обзора звук не слышен
        if(fPriority < 0.0f)
            fPriority = 0.0f;

        if(iY < iCY)
        {
            fPriority = fPriority * (1.0f - (float)(iCY - iY) / (float)(iCY - iY1));
        }
        else
        {
            fPriority = fPriority * (1.0f - (float)(iY - iCY) / (float)(iY2 - iCY));
        }
        if(fPriority < 0.0f)
            fPriority = 0.0f;

        return fMinVolume + (fMaxVolume - fMinVolume) * fPriority;
    }

    /**
     * The argument is the caller's previous source or null; it is queued again unless out of data.
     * The in-range source with the highest positive priority is then marked playing and removed.
     */
    public synchronized SndSource getSndSource(SndSource sndSource)
    {
        if(bnPause)
        {
            if(sndSource != null)
            {
                sndSource.setIsPlaying(false);
                lhsSndSources.add(sndSource);
            }

            return null;
        }

        float fPriority = 0.0f;
        SndSource sndBestSource = null;
        SndSource.SndCoords sndCoords;
        float fSndPriority;

        // The returned source competes first; the loop below meets it again but replaces only on a
        // strictly higher priority, so it keeps the line on a tie.
        if(sndSource != null && sndSource.isDataAvailable())
        {
            sndBestSource = sndSource;
            lhsSndSources.add(sndSource);
            sndSource.setIsPlaying(false);
            sndCoords = sndSource.getCoords();

            if(isSndInRange(sndCoords))
            {
                fPriority = calculatePriority(sndCoords, sndSource.getPriority());
            }
            else
            {
                sndBestSource = null;
            }
        }

        for(final SndSource sndNextSource : lhsSndSources)
        {
            sndCoords = sndNextSource.getCoords();

            if(!isSndInRange(sndCoords))
                continue;

            fSndPriority = calculatePriority(sndCoords, sndNextSource.getPriority());

            // check priority
            if(fSndPriority > fPriority)
            {
                fPriority = fSndPriority;
                sndBestSource = sndNextSource;
            }
        }

        if(sndBestSource != null)
        {
            sndBestSource.setIsPlaying(true);
            // Removed while playing so no second thread takes it.
            lhsSndSources.remove(sndBestSource);
        }

        return sndBestSource;
    }

    /**
     * Releases the lock and waits for notifyAll; an interrupt just returns to the caller's loop.
     */
    public synchronized void putSndThread(SndThd sndThd)
    {
        if(sndThd == null)
            throw new NullPointerException("sndThd == null");

        try
        {
            this.wait();
        }
        catch(InterruptedException ie)
        {
        }
    }

    /**
     * Wakes parked threads after clearing their flags so their loops end.
     */
    public synchronized void terminateThreads()
    {
        for(SndThd sndThd : aSndThreads)
        {
            sndThd.terminateThread();
        }

        notifyAll();
    }

    private boolean isSndInRange(SndSource.SndCoords sndCoords)
    {
        int iX = sndCoords.getX();

        if(iX < iX1 || iX > iX2)
            return false;

        int iY = sndCoords.getY();

        return iY >= iY1 && iY <= iY2;
    }

    /**
     * Same falloff as getVolume, scaled by the source's own priority; a centred source with
     * priority 0.7 scores 0.7.
     */
    private float calculatePriority(SndSource.SndCoords sndCoords, float fSoundPriority)
    {
        float fPriority;
        int iX = sndCoords.getX();

        if(iX < iX1 || iX > iX2)
            return 0.0f;

        int iY = sndCoords.getY();

        if(iY < iY1 || iY > iY2)
            return 0.0f;

        if(iX < iCX)
        {
            fPriority = 1.0f - (float)(iCX - iX) / (float)(iCX - iX1);
        }
        else
        {
            fPriority = 1.0f - (float)(iX - iCX) / (float)(iX2 - iCX);
        }

        if(iY < iCY)
        {
            fPriority = fPriority * (1.0f - (float)(iCY - iY) / (float)(iCY - iY1));
        }
        else
        {
            fPriority = fPriority * (1.0f - (float)(iY - iCY) / (float)(iY2 - iCY));
        }

        fPriority = fSoundPriority * fPriority;

        return fPriority;
    }

    /**
     * The parameters shadow the fields, so the centre comes from the unwidened viewport; >> 1
     * halves, rounding toward negative infinity.
     */
    public synchronized void handleViewportChange(int iX1, int iY1, int iX2, int iY2)
    {
        this.iX1 = iX1 - I_EXT_WH;
        this.iX2 = iX2 + I_EXT_WH;
        this.iY1 = iY1 - I_EXT_WH;
        this.iY2 = iY2 + I_EXT_WH;
        iCX = (iX1 + iX2) >> 1;
        iCY = (iY1 + iY2) >> 1;
    }
}
