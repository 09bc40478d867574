// Stand-in for edtFTPj/Free 2.x: the connect mode setting of a FileTransferClient.
package com.enterprisedt.net.ftp;

public class AdvancedFTPSettings {

    FTPConnectMode connectMode = FTPConnectMode.ACTIVE;

    public void setConnectMode(FTPConnectMode mode) {
        this.connectMode = mode;
    }
}
