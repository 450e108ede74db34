/*
 * Pairs a response status with an active-sound state defined in ActiveSoundRequest; both stay null
 * until their setters are called.
 */
package com.garmerel.data;

public class ActiveSoundResponse {
    private ActiveSoundResponseStatus status;
    private ActiveSoundRequest.ActiveSoundState state;

    public ActiveSoundRequest.ActiveSoundState getState() {
        return state;
    }

    public void setState(ActiveSoundRequest.ActiveSoundState state) {
        this.state = state;
    }

    public ActiveSoundResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ActiveSoundResponseStatus status) {
        this.status = status;
    }

    /**
     * Appends both fields even when they are null, so an empty response prints
     * ActiveSoundResponse{status=null, state=null}.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ActiveSoundResponse{");
        sb.append("status=").append(status);
        sb.append(", state=").append(state);
        sb.append('}');
        return sb.toString();
    }
}
