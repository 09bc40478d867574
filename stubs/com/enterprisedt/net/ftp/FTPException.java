// Stand-in for edtFTPj/Free 2.x: the FTP server refused a command with the given reply code.
package com.enterprisedt.net.ftp;

public class FTPException extends Exception {

    private final int replyCode;

    public FTPException(String message, int replyCode) {
        super(message);
        this.replyCode = replyCode;
    }

    public int getReplyCode() {
        return this.replyCode;
    }
}
