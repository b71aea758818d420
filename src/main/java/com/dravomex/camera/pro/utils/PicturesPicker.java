/*
 * Lets a fragment pick an image from the gallery and passes the decoded Bitmap and its EXIF data
 * to an IMultimediaPicker. getImageFromGallery stores the mime type and checks the read-storage
 * permission. When the permission is held, or below Android M, it launches a pick intent at once;
 * otherwise it asks for the permission through the fragment. The host must forward permission
 * results to onRequestPermissionResult, which reopens the picker with the stored mime, and
 * activity results to onActivityResult, which loads the chosen image.
 */
package com.dravomex.camera.pro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.main.absBaseManagingFragment;

import java.io.IOException;
import java.io.InputStream;

public class PicturesPicker {

    private final Context context;
    private final absBaseManagingFragment fragment;
    private final IMultimediaPicker picker;

    public PicturesPicker(Context context, absBaseManagingFragment fragment, IMultimediaPicker picker) {
        this.context = context;
        this.fragment = fragment;
        this.picker = picker;
    }

    public void askForPermission(int requestCode, String permission, final OnBaseAction action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // When the platform says a rationale should be shown, no request is made and the
                // action does not run.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission)) {
                    fragment.requestPermissions(new String[] {permission}, requestCode);
                }
            } else  {
                action.onAction();
            }
        } else action.onAction();
    }


    /**
     * Returns true for STORAGE_REQUEST_CODE whether or not access was granted, so the caller knows
     * the code was handled; any other code returns false.
     */
    public boolean onRequestPermissionResult(int requestCode, int[] grantResults) {
        boolean result = false;

        switch (requestCode) {
            case STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission callback carries no mime type, so the picker reuses the
                    // selectionMime that was stored before the request.
                    showSelectionWindow(selectionMime);
                }
                result =  true;

                break;
        }

        return result;

    }



    protected static final int RESULT_LOAD_FILE = 10002;
    public static final int STORAGE_REQUEST_CODE = 10003;


    protected String selectionMime;

    public void showSelectionWindow(String mime) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType(mime);

        // The intent is started through the fragment, so the result returns to the fragment's
        // onActivityResult with RESULT_LOAD_FILE.
        fragment.startActivityForResult(photoPickerIntent, RESULT_LOAD_FILE);

    }

    public void setSelectionMime(String selectionMime) {
        this.selectionMime = selectionMime;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_LOAD_FILE:

                // A cancelled pick or a null Intent ends here and no callback runs.
                switch(resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            Uri selectedImage =data.getData();

                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.fragment.getActivity().getContentResolver(), selectedImage);
                                // The image is opened twice: MediaStore decodes it once, and
                                // ExifInterface reads a raw stream, because the decoded Bitmap
                                // carries no EXIF tags.
                                InputStream stream = context.getContentResolver().openInputStream(selectedImage);
                                ExifInterface selectedFileExif = new ExifInterface(stream);
                                stream.close();
                                picker.handleSelectedImage(bitmap, selectedFileExif);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(fragment.getContext(), R.string.failed_to_import_photo, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
                break;
        }


    }

    /**
     * The mime type is stored before asking, so a later grant opens the picker with it; the picker
     * is shown at once when permission is already held.
     */
    protected void selectFile(final String mime) {
        setSelectionMime(mime);
        askForPermission(STORAGE_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE, new OnBaseAction() {
            @Override
            public void onAction() {
                showSelectionWindow(mime);
            }
        });
    }

    public void getImageFromGallery() {
        selectFile("image/*");
    }
}
