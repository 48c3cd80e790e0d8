package com.cyvotix.ydcheckinginsystem.util;

import android.content.Context;

import java.io.File;

/** The app's working files: the face photo as taken and as rotated for upload. */
public class FileUtil {

    private final File faceDir;

    public FileUtil(Context context) {
        faceDir = new File(context.getCacheDir(), "face");
        faceDir.mkdirs();
    }

    public File getFaceImgFile() {
        return new File(faceDir, "face.jpg");
    }

    public File getFaceImgNewPath() {
        return new File(faceDir, "face_new.jpg");
    }
}
