/*
 * Downloads one archive from a URL into a folder through a network connection taken from a pool,
 * then extracts its zip entries into the same folder. Progress and status text go to a listener as
 * the work moves from connecting to downloading to unpacking. A volatile flag set by cancel() is
 * checked after opening the file and after each read; on cancel or an exception the whole folder
 * is deleted. A single shared instance is created on first use.
 */
package com.welberex.montezumahd.downloader;

import android.content.Context;

import com.welberex.montezumahd.R;
import com.welberex.montezumahd.network.INetwork;
import com.welberex.montezumahd.network.NetworkException;
import com.welberex.montezumahd.network.NetworkPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResourceDownloader {

    public interface DownloadListener {
        /**
         * State values passed to the listener: download phase and unpack phase.
         */
        static final int DOWNLOADING = 0;
        static final int UNPACK = 1;

        public void updateMessage(int state, String message);

        public void updateProgress(int state, int progress);

        public void setTotal(int total);
    }

    /**
     * Obtained once from the pool; downloads lock on it so only one at a time uses the connection.
     */
    protected final INetwork network;

    private static ResourceDownloader instance = null;

    /**
     * Volatile so a cancel() from another thread is seen by the read loop; cleared at the start of
     * each download.
     */
    protected volatile boolean cancel;

    private ResourceDownloader() {
    	network = NetworkPool.getInstance().getNetwork();
    }

    public static ResourceDownloader getInstance() {
        if (instance == null)
            instance = new ResourceDownloader();
        return instance;
    }

    /**
     * Returns true only if both download and extraction succeed. Paths are built by plain
     * concatenation, so folder must end with a separator: "/data/res/" + "pack.zip" gives
     * "/data/res/pack.zip".
     */
    public boolean downloadResource(String url, String folder, String filename, DownloadListener listener, Context context) {
        OutputStream out = null;
        HttpURLConnection connection = null;
        InputStream stream = null;
        cancel = false;
        boolean remove = false;
        File file = new File(folder);
        // mkdirs returns false when the folder already exists, so failure is only reported if it
        // still does not exist.
        if (!file.mkdirs() && !file.exists()) {
        	return false;
        }
        
        try {
            File resourceFile = new File(folder + filename);
            // Fails if the archive file is already there; remove is still false, so nothing is
            // deleted.
            if (!resourceFile.createNewFile()) {
                return false;
            }
            out = new FileOutputStream(resourceFile);
            if (cancel) {
                remove = true;
                return false;
            }

            listener.updateMessage(DownloadListener.DOWNLOADING, context.getResources().getString(R.string.connecting_string));


            synchronized (network) {
            	connection = network.openConnection(url, new HashMap<String, String >(), 0, null, null);
            	// Per HttpURLConnection this is -1 when the server gives no length, and that value
            	// is passed on unchanged.
            	int total = connection.getContentLength();
            	listener.setTotal(total);
            	stream = connection.getInputStream();

            	int count;
            	byte[] b = new byte[1024];
            	int byteCounter = 0;
            	listener.updateMessage(DownloadListener.DOWNLOADING, context.getResources().getString(R.string.download_string));        	
            	if (cancel) 
            	{
            		remove = true;
            		return false;
            	}
            	
            	while (true) {
            		count = stream.read(b);
            		if (count < 0)
            			break;

            		out.write(b, 0, count);
            		byteCounter += count;

            		// Reports the running total, not the chunk size: reads of 1024, 1024 and 500
            		// bytes give 1024, 2048, then 2548.
            		listener.updateProgress(DownloadListener.DOWNLOADING, byteCounter);

            		if (cancel) {
            			remove = true;
            			return false;
            		}
            	}
            }

            listener.updateMessage(DownloadListener.UNPACK, context.getResources().getString(R.string.unpack_string));

            // A false result from extraction returns without setting remove, so the folder is
            // kept; only an IOException from it deletes the folder.
            return unpackFiles(folder, filename);
        } catch (IOException ie) {
            remove = true;
            ie.printStackTrace();
            return false;
        } catch (NetworkException ne) {
            remove = true;
            ne.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ie) {

                }
            }
            // On failure or cancel the whole target folder is removed
            if (remove && new File(folder + filename).exists()) {
                delete(folder);
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ie) {

                }
            }
            if (connection != null) {
            	connection.disconnect();
            }
        }
    }

    /**
     * Deletes a file or a folder tree depth-first and stops at the first entry it cannot delete; a
     * path that does not exist counts as success.
     */
    protected static boolean delete(String dest) {
        File file = new File(dest);
        boolean result = true;

        if (!file.exists())
            return true;
        if (file.isDirectory()) {

            // Adds a separator so child paths are formed as "dir/child" and not "dirchild".
            if (!dest.endsWith(File.separator))
                dest = dest + File.separator;

            for (String s : file.list()) {
                if (!delete(dest + s)) {
                    return false;
                }
            }
            result = file.delete();
        } else {
            result = file.delete();
        }
        return result;
    }

    /**
     * Takes effect at the next check in downloadResource; extraction does not check the flag.
     */
    public void cancel() {
        cancel = true;
    }

    public boolean isCancel() {
        return cancel;
    }

    /**
     * Extracts each entry to path plus its name. Entries with an empty name or a size of 0, such
     * as directory entries, are skipped; an unknown size is -1 and is not skipped.
     */
    private boolean unpackFiles(String path, String filename) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(path + filename);
            Enumeration<? extends ZipEntry> iterator = zipFile.entries();
            ZipEntry entry = null;
            while (iterator.hasMoreElements()) {
                entry = iterator.nextElement();
                if (entry.getName().equals("") || entry.getSize() == 0) {
                    continue;
                }
                File file = new File(path + entry.getName());
                // Stops at the first entry whose path resolves outside the folder, such as "../x",
                // leaving entries already written.
                if (!isInsideFolder(path, file)) {
                    return false;
                }
                // Creates the entry's parent directories, because zip files need not list them as
                // separate entries.
                file = file.getParentFile();
                if (!file.mkdirs() && !file.exists()) {
                    return false;
                }

                InputStream inputStream = zipFile.getInputStream(entry);
                File resourceFile = new File(path + entry.getName());
                // An entry whose file already exists ends extraction with false.
                if (!resourceFile.createNewFile()) {
                    return false;
                }
                FileOutputStream out = new FileOutputStream(resourceFile);
                
                int count = 0;
                byte[] b = new byte[4096];

                try {
                    while (true) {
                        count = inputStream.read(b);
                        if (count < 0)
                            break;
                        out.write(b, 0, count);
                    }
                } finally {
                    // Both streams are closed even when a read or write throws.
                    out.close();
                    inputStream.close();
                }
            }
            return true;
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
    }

    private static boolean isInsideFolder(String folder, File file) throws IOException {
        // Canonical paths resolve ".." and links, so the check compares real locations.
        String base = new File(folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            // The trailing separator stops "/data/res" from matching a sibling such as
            // "/data/resX/file".
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
