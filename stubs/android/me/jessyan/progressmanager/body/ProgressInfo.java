// A small stand-in for the ProgressManager library (me.jessyan.progressmanager), which Maven
// Central does not serve: only what this app calls. It holds the state of one transfer: bytes
// done, total length, bytes moved in the last interval and that interval's length.
package me.jessyan.progressmanager.body;

public class ProgressInfo {

    private final long id;
    private long currentbytes;
    private long contentLength;
    private long eachBytes;
    private long intervalTime;
    private boolean finish;

    public ProgressInfo(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setCurrentbytes(long currentbytes) {
        this.currentbytes = currentbytes;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setEachBytes(long eachBytes) {
        this.eachBytes = eachBytes;
    }

    /** Length in milliseconds of the interval that eachBytes was counted over. */
    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }

    /** Percent done, 0-100; 0 while the total length is unknown. */
    public int getPercent() {
        if (contentLength <= 0) {
            return 0;
        }
        return (int) Math.min(100, currentbytes * 100 / contentLength);
    }

    /** Bytes per second over the last interval; 0 before one has been measured. */
    public long getSpeed() {
        if (intervalTime <= 0) {
            return 0;
        }
        return eachBytes * 1000 / intervalTime;
    }
}
