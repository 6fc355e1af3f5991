// Stand-in for the chat SDK's ImageMessageBody (com.easemob).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
    private final String fileName;

    public ImageMessageBody(File image) {
        fileName = image.getName();
    }

    public String getFileName() {
        return fileName;
    }
}
