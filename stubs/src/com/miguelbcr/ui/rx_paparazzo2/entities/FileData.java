// Stand-in for RxPaparazzo2's FileData (com.github.miguelbcr:RxPaparazzo), which no registry serves: a picked file (the app reads only the file).
package com.miguelbcr.ui.rx_paparazzo2.entities;

import java.io.File;

public class FileData {
    private final File file;

    public FileData(File file, String filename, String mimeType) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
