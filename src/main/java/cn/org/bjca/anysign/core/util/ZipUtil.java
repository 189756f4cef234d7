/*
 * Writes one file into a new zip archive under the file's own name, copying it through a 1 KB
 * buffer, and returns the size of the finished archive.
 */
package cn.org.bjca.anysign.core.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

    private static long compress(String target, String source) throws Exception {
        File sourceFile= new File(source);
        byte[] b = new byte[1024];

        File file = new File(target);
        ZipOutputStream zipOutput = new ZipOutputStream(new FileOutputStream(file));

        ZipEntry zipEntry = new ZipEntry(sourceFile.getName());
        // Size and time are copied from the source, so the entry keeps the file's length and
        // modification time.
        zipEntry.setSize(sourceFile.length());
        zipEntry.setTime(sourceFile.lastModified());

        zipOutput.putNextEntry(zipEntry);
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(sourceFile));

        int readByte;
        while ((readByte = input.read(b, 0, 1024)) != -1) {
            zipOutput.write(b, 0 ,readByte);
        }
        input.close();
        zipOutput.close();

        // Read after close, so the length includes the archive's central directory, which is
        // written on close.
        return file.length();
    }

}
