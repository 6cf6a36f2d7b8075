/*
 * Stand-in for the unavailable jp.hishidama.zip library (not served by any registry), written for
 * this project on zip4j (net.lingala.zip4j). Only the members the app calls: getName, isDirectory
 * and getSize, inherited from java.util.zip.ZipEntry.
 */
package jp.hishidama.zip;

import net.lingala.zip4j.model.FileHeader;

/**
 * One entry of a {@link ZipFile}, read from the central directory.
 */
public class ZipEntry extends java.util.zip.ZipEntry {

    /** zip4j's header of this entry, used to open its data. */
    final FileHeader header;

    ZipEntry(FileHeader header) {
        super(header.getFileName());
        this.header = header;
        setSize(header.getUncompressedSize());
        setCompressedSize(header.getCompressedSize());
        setCrc(header.getCrc());
    }
}
