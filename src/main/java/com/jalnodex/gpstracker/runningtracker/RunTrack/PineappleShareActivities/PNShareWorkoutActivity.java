/*
 * Shows a finished workout image or file with a row of share buttons, then hands the content to
 * another app through a content URI. onCreate reads the intent extras, decodes the preview bitmap
 * and builds buttons from either a fixed package list or a caller-supplied one. A tap copies the
 * source into the app cache once, sets filePath, and sends an ACTION_SEND or ACTION_SENDTO intent
 * whose stream is that cached copy. shareStarted and the button count together drive onResume,
 * which launches the share itself when zero or one button exists and finishes the screen when the
 * user returns. URI grants made while sharing are revoked in onDestroy.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalnodex.gpstracker.runningtracker.Module.PineappleCategories;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews.PNShareTextView;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNEditImageUtils;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.PineappleFileProp;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.RunPineappleCaption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.UUID;

import world.snacks.hub.Pizza;

public class PNShareWorkoutActivity extends PineappleShareBaseActivity implements View.OnClickListener {

    /**
     * Package names that addShareButtonIfNeeded understands; PACKAGE_NAME_FACEBOOK matches none of
     * its branches, so it never yields a button.
     */
    public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_NAME_MORE = "com.jalnodex.more";
    public static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    public static final String PACKAGE_NAME_WHATSAPP = "com.whatsapp";
    public static final String PACKAGE_NAME_EMAIL = "com.google.android.gm";
    /**
     * Tags stored on each button and read back in onClick; the email button uses the literal tag
     * "email" instead of a constant.
     */
    private static final String BUTTON_TAG_INSTAGRAM = "instagram";
    private static final String BUTTON_TAG_WHATSAPP = "whatsapp";
    private static final String BUTTON_TAG_MORE = "more";
    private static final int REQUEST_CODE_WHATSAPP = 222;
    private static final int REQUEST_CODE_MORE = 444;


    private LinearLayout buttonsLayout;
    private PineappleFileProp pineappleFileProp;
    private RunPineappleCaption mailRunPineappleCaption;
    /**
     * Path of the cached copy made by copyFile; it stays null until a copy succeeds, and getUri
     * and onButtonClick both treat empty as nothing to share yet.
     */
    private String filePath;
    private Bitmap mBitmap;
    private String imagePath;
    /**
     * Null means the default button set, an empty array means no buttons at all, and anything else
     * lists the packages to offer in order.
     */
    private String[] appsToShareWith;
    /**
     * Set by any share tap; onResume finishes the screen when this is true and no buttons remain.
     */
    boolean shareStarted;
    private String appIdentifier;
    private String locationName,categoryIdentifier;
    private Number selectedElementID, selectedStatsID;

    @Override
    public String getScreenTitle() {
        return getString(R.string.sharekit_toolbar_title_share);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pizza pzm= PineappleCategories.Ads_Pizza;
        pzm.Interstial_Counted(this);
        setContentView(R.layout.activity_pn_share_workout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        pineappleFileProp = getIntent().getParcelableExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_FILE_PROPERTIES");
        mailRunPineappleCaption = getIntent().getParcelableExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_CAPTION");
        appsToShareWith = getIntent().getStringArrayExtra("com.jalnodex.gpstracker.runningtrackerpro.apps_to_share_with");

        // The file property's bitmap is only a first value: setTheBitmapFromFile below replaces it
        // whenever an image cache path was passed.
        if (pineappleFileProp != null && isImage(pineappleFileProp.getFile())) {
            mBitmap = PNEditImageUtils.modifyOrientation(pineappleFileProp.getFile().getPath());
        }

        imagePath = getIntent().getStringExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_IMAGE_CACHE_PATH");
        setTheBitmapFromFile();

        appIdentifier = getIntent().getStringExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_APP_IDENTIFIER");
        locationName = getIntent().getStringExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_SHARE_ORIGIN_NAME");
        categoryIdentifier = getIntent().getStringExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_SHARE_CATEGORY_IDENTIFIER");
        selectedElementID = (Number) getIntent().getSerializableExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_ELEMENT_ID");
        selectedStatsID = (Number) getIntent().getSerializableExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_STAT_ID");

        buttonsLayout = (LinearLayout) findViewById(R.id.activity_share_options_container);
        ImageView imageView = (ImageView) findViewById(R.id.activity_share_image);
        View btnShareCancel = findViewById(R.id.activity_share_exit);
        imageView.setImageBitmap(mBitmap);

        addShareButtons();

        btnShareCancel.setOnClickListener(new PNOnExitClickListener());
        // A click on the content area that no child view consumes also closes the screen.
        findViewById(android.R.id.content).setOnClickListener(new PNOnExitClickListener());

        // Without the direct-share flag the screen is a full page with toolbar and white
        // background, so the floating cancel button is hidden; with it the screen floats over a
        // dimmed window and the toolbar is hidden instead.
        if (!getIntent().getBooleanExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_IS_DIRECT_SHARE", false)) {
            initToolbar(true, true);
            findViewById(R.id.activity_share_root_view).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            btnShareCancel.setOnClickListener(null);
            btnShareCancel.setVisibility(View.GONE);
        } else {
            getWindow().getAttributes().dimAmount = 0.9f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            findViewById(R.id.share_toolbar).setVisibility(View.GONE);
            findViewById(R.id.layout_toolbar_shadow).setVisibility(View.GONE);
        }
    }

    @Override
    public void setLeftAction(PNShareTextView leftView) {
        if (leftView != null) {
            leftView.setText(getString(R.string.sharekit_toolbar_title_edit));
            leftView.setOnClickListener(new PNOnExitClickListener());
        }
    }

    @Override
    public void setRightAction(final PNShareTextView rightView) {
        if (rightView != null) {
            rightView.setText(getString(R.string.sharekit_toolbar_dismiss));
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // RESULT_OK here makes the base activity that started this screen with request
                    // code 554 finish as well.
                    setResult(RESULT_OK);
                    finish();
                }
            });
            // The dismiss action stays disabled for 1000 ms, so a tap in the first second after
            // the toolbar is set up does nothing.
            rightView.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightView.setEnabled(true);
                }
            }, 1000);
        }
    }

    public void onInstagramClick() {
        String notice = getCrossPlatformStoreLink();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        setShareIntent(shareIntent, null, notice);

        shareIntent.setPackage(PACKAGE_NAME_INSTAGRAM);
        startActivity(shareIntent);
    }

    public void onWhatsappClick() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(getMimeType());
        setShareIntent(shareIntent, null, getTextToShare());
        shareIntent.setPackage(PACKAGE_NAME_WHATSAPP);
        startActivityForResult(shareIntent, REQUEST_CODE_WHATSAPP);
    }

    public void onEmailClick() {
        // ACTION_SENDTO with a bare mailto: URI limits the matching apps to mail clients; the
        // chooser lets the user pick one.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        setShareIntent(emailIntent, getMailSubject(), getTextToShare());
        // EXTRA_MIME_TYPES exists from API 19, so older devices get no type hint.
        if (Build.VERSION.SDK_INT >= 19) {
            emailIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{getMimeType()});
        }
        startActivity(Intent.createChooser(emailIntent, "Share"));
    }

    public void onMoreClick() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(getMimeType());
        setShareIntent(shareIntent, getMailSubject(), getTextToShare());
        // Wrapped in a chooser so every app accepting the MIME type is offered; the chooser intent
        // itself is what startActivityForResult receives.
        shareIntent = Intent.createChooser(shareIntent, "Share");
        startActivityForResult(shareIntent, REQUEST_CODE_MORE);
    }

    /**
     * Fills text and subject, then attaches the cached file as EXTRA_STREAM. Read and write access
     * is granted explicitly to every package that resolves the intent, so whichever app ends up
     * handling it can open the URI; when getUri returns null the intent carries text only.
     */
    private void setShareIntent(Intent shareIntent, String subject, String text) {

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri uri = getUri();
        if (uri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            PackageManager pm = getPackageManager();
            List<ResolveInfo> resolvedInfoActivities = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolvedInfoActivity : resolvedInfoActivities) {
                String packageName = resolvedInfoActivity.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    private String getMimeType() {
        String mimeType = "image/*";

        if (pineappleFileProp != null && pineappleFileProp.getFileMimeType() != null) {
            mimeType = pineappleFileProp.getFileMimeType();
        }

        return mimeType;
    }

    /**
     * FileProvider.getUriForFile needs a provider registered under the authority made of the app
     * package plus ".fileprovider", whose paths cover the cache folders used by
     * writeFileToDeviceStorage.
     */
    private Uri getUri() {
        if (TextUtils.isEmpty(filePath))
            return null;

        return FileProvider.getUriForFile(this, (getPackageName() + ".fileprovider"), new File(filePath));
    }

    /**
     * Joins caption body and store link with a newline, e.g. body "5 km done" gives "5 km done\n"
     * followed by the link; a missing caption, an empty body or the text "null" in any case gives
     * the link alone.
     */
    private String getTextToShare() {
        String textToShare = "";

        if (mailRunPineappleCaption == null) {
            textToShare = getCrossPlatformStoreLink();
        } else {
            if (TextUtils.isEmpty(mailRunPineappleCaption.getBody()) || "null".equalsIgnoreCase(mailRunPineappleCaption.getBody())) {
                textToShare = getCrossPlatformStoreLink();
            } else {
                textToShare = mailRunPineappleCaption.getBody() + "\n" + getCrossPlatformStoreLink();
            }
        }

        return textToShare;
    }

    private String getMailSubject() {
        // Empty subject when no caption was passed; otherwise the caption's subject is returned as
        // is.
        return mailRunPineappleCaption == null ? "" : mailRunPineappleCaption.getSubject();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        String buttonTag = (String) v.getTag();
        onButtonClick(buttonTag);
    }

    private void onButtonClick(String buttonTag) {
        shareStarted = true;

        // The first tap copies the file into the cache and sets filePath; the share intent is sent
        // once filePath is set, so a failed copy sends nothing.
        if (TextUtils.isEmpty(filePath)) {
            writeFileToDeviceStorage();
        }
        if (!TextUtils.isEmpty(filePath)) {

            // Tags are compared ignoring case; an unknown tag sends nothing, although shareStarted
            // is already true.
            if (buttonTag.equalsIgnoreCase(BUTTON_TAG_INSTAGRAM)) {
                onInstagramClick();
            } else if (buttonTag.equalsIgnoreCase(BUTTON_TAG_WHATSAPP)) {
                onWhatsappClick();
            } else if (buttonTag.equalsIgnoreCase("email")) {
                onEmailClick();
            } else if (buttonTag.equalsIgnoreCase(BUTTON_TAG_MORE)) {
                onMoreClick();
            }

        }
    }

    private void addShareButtons() {
        boolean isImage;

        // The cache path takes priority over the file property here; the result only decides
        // whether the instagram button may appear.
        if (!TextUtils.isEmpty(imagePath)) {
            isImage = isImage(new File(imagePath));
        } else if (pineappleFileProp != null && pineappleFileProp.getFile() != null) {
            isImage = isImage(pineappleFileProp.getFile());
        } else {
            isImage = false;
        }

        Log.e("TAG", "addShareButtons: " + isImage);

        buttonsLayout.removeAllViews();

        // Default set in this order; with image content it yields the instagram, whatsapp, email
        // and more buttons, four at most.
        if (this.appsToShareWith == null) {
            addShareButtonIfNeeded(PACKAGE_NAME_FACEBOOK, isImage);
            addShareButtonIfNeeded(PACKAGE_NAME_INSTAGRAM, isImage);
            addShareButtonIfNeeded(PACKAGE_NAME_WHATSAPP, isImage);
            addShareButtonIfNeeded(PACKAGE_NAME_EMAIL, isImage);
            addShareButtonIfNeeded(PACKAGE_NAME_MORE, isImage);

        } else if (this.appsToShareWith.length > 0) {
            for (String packageName : appsToShareWith) {
                addShareButtonIfNeeded(packageName, isImage);
            }
        } else {
            // No buttons are added here, so the first onResume opens the chooser and the resume
            // after it returns finishes the screen.
            shareStarted = false;
        }

        // Listeners are attached once all buttons exist, so onClick covers every button, including
        // those from a caller-supplied list.
        for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
            View button = buttonsLayout.getChildAt(i);
            button.setOnClickListener(this);
        }
    }

    /**
     * Maps a package name to a tag and drawable; names are compared ignoring case, unmatched or
     * empty names add nothing, and the instagram entry also needs image content.
     */
    private void addShareButtonIfNeeded(String packageName, boolean isImage) {
        if (TextUtils.isEmpty(packageName))
            return;

        String buttonTag = null;
        int backgroundResId = 0;

         if (PACKAGE_NAME_EMAIL.equalsIgnoreCase(packageName)) {
            buttonTag = "email";
            backgroundResId = R.drawable.pn_mail;
        } else if (isImage && PACKAGE_NAME_INSTAGRAM.equalsIgnoreCase(packageName)) {
            buttonTag = BUTTON_TAG_INSTAGRAM;
            backgroundResId = R.drawable.pn_insta;
        } else if (PACKAGE_NAME_WHATSAPP.equalsIgnoreCase(packageName)) {
            buttonTag = BUTTON_TAG_WHATSAPP;
            backgroundResId = R.drawable.pn_whatsup;
        } else if (PACKAGE_NAME_MORE.equalsIgnoreCase(packageName)) {
            buttonTag = BUTTON_TAG_MORE;
            backgroundResId = R.drawable.pn_more;
        }

        if (buttonTag != null && backgroundResId != 0) {
            Log.e("TAGSHARE", "addShareButtonIfNeeded: "+packageName );
            buttonsLayout.addView(getImageButton(buttonTag, backgroundResId));
        }
        // Caps the row at four buttons: a fifth, which needs a caller-supplied list that repeats
        // packages, removes the email button if present, else the whatsapp one.
        if (buttonsLayout.getChildCount() > 4) {
            if (buttonsLayout.findViewWithTag("email") != null) {
                buttonsLayout.removeView(buttonsLayout.findViewWithTag("email"));
            } else if (buttonsLayout.findViewWithTag(BUTTON_TAG_WHATSAPP) != null) {
                buttonsLayout.removeView(buttonsLayout.findViewWithTag(BUTTON_TAG_WHATSAPP));
            }
        }
    }

    /**
     * Buttons take their size from the drawable through WRAP_CONTENT; the tag is what onClick
     * dispatches on.
     */
    private ImageButton getImageButton(String buttonTag, int backgroundResId) {
        ImageButton button = new ImageButton(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(params);
        button.setBackgroundResource(backgroundResId);
        button.setTag(buttonTag);
        return button;
    }

    private boolean isPackageInstalled(String packagename) {
        PackageInfo packageInfo = null;
        boolean installed = false;
        try {
            packageInfo = getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null && packageInfo.applicationInfo.enabled) {
                installed = true;
            }
        } catch (Exception e) {
        }
        return installed;
    }

    /**
     * Leaves the earlier mBitmap in place when no cache path was passed.
     */
    private void setTheBitmapFromFile() {
        if (!TextUtils.isEmpty(imagePath)) {
            mBitmap = PNEditImageUtils.getBitmapFromPath(imagePath);
        }
    }

    /**
     * Copies the share source into a subfolder of the app cache so FileProvider can serve it,
     * preferring the image cache path over the file property; mkdir does nothing when the folder
     * already exists.
     */
    public void writeFileToDeviceStorage() {
        File dest;

        if (!TextUtils.isEmpty(imagePath)) {
            File source = new File(imagePath);
            dest = new File(getCacheDir(), "PineappleImages");
            dest.mkdir();
            // fileName keeps the leading slash, e.g. ".../img/run.png" gives "/run.png";
            // File(parent, child) still places it inside PineappleImages.
            String fileName = imagePath.substring(imagePath.lastIndexOf("/"));

            if (TextUtils.isEmpty(fileName)) {
                fileName = UUID.randomUUID().toString() + ".png";
            }

            dest = new File(dest, fileName);
            copyFile(source, dest);

        } else if (pineappleFileProp != null) {
            File source = pineappleFileProp.getFile();
            dest = new File(getCacheDir(), "PineappleFiles");
            dest.mkdir();
            dest = new File(dest, source.getName());
            copyFile(source, dest);
        }
    }

    /**
     * Copies through NIO channels and sets filePath only after transferTo returns, so any
     * exception leaves filePath unchanged and onButtonClick sends nothing. Each channel is closed
     * in its own try, so one failing close does not skip the other.
     */
    private void copyFile(File source, File dest) {
        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(source).getChannel();
            dst = new FileOutputStream(dest).getChannel();
            src.transferTo(0, src.size(), dst);
            filePath = dest.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (src != null)
                    src.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (dst != null) {
                try {
                    dst.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exit animation fade_out pairs with the fade_in the base class plays when opening this
        // screen.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back with a share started and no buttons left means the share launched by this
        // screen has ended, so it closes.
        if (shareStarted && buttonsLayout.getChildCount() == 0) {
            finish();

        } else {
            // Any other resume clears the flag, so with two or more buttons the screen stays open
            // after a share returns.
            shareStarted = false;
            WindowManager.LayoutParams params = getWindow().getAttributes();

            // No buttons: the chooser opens at once, and onButtonClick sets shareStarted again so
            // the next resume finishes.
            if (buttonsLayout.getChildCount() == 0) {
                onButtonClick(BUTTON_TAG_MORE);
                params.dimAmount = 0f;
            } else if (buttonsLayout.getChildCount() == 1) {
                View button = buttonsLayout.getChildAt(0);
                button.callOnClick();
                buttonsLayout.removeAllViews();
                params.dimAmount = 0f;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Revokes the grants made in setShareIntent; getUri is null when nothing was copied, and
        // any exception from revoking is ignored.
        Uri uri = getUri();
        if (uri != null) {
            try {
                revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e){

            }
        }
    }

    private String getCrossPlatformStoreLink() {
        // Concatenates a fixed title, appIdentifier and categoryIdentifier, using "O" when the
        // category is empty; e.g. appIdentifier "X" with no category gives "Run Tracker By
        // PineappleXO".
        String textToShare = "Run Tracker By Pineapple"+appIdentifier + (TextUtils.isEmpty(categoryIdentifier)?"O":categoryIdentifier);
        return textToShare;
    }

    /**
     * Decodes only the header via inJustDecodeBounds; BitmapFactory leaves width and height at -1
     * when the file cannot be decoded, which counts as not an image.
     */
    private boolean isImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        boolean isImage = options.outWidth != -1 && options.outHeight != -1;

        if (bitmap != null) {
            bitmap.recycle();
        }

        return isImage;
    }

    /**
     * Shared by the cancel button, the content area and the left toolbar action; each finishes
     * without setting a result.
     */
    private class PNOnExitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
