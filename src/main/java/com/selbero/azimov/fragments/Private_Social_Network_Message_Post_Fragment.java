/*
 * Lets the user compose a social post from text and an optional photo, with live hashtag
 * suggestions and highlighting. As the user types, a text watcher finds the hashtag around the
 * edit point, records where it starts and restarts a cursor loader whose rows fill a suggestion
 * list; tapping a suggestion rewrites the text from that start index. A photo comes either from
 * the camera, via a temp file that is re-encoded as a JPEG in the app cache, or from the photo
 * picker. The image is decoded on a background thread, and postImageSelection applies the result
 * on the UI thread. mPicturePath and mTempImage survive recreation through the saved-instance
 * bundle, and the Post menu item saves the message locally, starts a sync and leaves the screen.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selbero.azimov.R;
import com.selbero.azimov.contract.SinglePhotoPicker;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialMessageApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.store.SocialHashTagStore;
import com.selbero.azimov.store.SocialMessageStore;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Private_Social_Network_Message_Post_Fragment
        extends AzimovFragmentImpl
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = Private_Social_Network_Message_Post_Fragment.class.getSimpleName();
    private static final String STATE_IMAGE_PATH = "state_image_path";
    private static final String STATE_TEMP_IMAGE_PATH = "state_temp_image_path";
    /**
     * Request code passed to startActivityForResult for the camera and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_IMAGE = 13242;
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 8;
    /**
     * Loader id checked in both onCreateLoader and onLoadFinished, so the two must agree.
     */
    private static final int LOADER_HASH_TAGS = 12333;
    /**
     * Bundle key that carries the typed tag text from showHintsForTag to onCreateLoader.
     */
    private static final String ARG_HASH_TAG = "arg_hash_tag";
    private EditText mEtMessage;
    private ImageView mIvPicture;
    /**
     * Path of the picture attached to the post, or null when there is none; it goes into the
     * SocialMessage and decides whether an empty-text post is allowed.
     */
    private String mPicturePath;
    /**
     * Camera output file, kept between launching the camera and handling its result;
     * handleCameraResult deletes it once it has been re-encoded.
     */
    private File mTempImage;
    private FloatingActionButton mFABAddPhoto;
    private ListView mLVHashTag;
    private SimpleCursorAdapter mHashTagAdapter;
    /**
     * Index of the first character after the '#' of the tag being typed, or -1 when there is none;
     * the suggestion click handler cuts the text at this index.
     */
    private int mHashTagStart = -1;
    private ImageView mIvDeletePicture;
    /**
     * Screen-sized bitmap shown in the preview; setPicture does nothing while it is null.
     */
    private Bitmap mUploadBitmap;
    private LinearLayout mLlTips;
    private ProgressBar mPbLoading;
    private DangerousPermissionHelper mCameraPermission = new DangerousPermissionHelper(Manifest.permission.CAMERA);

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created. The spinner is shown right away and hidden later by
     * postImageSelection, which also runs when the picker returns no image (null uri).
     */
    private final ActivityResultLauncher<String> singlePhotoPickerLauncher =
            registerForActivityResult(new SinglePhotoPicker(), uri -> {
                mPbLoading.setVisibility(View.VISIBLE);

                // Decoding and copying the image happen off the main thread; postImageSelection
                // switches back to the UI thread.
                ThreadManager.serial().run(() -> {
                    if (uri != null) {
                        handleGalleryResult(uri);
                        postImageSelection(true);
                    } else {
                        // no photo was selected
                        postImageSelection(false);
                    }
                });
            });


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_psn_post, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // the Post item is this screen's options menu
        setHasOptionsMenu(true);
        mEtMessage = view.findViewById(R.id.et_message);
        mIvPicture = view.findViewById(R.id.iv_picture);
        mFABAddPhoto = view.findViewById(R.id.fab_add_photo);
        mLVHashTag = view.findViewById(R.id.lv_hash_tags);
        mIvDeletePicture = view.findViewById(R.id.iv_delete_picture);
        mLlTips = view.findViewById(R.id.ll_tips);
        mPbLoading = view.findViewById(R.id.pb_loading);
        // Either theme color may resolve to null; the button is tinted only when both exist,
        // otherwise it keeps the layout's default colors.
        final Integer color = Theme.GetColor.with(getContext()).res(R.color.psn_post_message_add_photo).getColor();
        final Integer colorPressed = Theme.GetColor.with(getContext()).res(R.color.psn_post_message_add_photo_pressed).getColor();

        if (color != null && colorPressed != null) {
            mFABAddPhoto.setBackgroundTintList(ColorStateList.valueOf(color));
            mFABAddPhoto.setRippleColor(colorPressed);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // When permission is granted the camera opens straight away, so the user does not have
            // to tap again.
            if(mCameraPermission.isPermissionRequestGranted(grantResults)){
                openCameraIntent();
            } else {
                mCameraPermission.showPermissionWarning(grantResults, getActivity());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // open keyboard when the fragment shows
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEtMessage, InputMethodManager.SHOW_IMPLICIT);
        }

        // Image state is restored before the listeners are attached; the restored bitmap is
        // decoded on the disk thread and shown when it is ready.
        restoreImages(savedInstanceState);
        initTextChangeListener();
        initPhotoViews();
        initHashTagList();
    }

    private void initHashTagList() {
        String[] from = new String[]{"_id"};
        int[] to = new int[]{R.id.tv_hash_tag};
        // The adapter starts with no cursor; onLoadFinished supplies one, and the tag text is read
        // from the "_id" column, column 0.
        mHashTagAdapter = new SimpleCursorAdapter(getApplicationContext(), R.layout.psn_post_row_hash_tag, null, from, to);
        mLVHashTag.setAdapter(mHashTagAdapter);
        mLVHashTag.setOnItemClickListener((parent, view, position, id) -> {
            String selectedHashTag = ((Cursor) parent.getItemAtPosition(position)).getString(0);
            String currentText = mEtMessage.getText().toString();
            // Replaces everything from the tag start onward with the chosen tag, so text after the
            // tag is dropped. Example: "Hi #an" has mHashTagStart 4, and choosing "android" gives
            // "Hi #android".
            String newText = currentText.substring(0, mHashTagStart) + selectedHashTag;
            mEtMessage.setText(newText);
            // Puts the cursor at the end so typing continues after the inserted tag.
            mEtMessage.setSelection(newText.length());
            mLVHashTag.setVisibility(View.GONE);
        });
    }

    private void initPhotoViews() {
        mFABAddPhoto.setOnClickListener(v -> addPicture());
        mIvDeletePicture.setOnClickListener(v -> removeCurrentPicture());
    }

    /**
     * Clears the preview and all three image fields so the post carries no image; files already on
     * disk are not deleted.
     */
    private void removeCurrentPicture() {
        if (mIvPicture != null) {
            mIvPicture.setImageDrawable(null);
        }

        if (mIvDeletePicture != null) {
            mIvDeletePicture.setVisibility(View.GONE);
        }

        mUploadBitmap = null;
        mTempImage = null;
        mPicturePath = null;
    }

    /**
     * Both paths come back from onSaveInstanceState. The temp file is restored so that a camera
     * result arriving after recreation can still find the photo.
     */
    private void restoreImages(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mPicturePath = savedInstanceState.getString(STATE_IMAGE_PATH);
            final String imagePath = savedInstanceState.getString(STATE_TEMP_IMAGE_PATH);
            if (!TextUtils.isEmpty(imagePath)) {
                mTempImage = new File(imagePath);
            }
            if (Util.hasValue(mPicturePath)) {
                final File imageFile = new File(mPicturePath);
                ThreadManager.disk().run(() -> {
                    final Bitmap b = ImageUtil.decodeBitmapAtScreenSize(imageFile);
                    Util.runOnUiThread(() -> {
                        mUploadBitmap = b;
                        setPicture();
                    });
                });
            }
        }
    }

    private void initTextChangeListener() {

        mEtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Scans backward from the edit position to find the '#' of the tag being typed.
                int hashTagStart = start;
                // When the edit is at or past the end, for example a deletion of the last
                // character, start equals the length, so the scan is clamped to the last index.
                if (hashTagStart >= s.length()) {
                    hashTagStart = s.length() - 1;
                }

                // find the hash tag
                for (; hashTagStart >= 0; hashTagStart--) {
                    char currentChar = s.charAt(hashTagStart);
                    if (currentChar == '#') {
                        break;
                    } else if (PSNUtil.isNotAValidHashTagChar(currentChar)) {
                        // A character that is not valid in a tag before any '#' is found means the
                        // cursor is not inside a tag; -1 becomes 0 after the increment.
                        hashTagStart = -1;
                        break;
                    }
                }
                // The index now points just after the '#', or is 0 when no tag was found, either
                // through an invalid character or by running off the start. 0 therefore means no
                // tag, because a '#' at index 0 gives 1.
                hashTagStart ++;
                // A '#' that is the last character has nothing after it yet. Example: "Hi #" gives
                // 4, which equals the length, so the index is reset to -1 and the list is hidden.
                if (hashTagStart < s.length()) {
                    // the hash tag starts at start+1. We don't want to count # itself
                    mHashTagStart = hashTagStart;
                } else {
                    // the hash tag was at the end of the string
                    mHashTagStart = -1;
                }
                // first scan for the end of the hash tag length
                int hashTagEnd = s.length();
                if (mHashTagStart > 0) {
                    // Walks forward from the character after the tag start until it reaches one
                    // that is not valid in a tag. Example: "Hi #an" gives start 4 and end 6, so
                    // the query is "an".
                    for (int i = mHashTagStart; i++ < s.length() - 1;) {
                        char currentChar = s.charAt(i);
                        if (PSNUtil.isNotAValidHashTagChar(currentChar)) {
                            hashTagEnd = i;
                            break;
                        }
                    }
                    // query the hash tag
                    String query = s.subSequence(mHashTagStart, hashTagEnd) + "";
                    showHintsForTag(query);
                } else {
                    mLVHashTag.setVisibility(View.GONE);
                }

                // Any edit hides the tips panel.
                hideTips();
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean hashTagStarted = false;
                for (int i = 0; i < s.length(); i++) {
                    char currentChar = s.charAt(i);

                    if (currentChar == '#') {
                        if (!hashTagStarted) {
                            hashTagStarted = true;
                        } else {
                            // A second '#' inside a tag gets a space inserted before it, so "#a#b"
                            // becomes "#a #b". Changing the Editable here calls the watcher again,
                            // and on that pass the tags are already separated.
                            s.insert(i, " ");
                            hashTagStarted = false;
                        }
                    } else if (currentChar == ' ' || PSNUtil.isNotAValidHashTagChar(currentChar)) {
                        hashTagStarted = false;
                    }

                    if (hashTagStarted) {
                        // Colors one character at a time, starting with the '#' itself, because
                        // hashTagStarted is set before this check.
                        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.psn_tag_color)), i, i + 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        });
    }

    private void hideTips() {
        mLlTips.setVisibility(View.GONE);
    }

    private void showHintsForTag(CharSequence query) {
        if (TextUtils.isEmpty(query)) {
            mLVHashTag.setVisibility(View.GONE);
        } else {
            mLVHashTag.setVisibility(View.VISIBLE);
            Bundle bl = new Bundle();
            bl.putString(ARG_HASH_TAG, query + "");
            // restartLoader replaces the loader for the previous query, so on each keystroke only
            // the latest tag text produces suggestions.
            LoaderManager.getInstance(this).restartLoader(LOADER_HASH_TAGS, bl, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the host's menu items so only the Post action appears.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.psn_post, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A post needs either text or a picture; the text is not trimmed, so spaces alone count as
        // text. Both branches return true to consume the click.
        if (item.getItemId() == R.id.menu_post) {
            // determine if it is OK to send
            if (mEtMessage.getText().toString().isEmpty()
                    && (mPicturePath == null || mPicturePath.isEmpty())) {
                // no message or image entered
                Toast.makeText(getActivity(), R.string.psn_empty_alert_message, Toast.LENGTH_SHORT).show();
                return true;
            } else {
                // post!
                createPost();
                return true;
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void addPicture() {
        final String camera = getString(R.string.psn_upload_source_camera);
        final String gallery = getString(R.string.psn_upload_source_gallery);
        final String cancel = getString(R.string.psn_upload_cancel);

        final String[] options = new String[]{camera, gallery, cancel};

        AlertDialog.Builder selectImage = new AlertDialog.Builder(requireActivity());
        selectImage.setTitle("Add Photo!");
        // The item index follows the order of the options array (0 camera, 1 gallery, 2 cancel),
        // so the two must change together.
        selectImage.setItems(options, (dialog, item) -> {
            switch (item) {
                case 0:
                    if (mCameraPermission.isPermissionEnabledByUser()) {
                        openCameraIntent();
                    } else {
                        // Without permission the camera flow continues in
                        // onRequestPermissionsResult once the user answers.
                        mCameraPermission.requestPermission(R.string.error_message_camera_take_photo,
                                Private_Social_Network_Message_Post_Fragment.this, REQUEST_CODE_CAMERA_PERMISSION);
                    }
                    break;
                case 1:
                    singlePhotoPickerLauncher.launch("image/*");
                    break;
                case 2:
                    dialog.dismiss();
                    break;
            }
        });

        selectImage.show();
    }

    private void openCameraIntent() {
        ImageUtil.OpenCameraResult result = ImageUtil.openCameraIntent(requireContext(), getString(R.string.cache_psn));
        // Both the intent and the temp file are required. The file is stored so handleCameraResult
        // can read the photo; otherwise the error message from ImageUtil is shown.
        if (result.intent != null && result.tempFile != null) {
            mTempImage = result.tempFile;
            startActivityForResult(result.intent, REQUEST_CODE_IMAGE);
        } else {
            AlertUtil.getActionableAlert(mFABAddPhoto)
                    .text(result.errorMessage)
                    .duration(IAlertBuilder.Duration.LONG)
                    .setAction(R.string.dismiss, null).show();
        }
    }

    private void createPost() {
        Util.hideKeyboard(this);
        final String message = mEtMessage.getText().toString();
        // Hashtags are extracted from the final text so they are stored with the message.
        final List<String> hashTags = PSNUtil.getHashTagsFromString(message);
        // Each post gets a random UUID as its id.
        final String id = UUID.randomUUID().toString();

        final SocialMessage newMessage = new SocialMessage(
                id,
                null,
                AttendeeApi.getInstance().getCurrentAttendee(),
                new Date(),
                0,
                0,
                null,
                null,
                message,
                null,
                null,
                false,
                hashTags,
                true,
                mPicturePath
        );
        // The message is saved to the local store first, then a sync is started, then the screen
        // closes.
        SocialMessageStore.getInstance().saveMessage(newMessage, true, false);
        SocialMessageApi.getInstance().syncMessages();
        DualScreenUtils.goToPreviousScreen(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The spinner is shown for every result, including other request codes;
        // postImageSelection(false) hides it again.
        mPbLoading.setVisibility(View.VISIBLE);

        // Decoding and writing the camera image run on the disk thread; only an OK camera result
        // counts as a changed image.
        ThreadManager.disk().run(() -> {
            boolean imageChanged = false;
            if (requestCode == REQUEST_CODE_IMAGE) {
                if (resultCode == Activity.RESULT_OK) {
                    handleCameraResult();
                    imageChanged = true;
                }
            }
            postImageSelection(imageChanged);
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the UI thread and does nothing if the fragment has been detached, since its views
     * would no longer be shown.
     */
    private void postImageSelection(boolean imageChanged) {
        Util.runOnUiThread(() -> {
            FragmentActivity activity = getActivity();
            if (activity != null && isAdded()) {
                mPbLoading.setVisibility(View.GONE);

                // A changed image with no path means decoding or saving failed, so any old picture
                // is cleared and an error is shown. An unchanged image only hides the spinner.
                if (imageChanged) {
                    if (Util.hasValue(mPicturePath)) {
                        setPicture();
                        if (mUploadBitmap != null) {
                            // Tips are hidden only when a bitmap was actually decoded.
                            hideTips();
                        }
                    } else {
                        removeCurrentPicture();
                        IActionableAlertBuilder builder = AlertUtil.getActionableAlert(activity);
                        if (builder != null) {
                            builder.text(R.string.error_saving_photo).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the serial background thread. A uri that resolves to a file path is decoded from
     * that path; otherwise the image is decoded from the uri and written to a new path. A null
     * path after this makes postImageSelection report an error.
     */
    private void handleGalleryResult(Uri uri) {
        // read file from external storage
        mPicturePath = ImageUtil.getGalleryPath(uri);

        if (mPicturePath != null) {
            File picture = new File(mPicturePath);
            mUploadBitmap = ImageUtil.decodeBitmapAtScreenSize(picture);
        } else {
            // generate path from stream
            mUploadBitmap = ImageUtil.decodeBitmapAtScreenSize(uri);
            mPicturePath = ImageUtil.saveBitmapToPath(mUploadBitmap);
        }
    }

    /**
     * Runs on the disk thread. If the temp photo cannot be decoded, the path is cleared so
     * postImageSelection reports the failure.
     */
    private void handleCameraResult() {
        mUploadBitmap = ImageUtil.decodeBitmapAtScreenSize(mTempImage);
        if (mUploadBitmap == null) {
            // we couldn't load the uploaded image, return
            mPicturePath = null;
            return;
        }

        // store image in cache folder
        OutputStream outputStream = null;
        try {
            // create a new file to store the image
            File file = new File(Model.getAppCacheFolder(getContext()), System.currentTimeMillis() + ".jpg");
            // delete temp image
            mTempImage.delete();
            mTempImage = null;

            // The path is set before writing so that the catch block can clear it if the write
            // fails.
            mPicturePath = file.getPath();
            // The Sentry factory wraps the file stream so the Sentry SDK records the write.
            outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
            // Re-encodes the screen-sized bitmap as a JPEG at quality 95.
            mUploadBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            mPicturePath = null;
            Log.d(TAG, "onActivityResult: " + e.getMessage());
        } finally {
            // The stream is closed even after a failed write, and errors while closing are
            // ignored.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    private void setPicture() {
        if (mUploadBitmap != null) {
            mIvDeletePicture.setVisibility(View.VISIBLE);
            mIvPicture.setImageBitmap(mUploadBitmap);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path may be null, in which case restoreImages finds nothing to decode.
        outState.putString(STATE_IMAGE_PATH, mPicturePath);
        if (mTempImage != null) {
            outState.putString(STATE_TEMP_IMAGE_PATH, mTempImage.getPath());
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // An unknown id or a missing tag falls back to an empty loader instead of failing.
        if (id == LOADER_HASH_TAGS) {
            String hashTag = bundle.getString(ARG_HASH_TAG);
            if (hashTag != null) {
                return new SocialHashTagStore().getHashTagCursor(hashTag);
            }
        }
        return SqlCursorLoader.emptyLoader(requireContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_HASH_TAGS) {
            // swapCursor leaves the old cursor open, because the LoaderManager owns and closes
            // loader cursors.
            mHashTagAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the cursor the loader is about to close so the list stops reading from it; the
        // null check covers a reset before the adapter exists.
        if (mHashTagAdapter != null) {
            mHashTagAdapter.swapCursor(null);
        }
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        // Reports SLAVE placement to the host.
        return FragmentPlacement.SLAVE;
    }
}
