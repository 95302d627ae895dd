package com.selbero.azimov.contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Lets the user pick one picture (of the given MIME type) and gives its Uri, null if none.
 */
public class SinglePhotoPicker extends ActivityResultContract<String, Uri> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, String mimeType) {
        return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType);
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        return intent == null || resultCode != android.app.Activity.RESULT_OK ? null : intent.getData();
    }
}
