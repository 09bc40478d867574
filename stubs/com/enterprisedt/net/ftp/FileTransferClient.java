// Stand-in for edtFTPj/Free 2.x FileTransferClient: hands each call on to Apache commons-net's
// FTPClient, which does the real transfer (binary, active or passive mode).
package com.enterprisedt.net.ftp;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileTransferClient {

    private final FTPClient client = new FTPClient();
    private final AdvancedFTPSettings settings = new AdvancedFTPSettings();
    private String host;
    private int port = FTP.DEFAULT_PORT;
    private String userName;
    private String password;

    public void setRemoteHost(String host) {
        this.host = host;
    }

    public void setRemotePort(int port) {
        this.port = port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public AdvancedFTPSettings getAdvancedFTPSettings() {
        return this.settings;
    }

    public void connect() throws FTPException, IOException {
        this.client.connect(this.host, this.port);
        check(FTPReply.isPositiveCompletion(this.client.getReplyCode()));
        check(this.client.login(this.userName, this.password));
        check(this.client.setFileType(FTP.BINARY_FILE_TYPE));
        if (this.settings.connectMode == FTPConnectMode.PASV) {
            this.client.enterLocalPassiveMode();
        } else {
            this.client.enterLocalActiveMode();
        }
    }

    public String uploadFile(String localPath, String remoteFile) throws FTPException, IOException {
        try (InputStream in = new FileInputStream(localPath)) {
            check(this.client.storeFile(remoteFile, in));
        }
        return remoteFile;
    }

    public void disconnect() throws FTPException, IOException {
        try {
            this.client.logout();
        } finally {
            this.client.disconnect();
        }
    }

    private void check(boolean ok) throws FTPException {
        if (!ok) {
            throw new FTPException(this.client.getReplyString(), this.client.getReplyCode());
        }
    }
}
