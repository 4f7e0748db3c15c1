/*
 * Plays sounds through one line per instance, each driven by its own started thread. The loop asks
 * SndMap for the best source, handing back the previous one, then sets pan and volume from the
 * source's position and lets the source write into the line. With nothing to play it parks in
 * SndMap.putSndThread. terminateThread stops the loop and closes the line.
 */
package ru.briritor.autofarm.sndengine;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import ru.briritor.autofarm.game.GameRes;

final class SndThd
		implements Runnable
{
    private final SndMap sndMap;
    /**
     * Null when the line could not be opened; the loop then never runs.
     */
    private final SourceDataLine sdl;
    /**
     * Volatile because terminateThread writes it from another thread while the loop reads it.
     */
    private volatile boolean bnIsRunning;

    public SndThd(SndMap sndMap)
    {
        if(sndMap == null)
            throw new NullPointerException("sndMap == null");

        this.sndMap = sndMap;
        // 44.1 kHz signed PCM, 16-bit, two channels, so each frame is 2 × 2 = 4 bytes,
        // little-endian.
        AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100, 16, 2,
                4, 44100, false);
        SourceDataLine sdl0 = null;

        try
        {
            sdl0 = AudioSystem.getSourceDataLine(format);
            sdl0.open(format, GameRes.I_SND_BUF_SIZE);
        }
        catch(LineUnavailableException ex)
        {
            System.out.println("SourceDataLine unavailable");
            sdl0 = null;    // линия не открыта: поток не играет
        }

        this.sdl = sdl0;
        bnIsRunning = sdl0 != null;

        Thread t = new Thread(this);
        t.start();
    }

    public void run()
    {
        mainLoop();
    }

    private synchronized void mainLoop()
    {
        FloatControl fcPan;
        FloatControl fcVolume;
        SndSource sndSource = null;
        SndSource.SndCoords sndCoords;

        float fMinVolume;
        float fMaxVolume;

        // set controls
        if(bnIsRunning)
        {
            fcPan = null;

            try
            {
                // getControl throws IllegalArgumentException for an unsupported control; null then
                // means panning is skipped.
                fcPan = (FloatControl)sdl.getControl(FloatControl.Type.PAN);
            }
            catch(IllegalArgumentException ex)
            {
            }

            fcVolume = null;

            try
            {
                fcVolume = (FloatControl)sdl.getControl(FloatControl.Type.VOLUME);
            }
            catch(IllegalArgumentException ex)
            {
            }

            // The control's own range is passed to SndMap.getVolume, which maps position priority
            // into it.
            if(fcVolume != null)
            {
                fMinVolume = fcVolume.getMinimum();
                fMaxVolume = fcVolume.getMaximum();
            }
            else
            {
                fMinVolume = 0.0f;
                fMaxVolume = 0.0f;
            }
        }
        else
        {
            fcPan = null;
            fcVolume = null;
            fMinVolume = 0.0f;
            fMaxVolume = 0.0f;
        }

        // loop processing
        while(bnIsRunning)
        {
            // Passing back the last source lets the map requeue it, or hand it back here if it
            // still wins.
            sndSource = sndMap.getSndSource(sndSource);

            if(sndSource == null)
            {
                // Returns once the map notifies; the loop then asks again, or ends if
                // terminateThread cleared the flag meanwhile.
                sndMap.putSndThread(this);

                continue;
            }

            sdl.start();
            sndCoords = sndSource.getCoords();

            if(fcPan != null)
            {
                fcPan.setValue(sndMap.getPan(sndCoords));
            }

            if(fcVolume != null)
            {
                fcVolume.setValue(sndMap.getVolume(sndCoords, fMinVolume, fMaxVolume));
            }

            sndSource.writeSound(sdl);
        }
    }

    /**
     * Called from SndMap.terminateThreads; the flush discards queued audio before closing.
     */
    public void terminateThread()
    {
        bnIsRunning = false;

        // the line is null when it could not be opened
        if(sdl == null)
            return;

        sdl.flush();
        sdl.close();
    }
}
