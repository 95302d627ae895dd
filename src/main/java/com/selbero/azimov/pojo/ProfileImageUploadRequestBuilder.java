/*
 * Sends the file at the set path as the PNG body of a PUT request to the image upload endpoint. It
 * tells an optional listener only whether the request succeeded. setImage must come before
 * runRequest, since the File is built from that path.
 */
package com.selbero.azimov.pojo;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.services.EbApiRequest;

import java.io.File;

/**
 * Uploads the user's profile picture (a PNG file) to the attendee image service.
 */
public class ProfileImageUploadRequestBuilder {

    private String mImagePath;

    public void setImage(String imagePath) {
        mImagePath = imagePath;
    }

    public void runRequest(OnFinishListener finishListener) {
        EbApiRequest.with(EbApiEndpoint.image_upload)
                .asPut()
                .withRequestAsPng()
                .withFile(new File(mImagePath))
                .withJsonObjectListener((success, request, response) -> {
                    // The listener may be null; the response itself is not passed on.
                    if (finishListener != null) {
                        finishListener.onFinish(success);
                    }
                })
                .startRequest();
    }
}
