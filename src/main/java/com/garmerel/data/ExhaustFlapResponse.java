package com.garmerel.data;

/**
 * Reply to an exhaust flap request.
 */
public class ExhaustFlapResponse {
    private ExhaustFlapResponseStatus status;

    public ExhaustFlapResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ExhaustFlapResponseStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ExhaustFlapResponse{");
        sb.append("status=").append(status);
        sb.append('}');
        return sb.toString();
    }
}
