/*
 * Measures elapsed time against Midlet.frameStartTime and formats it as hh:mm:ss. startTime means
 * one of two things, chosen by the running flag. When the flag is set, it holds a fixed elapsed
 * amount. When it is clear, it holds a reference time, so the reading grows every frame. stop
 * turns the first form into the second without changing the current reading.
 */
package unnamed;

import phone.Midlet;

public final class Stopwatch
{
    private long startTime;
    private boolean running;
    
    public Stopwatch() {
        startTime = Midlet.frameStartTime;
        running = false;
    }
    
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
     * For example, a stored 5000 ms with frameStartTime 20000 becomes a reference of 15000, which
     * still reads 5000 and then keeps growing.
     */
    private void accumulate() {
        startTime = Midlet.frameStartTime - startTime;
    }
    
    public final String toString() {
        String str = "";
        // Both branches give the same figure as getElapsed.
        final long elapsed = running ? startTime : (Midlet.frameStartTime - startTime);
        // Formats as hh:mm:ss, e.g. 3725000 ms as 01:02:05.
        final long minuteMillis = elapsed % 60000L;
        final long totalMinutes = (elapsed - minuteMillis) / 60000L;
        final long seconds = minuteMillis / 1000L;
        final long minutes = totalMinutes % 60L;
        final long hours = (totalMinutes - minutes) / 60L;
        str = new StringBuffer().append(str).append((hours >= 10L) ? new StringBuffer().append("").append(hours).toString() : new StringBuffer().append("0").append(hours).toString()).append(":").toString();
        str = new StringBuffer().append(str).append((minutes >= 10L) ? new StringBuffer().append("").append(minutes).toString() : new StringBuffer().append("0").append(minutes).toString()).append(":").toString();
        str = new StringBuffer().append(str).append((seconds >= 10L) ? new StringBuffer().append("").append(seconds).toString() : new StringBuffer().append("0").append(seconds).toString()).toString();
        return str;
    }
    
    public final long getElapsed() {
        if (running) {
            return startTime;
        }
        return Midlet.frameStartTime - startTime;
    }
}
