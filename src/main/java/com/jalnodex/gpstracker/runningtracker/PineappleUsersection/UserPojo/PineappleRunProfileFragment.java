/*
 * Drives the profile photo flow. A tap on the photo opens a gallery-or-camera dialog. A
 * RunSharePermissions check then either opens the chosen app at once or requests permissions and
 * checks again in onRequestPermissionsResult. onActivityResult passes the result to saveUserImage.
 * Both sources end in the same cache file, which saveUserImage decodes, scales, hands to
 * PineappleUser and deletes. The photo view assigned in onCreateView is the state these steps
 * share, and showUserImage refreshes it after every successful save.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PermissonUtils.OnWeightSetListener;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PNCustomView.PNProfileSelectionView;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.RunSharePermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The profile screen: the user's photo, taken with the camera or picked from the gallery, above
 * the gender, age, weight and height rows of PNProfileSelectionView. Subclasses show the
 * permission-denied messages, give the photo placeholder, may fill the container under the photo,
 * and are told of every weight the user sets (onSet).
 */
public abstract class PineappleRunProfileFragment extends Fragment implements OnWeightSetListener {

    /**
     * Permission codes 1 and 2 come back in onRequestPermissionsResult and activity codes 101 and
     * 102 in onActivityResult; each callback tests only its own pair.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 1;
    private static final int PERMISSION_REQUEST_GALLERY = 2;
    private static final int REQUEST_CODE_GALLERY = 101;
    private static final int REQUEST_CODE_CAMERA = 102;

    /**
     * The camera writes here, and a gallery pick is copied here, before the photo is scaled and
     * stored by PineappleUser as profile_user_image.jpg.
     */
    private static final String PHOTO_TEMP_FILE_NAME = "profile_photo_temp.jpg";
    /**
     * Side, in pixels, of the square the photo is cropped and scaled to.
     */
    private static final int PHOTO_SIZE = 480;

    /**
     * The same permissions RunSharePermissions checks for the camera and for the gallery.
     */
    private static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Used instead of PERMISSIONS_CAMERA from API 33 (TIRAMISU) on, where READ_MEDIA_IMAGES takes
     * the place of the storage permissions; PERMISSIONS_GALLERY33 replaces PERMISSIONS_GALLERY in
     * the same way.
     */
    private static final String[] PERMISSIONS_CAMERA33 = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
    private static final String[] PERMISSIONS_GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] PERMISSIONS_GALLERY33 = {Manifest.permission.READ_MEDIA_IMAGES};

    private ImageView mPhotoView;

    /**
     * Called from onRequestPermissionsResult when storage access is still not granted after the
     * request.
     */
    public abstract void galleryDenied();

    public abstract void cameraDenied();

    public abstract int getPicPlaceholderResId();

    /**
     * Hands over the empty container under the photo.
     */
    public abstract void getCollectionContainer(FrameLayout container);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pineapple_fragment_run_profile, container, false);

        mPhotoView = (ImageView) view.findViewById(R.id.profile_fragment_iv_photo);
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSelectionAlert();
            }
        });
        // Must come after mPhotoView is assigned, because showUserImage writes into it.
        showUserImage();

        getCollectionContainer((FrameLayout) view.findViewById(R.id.profile_fragment_collection_container));

        PNProfileSelectionView selectionView = (PNProfileSelectionView) view.findViewById(R.id.profile_fragment_selection_view);
        // The fragment itself is the listener, so every weight picked in the selection view
        // reaches the subclass's onSet.
        selectionView.setOnWeightSetListener(this);
        // Reads the stored units and fills the rows.
        selectionView.setup();
        return view;
    }

    /**
     * Reads the image from PineappleUser on every call instead of keeping a copy, so after
     * saveUserImage it shows what was actually stored.
     */
    private void showUserImage() {
        Bitmap userImage = PineappleUser.get().getUserImage();
        if (userImage != null) {
            mPhotoView.setImageBitmap(userImage);
        } else {
            mPhotoView.setImageResource(getPicPlaceholderResId());
        }
    }

    private void showPhotoSelectionAlert() {
        final String[] options = {getString(R.string.edit_category_gallery), getString(R.string.edit_category_camera)};
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.add_photo)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the gallery entry of options and any other index means
                        // camera, so reordering options means changing this test too.
                        if (which == 0) {
                            pickFromGallery();
                        } else {
                            takePhoto();
                        }
                    }
                })
                .show();
    }

    /**
     * Permissions are asked through the fragment, so the answer comes back to
     * onRequestPermissionsResult here.
     */
    private void pickFromGallery() {
        if (RunSharePermissions.isStoragePermissionGranted(requireContext())) {
            openGallery();
        } else {
            // On API 33 and later only READ_MEDIA_IMAGES is requested; earlier releases get the
            // read and write storage pair.
            requestPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PERMISSIONS_GALLERY33 : PERMISSIONS_GALLERY, PERMISSION_REQUEST_GALLERY);
        }
    }

    private void takePhoto() {
        if (RunSharePermissions.isCameraPermissionGranted(requireContext())) {
            openCamera();
        } else {
            requestPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PERMISSIONS_CAMERA33 : PERMISSIONS_CAMERA, PERMISSION_REQUEST_CAMERA);
        }
    }

    /**
     * The permission state itself decides, so a cancelled request counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read, and codes other than 1 and 2 do nothing after the super call.
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            if (RunSharePermissions.isCameraPermissionGranted(requireContext())) {
                openCamera();
            } else {
                cameraDenied();
            }
        } else if (requestCode == PERMISSION_REQUEST_GALLERY) {
            if (RunSharePermissions.isStoragePermissionGranted(requireContext())) {
                openGallery();
            } else {
                galleryDenied();
            }
        }
    }

    private void openGallery() {
        // The picked image comes back as a content URI in the result intent's data, which
        // onActivityResult reads.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Does nothing when no camera app is installed.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(requireContext().getPackageManager()) != null) {
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the cache directory, or getUriForFile throws; every shot reuses the same temp file.
            Uri photoUri = FileProvider.getUriForFile(requireContext(),
                    requireContext().getPackageName() + ".fileprovider", getTempPhotoFile());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Lets the camera app write the photo to that URI; with EXTRA_OUTPUT set, the photo is
            // in the file and not in the result intent, which is why the camera branch below reads
            // only the file.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot stores nothing and leaves the current photo on screen.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_GALLERY) {
            // Short-circuits, so a missing intent or URI, or a failed copy, ends here without
            // calling saveUserImage.
            if (data != null && data.getData() != null && copyToFile(data.getData(), getTempPhotoFile())) {
                saveUserImage(getTempPhotoFile());
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            saveUserImage(getTempPhotoFile());
        }
    }

    /**
     * Crops the photo to the centre square, scales it to PHOTO_SIZE, stores it and shows it.
     */
    private void saveUserImage(File photoFile) {
        // The same 2 is passed to decodeFile and createScaledBitmap; a null result from either
        // call skips storing and showing.
        Bitmap decoded = UserManagerUtils.decodeFile(photoFile.getPath(), PHOTO_SIZE, PHOTO_SIZE, 2);
        if (decoded != null) {
            Bitmap scaled = UserManagerUtils.createScaledBitmap(decoded, PHOTO_SIZE, PHOTO_SIZE, 2, Bitmap.CompressFormat.JPEG, 85);
            // The view is refreshed only when PineappleUser reports the image as stored; otherwise
            // the previous photo stays.
            if (scaled != null && PineappleUser.get().setUserImage(scaled)) {
                showUserImage();
            }
        }
        // Runs on success and on failure alike, so the temp file does not outlive this call.
        photoFile.delete();
    }

    private boolean copyToFile(Uri uri, File file) {
        // Both streams close automatically; a null stream from openInputStream returns false, and
        // so does any IOException, including FileNotFoundException from openInputStream.
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream; a 20,000-byte
            // image goes through as 8192, 8192 and 3616 bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private File getTempPhotoFile() {
        // Always the same name in the app's cache directory, so camera and gallery share one file
        // and each new photo overwrites the last.
        return new File(requireContext().getCacheDir(), PHOTO_TEMP_FILE_NAME);
    }
}
