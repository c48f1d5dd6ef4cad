/* Stand-in for the drone's FTP server: a MockFtpServer FakeFtpServer on a free local port with an
   in-memory file system holding the drone's media folder. Anyone may log in, with any name (also
   an empty one) and any password, as on the drone. Used by tests and runs for the firmware upload
   (STOR, RNFR/RNTO) and for the media of the SD card (LIST, RETR, DELE). */
package standins;

import org.mockftpserver.core.command.Command;
import org.mockftpserver.core.command.CommandNames;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.command.UserCommandHandler;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystemEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DroneFtpServer {

    /** The folder where the drone keeps its media. */
    public static final String MEDIA_FOLDER = "/internal_000/Powerup/media";

    private final FakeFtpServer server = new FakeFtpServer();
    private final UnixFakeFileSystem fileSystem = new UnixFakeFileSystem();

    /** Starts the server on a free local port with "/" and the media folder. */
    public DroneFtpServer() {
        fileSystem.setCreateParentDirectoriesAutomatically(true);
        fileSystem.add(new DirectoryEntry("/"));
        fileSystem.add(new DirectoryEntry(MEDIA_FOLDER));
        UserAccount anonymous = new UserAccount("anonymous", "", "/");
        anonymous.setPasswordRequiredForLogin(false);
        server.addUserAccount(anonymous);
        // Every user name logs in as the anonymous account.
        server.setCommandHandler(CommandNames.USER, new UserCommandHandler() {
            @Override
            protected void handle(Command command, Session session) {
                super.handle(new Command(command.getName(), new String[]{anonymous.getUsername()}), session);
            }
        });
        server.setFileSystem(fileSystem);
        server.setServerControlPort(0);
        server.start();
    }

    public int getPort() {
        return server.getServerControlPort();
    }

    public void addFile(String path, byte[] contents) {
        FileEntry entry = new FileEntry(path);
        entry.setContents(contents);
        fileSystem.add(entry);
    }

    /** The file's bytes, or null when there is no file at path. */
    public byte[] readFile(String path) throws IOException {
        FileSystemEntry entry = fileSystem.getEntry(path);
        if (!(entry instanceof FileEntry)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ((FileEntry) entry).createInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** The names of the entries in the folder at path. */
    public List<String> list(String path) {
        List<String> names = new ArrayList<>();
        for (Object entry : fileSystem.listFiles(path)) {
            names.add(((FileSystemEntry) entry).getName());
        }
        return names;
    }

    public void stop() {
        server.stop();
    }
}
