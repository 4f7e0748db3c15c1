/*
 * Splits a sound's raw bytes into chunks of at most iBufferSize bytes, so that a player can write
 * one chunk per step to a SourceDataLine through writeSndChunk, using indexes 0 to
 * getSndChunksCount()-1. getData and getDataSize rebuild and measure the whole sound from those
 * chunks. Equality, hashing and ordering use the ID alone, so priority, loop flag and bytes play
 * no part in identity.
 */
package ru.briritor.autofarm.sndengine;

import javax.sound.sampled.SourceDataLine;

public final class SndData
		implements Comparable<SndData>
{
    private final int iID;
    private final int iPriority;
    private final byte[][] abData;
    private final boolean bnIsLooped;

    public SndData(int iID, int iPriority, int iBufferSize, byte[] abSrcData, boolean bnIsLooped)
    {
        if(abSrcData == null)
            throw new NullPointerException("abSrcData == null");

        if(iBufferSize <= 0)
            throw new IllegalArgumentException("iBufferSize: 0 < " + iBufferSize);

        this.iID = iID;
        this.iPriority = iPriority;
        // The chunk count is rounded up, so a trailing partial chunk gets its own slot: 10 bytes
        // with a buffer of 4 gives 2 full chunks plus a remainder, so 3 chunks.
        int iSndChunksCount = abSrcData.length / iBufferSize;

        if(0 != (abSrcData.length % iBufferSize))
            ++iSndChunksCount;

        // These rows are allocated at full buffer size, but each one is replaced in the loop with
        // an array of the exact chunk length.
        abData = new byte[iSndChunksCount][iBufferSize];

        int iSrcDataPos = 0;
        int iLoadSize = abSrcData.length;

        // An empty source array gives zero chunks, so this loop does not run and writeSndChunk
        // rejects every index.
        for(int i = 0; i < iSndChunksCount; ++i)
        {
            // Only the last chunk can be short. With 10 bytes and a buffer of 4, the chunks are 4,
            // 4 and 2 bytes.
            int iSndChunkSize = (iLoadSize < iBufferSize) ? iLoadSize : iBufferSize;
            abData[i] = new byte[iSndChunkSize];
            System.arraycopy(abSrcData, iSrcDataPos, abData[i], 0, iSndChunkSize);
            iSrcDataPos += iSndChunkSize;
            iLoadSize -= iSndChunkSize;
        }

        this.bnIsLooped = bnIsLooped;
    }

    public void writeSndChunk(int iChunkIndex, SourceDataLine sdl)
    {
        if(iChunkIndex < 0 || iChunkIndex >= abData.length)
            throw new IndexOutOfBoundsException("iChunkIndex: 0 < " + iChunkIndex + " < " + abData.length);

        if(sdl == null)
            throw new NullPointerException("sdl == null");

        // The whole chunk is handed to the line, so a chunk is the unit of one playback step.
        sdl.write(abData[iChunkIndex], 0, abData[iChunkIndex].length);
    }

    public int getID()
    {
        return iID;
    }

    public int getPriority()
    {
        return iPriority;
    }

    public int getSndChunksCount()
    {
        return abData.length;
    }

    public boolean isLooped()
    {
        return bnIsLooped;
    }

    /**
     * Chunk lengths are summed first, so the result is exactly the source length, not the count
     * times the buffer size.
     */
    public byte[] getData()
    {
        int iFullSize = 0;

        for(byte[] abSndChunk : abData)
        {
            iFullSize += abSndChunk.length;
        }

        byte[] abFullData = new byte[iFullSize];
        int iDataPos = 0;

        for(byte[] abSndChunk : abData)
        {
            System.arraycopy(abSndChunk, 0, abFullData, iDataPos, abSndChunk.length);
            iDataPos += abSndChunk.length;
        }

        return abFullData;
    }

    public int getDataSize()
    {
        int iFullSize = 0;

        for(byte[] abSndChunk : abData)
        {
            iFullSize += abSndChunk.length;
        }

        return iFullSize;
    }

    /**
     * The hash is the ID, which keeps it consistent with equals.
     */
    public int hashCode()
    {
        return iID;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;

        if(obj == null)
            return false;

        if(!(obj instanceof SndData))
            return false;

        SndData other = (SndData) obj;

        return iID == other.iID;
    }

    public int compareTo(SndData sndData)
    {
        return iID - sndData.iID;
    }
}
