/**
 * Times a run in whole seconds
 */
public class Timer {
    private long startTime; // When the timer last started, in milliseconds
    private long elapsed; // Milliseconds counted up to the last pause
    private boolean running;

    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    /**
     * Freezes the time, so it can be read after the run
     */
    public void pause() {
        if (running) {
            elapsed += System.currentTimeMillis() - startTime;
            running = false;
        }
    }

    /**
     * Sets the time back to zero
     */
    public void stop() {
        elapsed = 0;
        running = false;
    }

    /**
     * @return The time counted, in whole seconds
     */
    public long getTime() {
        long time = elapsed;
        if (running) {
            time += System.currentTimeMillis() - startTime;
        }
        return time / 1000;
    }

    /**
     * @return The time as minutes and seconds, e.g. 01:05
     */
    @Override
    public String toString() {
        long time = getTime();
        return String.format("%02d:%02d", time / 60, time % 60);
    }
}
