package com.garmerel.data;

/**
 * Reply to an exhaust flap request; state reuses ExhaustFlapRequest's enum.
 */
public class ExhaustFlapResponse {
    private ExhaustFlapResponseStatus status;
    private ExhaustFlapRequest.ExhaustFlapState state;

    public ExhaustFlapRequest.ExhaustFlapState getState() {
        return state;
    }

    public void setState(ExhaustFlapRequest.ExhaustFlapState state) {
        this.state = state;
    }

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
        sb.append(", state=").append(state);
        sb.append('}');
        return sb.toString();
    }
}
