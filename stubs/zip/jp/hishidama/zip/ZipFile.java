/*
 * Stand-in for the unavailable jp.hishidama.zip library (not served by any registry), written for
 * this project on zip4j (net.lingala.zip4j). Only the members the app calls: the two constructors,
 * setPassword, setCheckCrc, getEntriesIterator, getInputStream and close. zip4j decodes the entry
 * names in the given charset, decrypts ZipCrypto entries with the password and inflates the data.
 */
package jp.hishidama.zip;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * A zip file whose entries may be encrypted with a password.
 */
public class ZipFile implements Closeable {

    private final net.lingala.zip4j.ZipFile zip;
    /** The entries in central-directory order. */
    private final List<ZipEntry> entries = new ArrayList<ZipEntry>();
    private boolean checkCrc = true;

    /**
     * Opens a zip file and reads its central directory.
     *
     * @param file the zip file
     * @param encoding the charset of the entry names, e.g. "UTF-8"
     * @throws IOException if the file is missing or not a zip file
     */
    public ZipFile(File file, String encoding) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        zip = new net.lingala.zip4j.ZipFile(file);
        zip.setCharset(Charset.forName(encoding));
        for (FileHeader header : zip.getFileHeaders()) {
            entries.add(new ZipEntry(header));
        }
    }

    public ZipFile(String name, String encoding) throws IOException {
        this(new File(name), encoding);
    }

    /**
     * Sets the password of the encrypted entries; entries without encryption ignore it.
     * The app makes the bytes with String.getBytes() (UTF-8 on Android), and zip4j encodes the
     * password chars in UTF-8 again when it decrypts.
     */
    public void setPassword(byte[] password) {
        // Bytes that are not valid UTF-8 are replaced when decoded here, so such a password cannot
        // match in this stub; the library takes the password bytes as given.
        zip.setPassword(new String(password, StandardCharsets.UTF_8).toCharArray());
    }

    /**
     * With true (the default) a CRC mismatch makes reading the entry throw an IOException.
     */
    public void setCheckCrc(boolean checkCrc) {
        this.checkCrc = checkCrc;
    }

    public Iterator<ZipEntry> getEntriesIterator() {
        return entries.iterator();
    }

    /**
     * Opens the decrypted and uncompressed data of an entry.
     */
    public InputStream getInputStream(ZipEntry entry) throws IOException {
        InputStream in = zip.getInputStream(entry.header);
        if (checkCrc) {
            return in;
        }
        // zip4j always checks the CRC at the end of the entry: without the check that end is EOF
        return new FilterInputStream(in) {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return (read(b, 0, 1) == -1) ? -1 : (b[0] & 0xff);
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                try {
                    return super.read(b, off, len);
                } catch (ZipException e) {
                    if (e.getType() == ZipException.Type.CHECKSUM_MISMATCH) {
                        return -1;
                    }
                    throw e;
                }
            }
        };
    }

    @Override
    public void close() throws IOException {
        zip.close();
    }
}
