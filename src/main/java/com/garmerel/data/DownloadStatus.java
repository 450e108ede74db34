package com.garmerel.data;

/**
 * Progress of a running download or flash: blocks done out of the total, with a short message.
 */
public class DownloadStatus {
    private int progress;
    private int total;
    private String message;

    public DownloadStatus() {
    }

    public DownloadStatus(int progress, int total, String message) {
        this.progress = progress;
        this.total = total;
        this.message = message;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DownloadStatus{");
        sb.append("progress=").append(progress);
        sb.append(", total=").append(total);
        sb.append(", message='").append(message).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
