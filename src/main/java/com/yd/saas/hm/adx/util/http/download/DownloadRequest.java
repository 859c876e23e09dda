package com.yd.saas.hm.adx.util.http.download;

import com.yd.saas.hm.adx.util.http.BasicRequest;

/**
 * A GET that saves the response body to fileFolder/fileName.
 */
public class DownloadRequest extends BasicRequest {

    private final String fileFolder;
    private final String fileName;
    private final boolean isRange;
    private final boolean isDeleteOld;

    /**
     * @param isRange     continue a partial file left by an earlier download of this file.
     * @param isDeleteOld delete a finished file of the same name and download again; otherwise an
     *                    existing file is reported finished without a request.
     */
    public DownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        // The method is always GET. Folder, name and flags are stored as given and not checked
        // here.
        super(url, "GET");
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    public String getFileFolder() {
        return fileFolder;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isRange() {
        return isRange;
    }

    public boolean isDeleteOld() {
        return isDeleteOld;
    }
}
