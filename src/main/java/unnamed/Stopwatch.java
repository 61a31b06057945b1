package unnamed;

import phone.Midlet;

/**
 * Measures time in Midlet.frameStartTime units, read as milliseconds; startTime holds a start
 * instant or an elapsed amount depending on running.
 */
public final class Stopwatch
{
    private long startTime;
    private boolean running;
    
    public Stopwatch() {
        startTime = Midlet.frameStartTime;
        running = false;
    }
    
    /**
     * The given time is taken as the elapsed amount when running is true and as a start instant
     * otherwise.
     */
    public Stopwatch(final long time, final boolean running) {
        startTime = time;
        this.running = running;
    }
    
    public final void stop() {
        if (running) {
            running = false;
            accumulate();
        }
    }
    
    /**
     * Swaps startTime between an instant and an elapsed amount.
     */
    private void accumulate() {
        startTime = Midlet.frameStartTime - startTime;
    }
    
    public final String toString() {
        String str = "";
        final long elapsed = running ? startTime : (Midlet.frameStartTime - startTime);
        // Despite the names, seconds holds the milliseconds under one minute and millis the whole
        // seconds; e.g. 3725000 ms formats as 01:02:05.
        final long seconds = elapsed % 60000L;
        final long minutes = (elapsed - seconds) / 60000L;
        final long millis = seconds / 1000L;
        final long mins_ = minutes % 60L;
        final long hours = (minutes - mins_) / 60L;
        str = new StringBuffer().append(str).append((hours >= 10L) ? new StringBuffer().append("").append(hours).toString() : new StringBuffer().append("0").append(hours).toString()).append(":").toString();
        str = new StringBuffer().append(str).append((mins_ >= 10L) ? new StringBuffer().append("").append(mins_).toString() : new StringBuffer().append("0").append(mins_).toString()).append(":").toString();
        str = new StringBuffer().append(str).append((millis >= 10L) ? new StringBuffer().append("").append(millis).toString() : new StringBuffer().append("0").append(millis).toString()).toString();
        return str;
    }
    
    public final long getElapsed() {
        if (running) {
            return startTime;
        }
        return Midlet.frameStartTime - startTime;
    }
}
