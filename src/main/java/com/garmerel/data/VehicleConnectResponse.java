/*
 * A VehicleResponse subtype holding a server host, port and scheme, a tunnel port, the values sk
 * and kh, and a VIN license flag. The ints default to 0 and the flag to false until they are set,
 * so a default-constructed response reads as port 0 with no license.
 */
package com.garmerel.data;

public class VehicleConnectResponse extends VehicleResponse {

    public VehicleConnectResponse() {}

    private String serverHost;

    private int serverPort;

    private String serverScheme;

    private String sk;

    private String kh;

    private int tunnelPort;

    /**
     * The accessor is named isHasVINLicense because the boolean field already begins with has, and
     * renaming either the field or the accessor changes the bean property name that JSON mapping
     * sees.
     */
    private boolean hasVINLicense;

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getKh() {
        return kh;
    }

    public void setKh(String kh) {
        this.kh = kh;
    }

    public int getTunnelPort() {
        return tunnelPort;
    }

    public void setTunnelPort(int tunnelPort) {
        this.tunnelPort = tunnelPort;
    }

    public String getServerScheme() {
        return serverScheme;
    }

    public void setServerScheme(String serverScheme) {
        this.serverScheme = serverScheme;
    }

    public boolean isHasVINLicense() {
        return hasVINLicense;
    }

    public void setHasVINLicense(boolean hasVINLicense) {
        this.hasVINLicense = hasVINLicense;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    @Override
    public String toString() {
        // Prints all seven fields of this class, including the raw values of sk and kh, but adds
        // nothing from VehicleResponse.
        final StringBuffer sb = new StringBuffer("VehicleConnectResponse{");
        sb.append("serverHost='").append(serverHost).append('\'');
        sb.append(", serverPort=").append(serverPort);
        sb.append(", serverScheme='").append(serverScheme).append('\'');
        sb.append(", sk='").append(sk).append('\'');
        sb.append(", kh='").append(kh).append('\'');
        sb.append(", tunnelPort=").append(tunnelPort);
        sb.append(", hasVINLicense=").append(hasVINLicense);
        sb.append('}');
        return sb.toString();
    }
}
