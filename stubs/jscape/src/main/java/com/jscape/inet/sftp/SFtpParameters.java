/*
 * Stand-in for the commercial jscape SFtpParameters (not served by any registry): the SSH
 * settings of the tunnel that SFtp opens. See the project README, "Stand-ins".
 */
package com.jscape.inet.sftp;

/**
 * SSH host, port and credentials of the tunnel.
 */
public class SFtpParameters {

    final String sshHost;
    final int sshPort;
    final String sshUser;
    final String sshPassword;

    public SFtpParameters(String sshHost, int sshPort, String sshUser, String sshPassword) {
        this.sshHost = sshHost;
        this.sshPort = sshPort;
        this.sshUser = sshUser;
        this.sshPassword = sshPassword;
    }
}
