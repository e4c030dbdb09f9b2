package kd.bos.servicehelper.billtype.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One exported bill type: the file name and the SQL lines that make up the file.
 */
public class BillTypeFile {

    private String fileName;

    /**
     * Starts empty. The getter hands out this list itself, so adding to it changes the file.
     */
    private List<String> fileContent = new ArrayList<>();

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<String> getFileContent() {
        return fileContent;
    }

    public void setFileContent(List<String> fileContent) {
        this.fileContent = fileContent;
    }
}
