package com.garmerel.data;

/**
 * Result of a connection test: whether it succeeded and the share of packets lost.
 */
public class ConnAnalysis {
    private boolean success;
    private double loss;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public double getLoss() {
        return loss;
    }

    public void setLoss(double loss) {
        this.loss = loss;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ConnAnalysis{");
        sb.append("success=").append(success);
        sb.append(", loss=").append(loss);
        sb.append('}');
        return sb.toString();
    }
}
