package com.quatezo.powerupfpv.ftp;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Wraps one Apache Commons Net FTPClient. The other methods use the client that ftpConnect
 * creates.
 */
public class FTPClientFunctions {

    private static final String TAG = "FTPClientFunctions";

    private FTPClient mFTPClient = null;

    public boolean ftpConnect(String host, String username, String password,
                              int port) {
        try {
            // Each call creates a new client and replaces the field.
            mFTPClient = new FTPClient();
            // connecting to the host
            mFTPClient.connect(host,port);
            // now check the reply code, if positive mean connection success
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
                // login using username & password
                boolean status = mFTPClient.login(username, password);

				/* Set File Transfer Mode
				 *
				 * To avoid corruption issue you must specified a correct
				 * transfer mode, such as ASCII_FILE_TYPE, BINARY_FILE_TYPE,
				 * EBCDIC_FILE_TYPE .etc. BINARY_FILE_TYPE is used here.
				 */
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                // In passive mode the client opens each data connection to the server rather than
                // waiting for one.
                mFTPClient.enterLocalPassiveMode();

                // Returns the login result. A negative reply code or any exception gives false.
                return status;
            }
            mFTPClient.disconnect();
        } catch(Exception e) {
            Log.d(TAG, "Error: could not connect to host " + host );
        }

        return false;
    }

    /**
     * Returns true only if both logout and disconnect complete without an exception.
     */
    public boolean ftpDisconnect() {
        boolean result = false;
        try {
            try {
                mFTPClient.logout();
            } finally {
                mFTPClient.disconnect();
            }
            result = true;
        } catch (Exception e) {
            Log.d(TAG, "Error occurred while disconnecting from ftp server.");
        }

        return result;
    }

    /**
     * The file is stored under desFileName. The stream is closed after storeFile, also when it
     * throws, and any exception gives false.
     */
    public boolean ftpUpload(InputStream srcFileStream, String desFileName, String desDirectory, Context context) {
        boolean status = false;
        try {
            try {
                status = mFTPClient.storeFile(desFileName, srcFileStream);
            } finally {
                srcFileStream.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "upload failed: " + e);
        }
        return status;
    }

    /**
     * Rename a file
     * @param from  Name of file to be renamed.
     * @param to    Filename to rename file to.
     * @return      Status of success
     */
    public boolean ftpRename(String from, String to) {
        boolean status = false;
        try {
            // Only IOException is caught here. Other exceptions reach the caller.
            status = mFTPClient.rename(from, to);

        } catch(IOException e) {
            e.printStackTrace();
            Log.d(TAG, "rename failed: " + e);
        }

        return status;
    }
}
