/*
 * Carries one on/off sound state, which reads null until setState is called. toString prints it
 * as, for example, ActiveSoundRequest{state=ON}.
 */
package com.garmerel.data;

public class ActiveSoundRequest {

    private ActiveSoundState state;

    public ActiveSoundState getState() {
        return state;
    }

    public void setState(ActiveSoundState state) {
        this.state = state;
    }

    public enum ActiveSoundState{
        ON,OFF
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ActiveSoundRequest");
        sb.append("{state=").append(state);
        sb.append('}');
        return sb.toString();
    }
}
