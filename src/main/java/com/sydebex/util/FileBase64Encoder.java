/*
 * Reads a file in chunks of up to 24 KiB and Base64-encodes each chunk on its own. Callers call
 * setInputFile, then call encode repeatedly until it returns null; the stream is closed at end of
 * file or on an IOException.
 */
package com.sydebex.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileBase64Encoder {
    private InputStream inputStream;
    /**
     * 24 × 1024 = 24576 bytes, a multiple of 3, so full chunks encode without padding and can be
     * concatenated.
     */
    private byte[] buffer = new byte[24 * 1024];

    public FileBase64Encoder() {
    }

    public void setInputFile(File inputFile) throws FileNotFoundException {
        // Setting a new file closes the previous stream first.
        if (inputStream != null) {
            closeInputStream();
        }
        inputStream = new FileInputStream(inputFile);
    }

    /**
     * 读取之前指定文件的下一段并进行base64编码
     *
     * @return 该段编码后得到的字节数组；文件已读完或在编码过程中发生异常时返回null
     */
    public byte[] encode() {
        try {
            int bytesRead = inputStream.read(buffer);
            if (bytesRead != -1) {
                // Encodes only the bytes actually read; a final 100-byte read encodes 100 bytes,
                // not the whole buffer.
                return Base64.encode(buffer, 0, bytesRead, Base64.DEFAULT);
            } else {
                closeInputStream();
                return null;
            }
        } catch (IOException e) {
            closeInputStream();
            e.printStackTrace();
            return null;
        }
    }

    private void closeInputStream() {
        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
