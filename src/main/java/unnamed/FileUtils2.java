package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's file store. A file is named by a folder and a name, and the name may hold sub-folders
 * ("GenreData/x.json"). Bundled assets are read through the context last given to
 * setFileManager. Read and write errors are reported, not thrown.
 */
public class FileUtils2 {

    private static Context _context = null;

    public static void setFileManager(Context context) {
        _context = context;
    }

    public static boolean isFileExist(String folder, String name) {
        return new File(folder, name).isFile();
    }

    public static boolean isFolderExist(String path) {
        return new File(path).isDirectory();
    }

    public static void createFolder(String path) {
        new File(path).mkdirs();
    }

    /**
     * The text of the file, or null when it is absent or unreadable.
     */
    public static String readFileAsString(String folder, String name) {
        File file = new File(folder, name);
        if (!file.isFile())
            return null;
        try {
            return new String(readAll(new FileInputStream(file)));
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
            return null;
        }
    }

    /**
     * The UTF-8 text of a bundled asset, or null when there is none.
     */
    public static String readResourceAsString(String name) {
        try {
            return new String(readAll(_context.getAssets().open(name)), "UTF-8");
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
            return null;
        }
    }

    public static void saveFile(byte[] data, String folder, String name) {
        saveFile(data, 0, data.length, folder, name);
    }

    public static void saveFile(DataOutputBuffer data, String folder, String name) {
        saveFile(data.getBytes(), 0, data.size(), folder, name);
    }

    /**
     * Writes length bytes from offset over any older file, creating the folders on the way.
     */
    public static void saveFile(byte[] data, int offset, int length, String folder, String name) {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data, offset, length);
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        } finally {
            close(out);
        }
    }

    public static void removeFile(String folder, String name) {
        new File(folder, name).delete();
    }

    /**
     * The part after the last '/', or the whole text when it has none.
     */
    public static String removePathFromFile(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } finally {
            close(in);
        }
    }

    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                ErrorReporter.showDebugTrace(e);
            }
        }
    }
}
