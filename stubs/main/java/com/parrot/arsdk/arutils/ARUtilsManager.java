/* Stand-in for the Parrot ARSDK's arutils (com.parrot.arsdk.arutils.ARUtilsManager): an FTP session
   with a drone's file server, done with Apache Commons Net. initFtp takes the address of the device
   service (a WiFi device) and the port of the system property arsdk.ftp.port (default 21); the
   connection is opened on the first command and opened again after a failure. Commands block, so
   they run off the main thread; one session runs one command at a time. */
package com.parrot.arsdk.arutils;

import android.content.Context;

import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceNetService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceService;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ARUtilsManager {

    /** Told the bytes received so far, first with 0; returning false stops the transfer. */
    public interface ARUtilsFtpProgressListener {
        boolean didFtpProgress(long bytesReceived);
    }

    private static final int TIMEOUT_MS = 10000;

    private final FTPClient client = new FTPClient();
    private volatile String host;
    private int port;

    public void initFtp(Context context, ARDiscoveryDeviceService service, ARUTILS_DESTINATION_ENUM destination,
                        ARUTILS_FTP_TYPE_ENUM type) throws ARUtilsException {
        if (!(service.getDevice() instanceof ARDiscoveryDeviceNetService)) {
            throw new ARUtilsException("FTP needs a WiFi device: " + service.getName());
        }
        host = ((ARDiscoveryDeviceNetService) service.getDevice()).getIp();
        port = Integer.getInteger("arsdk.ftp.port", 21);
    }

    /** Not waiting for a running command: closing the connection makes that command fail. */
    public void closeFtp(Context context, ARDiscoveryDeviceService service) {
        host = null;
        disconnect();
    }

    /** The entries of a remote folder. */
    public synchronized FTPFile[] ftpList(String remoteFolder) throws ARUtilsException {
        try {
            connect();
            FTPFile[] files = client.listFiles(remoteFolder);
            checkReply("LIST " + remoteFolder);
            return files;
        } catch (IOException e) {
            throw fail("LIST " + remoteFolder, e);
        }
    }

    /** The content of a remote file, or null when there is no such file. */
    public synchronized byte[] ftpGetBytes(String remotePath) throws ARUtilsException {
        try {
            connect();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            return client.retrieveFile(remotePath, out) ? out.toByteArray() : null;
        } catch (IOException e) {
            throw fail("RETR " + remotePath, e);
        }
    }

    /**
     * Copies a remote file to destFile. Returns false when the listener stopped the transfer; the
     * partial file is then removed, as it is on a failure.
     */
    public synchronized boolean ftpGet(String remotePath, File destFile, ARUtilsFtpProgressListener listener)
            throws ARUtilsException {
        boolean complete = false;
        try {
            connect();
            InputStream in = client.retrieveFileStream(remotePath);
            if (in == null) {
                throw new ARUtilsException("RETR " + remotePath + ": " + client.getReplyString());
            }
            try (OutputStream out = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[16 * 1024];
                long received = 0;
                boolean goOn = listener.didFtpProgress(received);
                for (int n; goOn && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    received += n;
                    goOn = listener.didFtpProgress(received);
                }
                complete = goOn;
            } finally {
                in.close();
            }
            if (!complete) {
                // The server may still be sending: a new session is simpler than ABOR.
                disconnect();
            } else if (!client.completePendingCommand()) {
                complete = false;
                throw new ARUtilsException("RETR " + remotePath + ": " + client.getReplyString());
            }
            return complete;
        } catch (IOException e) {
            throw fail("RETR " + remotePath, e);
        } finally {
            if (!complete) {
                destFile.delete();
            }
        }
    }

    public synchronized void ftpDelete(String remotePath) throws ARUtilsException {
        try {
            connect();
            if (!client.deleteFile(remotePath)) {
                throw new ARUtilsException("DELE " + remotePath + ": " + client.getReplyString());
            }
        } catch (IOException e) {
            throw fail("DELE " + remotePath, e);
        }
    }

    private void connect() throws IOException, ARUtilsException {
        if (host == null) {
            throw new ARUtilsException("FTP is not initialised");
        }
        if (client.isConnected()) {
            return;
        }
        client.setConnectTimeout(TIMEOUT_MS);
        client.setDefaultTimeout(TIMEOUT_MS);
        client.connect(host, port);
        // The drone's server takes anyone.
        if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login("anonymous", "")) {
            String reply = client.getReplyString();
            disconnect();
            throw new ARUtilsException("FTP login to " + host + ":" + port + " refused: " + reply);
        }
        client.setFileType(FTP.BINARY_FILE_TYPE);
        client.enterLocalPassiveMode();
    }

    private void checkReply(String command) throws ARUtilsException {
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            throw new ARUtilsException(command + ": " + client.getReplyString());
        }
    }

    private ARUtilsException fail(String command, IOException e) {
        // The session may be broken; the next command opens a new one.
        disconnect();
        return new ARUtilsException(command + " failed", e);
    }

    private void disconnect() {
        if (client.isConnected()) {
            try {
                client.disconnect();
            } catch (IOException ignored) {
                // the sockets are closed anyway
            }
        }
    }
}
