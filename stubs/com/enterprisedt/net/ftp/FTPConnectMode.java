// Stand-in for edtFTPj/Free 2.x (com.enterprisedt.net.ftp), whose FileTransferClient no registry
// serves: active or passive data connections.
package com.enterprisedt.net.ftp;

public enum FTPConnectMode {
    ACTIVE, PASV
}
