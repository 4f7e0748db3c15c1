package ru.briritor.autofarm.game;

/**
 * Runs a one-shot action on its own thread once the delay has passed since the latest
 * scheduleAction call. With a delay of 500 and calls at 0 and 300 ms, the action runs once at
 * about 800 ms.
 */
class DelayTimer implements Runnable {
    /**
     * The delay this <code>DelayTimer</code> will impose on the system.
     */
    private final long delay;
    /**
     * The action that must be executed when a given delay has elapsed.
     */
    private final DelayTimerAction delayTimerAction;
    /**
     * The target time (a system time in milliseconds).
     */
    private volatile long targetTime;
    /**
     * A flag indicating that this <code>DelayTimer</code> needs to terminate.
     */
    private volatile boolean terminateThread;
    /**
     * A flag indicating whether an <code>{@link DelayTimerAction}</code> needs to be executed.
     */
    private boolean doAction;

    /**
     *
     * @param delay the delay this <code>DelayTimer</code> will impose on the system.
     * @param delayTimerAction the action that must be executed when a given delay has elapsed
     */
    DelayTimer(long delay, DelayTimerAction delayTimerAction) {
        assert delay >= 0;
        assert delayTimerAction != null;
        this.delay = delay;
        this.terminateThread = false;
        doAction = false;
        this.delayTimerAction = delayTimerAction;

        // The thread starts here, so every field must already be assigned above this line.
        new Thread(this).start();
    }

    /**
     * Schedule an <code>{@link DelayTimerAction}</code> to be executed some time in future. The action must be executed after
     * {@link #delay} milliseconds since the last calling of this method.
     *
     * <p>
     * Note: do not call this method prior to sub-class instance constructor's completion.
     */
    synchronized void scheduleAction() {
        doAction = true;
        targetTime = System.currentTimeMillis() + delay;
        notifyAll();
    }

    @Override
    public void run() {
        timerLoop();
    }

    /**
     * Starts timing (the delay). After the delay has elapsed executes the
     * {@link DelayTimerAction#delayTimerAction()} method immediately.
     */
    private synchronized void timerLoop() {
        while (!terminateThread) {
            // The action runs while this monitor is held, so other threads calling scheduleAction
            // block until it returns.
            if (doAction) {
                waitUntilTargetTime();
                doAction = false;
                if (!terminateThread)
                    delayTimerAction.delayTimerAction();
            }
            // The flags are checked under the lock before waiting, so a notify from scheduleAction
            // or terminateThread cannot be missed.
            if (!doAction && !terminateThread) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Waits for this <code>DelayTimer</code> until a target time passes. An <code>{@link InterruptedException}</code> is
     * ignored and the waiting goes on. A flag {@link #terminateThread} indicates when the thread should terminate the
     * waiting. This method is intended to be run on a thread independent of the components using this thread.
     */
    private void waitUntilTargetTime() {
        long timeNow = System.currentTimeMillis();
        // The loop keeps the wait argument positive, since wait(0) would block with no timeout;
        // targetTime is reread after each wake-up.
        while (timeNow < targetTime) {
            try {
                wait(targetTime - timeNow);
            } catch (InterruptedException ignored) {
            } finally {
                timeNow = System.currentTimeMillis();
            }
            if (terminateThread)
                break;
        }
    }

    /**
     * Signals this <code>DelayTimer</code> to terminate its timing. All the timing is ignored, all the tasks due execution
     * are cleared. The object becomes unusable after calling this method, and should be freed up for <i>garbage
     * collection</i>.
     */
    synchronized void terminateThread() {
        // A pending action is dropped, and the thread exits after its current wait or action.
        terminateThread = true;
        notifyAll();
    }

    public interface DelayTimerAction {
        /**
         * Handles the delay and executes associated actions.
         */
        void delayTimerAction();
    }
}
