package com.webank.mbank.wecamera.picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileSaver implements PictureTaker.PictureProcessor {

    private File outFile;

    public FileSaver(File outFile) {
        this.outFile = outFile;
    }

    /**
     * Null data or null bytes return null before the outFile check, so that case never throws. An
     * existing file at outFile is overwritten; null when it cannot be written.
     */
    public File save(PictureData data) {
        if (data == null || data.getData() == null) {
            return null;
        }

        byte[] bytes = data.getData();
        if (outFile == null) {
            throw new IllegalArgumentException("outFile must not be null.");
        }

        try (FileOutputStream outputStream = new FileOutputStream(outFile)) {
            outputStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return outFile;
    }

    @Override
    public Object process(PictureData data) {
        return save(data);
    }
}
