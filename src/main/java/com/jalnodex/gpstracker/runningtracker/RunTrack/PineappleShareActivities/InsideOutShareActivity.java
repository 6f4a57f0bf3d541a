/*
 * Runs the editing step of sharing a run. It reads a sharing category from the launching intent,
 * draws that category's canvas into mainImage, and fills a bottom container with a strip of
 * choices that depends on which interfaces the category implements. Element pictures, stats
 * options and user text each get their own strip, and picking an entry asks the category for a new
 * bitmap and shows it. Categories that take a photo first go through the camera permission request
 * and a gallery-or-camera choice, and their layouts are built only once a usable picture comes
 * back. The share toolbar action hands the category to openShareView, and
 * onOpenShareViewIntentIsReady adds the chosen element and stat IDs to the outgoing intent.
 */
package com.jalnodex.gpstracker.runningtracker.RunTrack.PineappleShareActivities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.jalnodex.gpstracker.runningtracker.Module.PineappleCategories;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews.BottomMenu;
import com.jalnodex.gpstracker.runningtracker.RunTrack.CustomViews.PNShareTextView;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNEditImageUtils;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIDelayable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIElement;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIImageable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNIStatsable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNInterface.PNITextable;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNRecylerViewholders.PNElementItemViewHolder;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNRecylerViewholders.ShareStatsViewHolder;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareUtils;
import com.jalnodex.gpstracker.runningtracker.RunTrack.PNShareingCategories.SharingAbstCategory;
import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnElementsReadyListener;
import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnImageReadyListener;
import com.jalnodex.gpstracker.runningtracker.RunTrack.Pineapplecallbacks.OnViewHolderClickListener;
import com.jalnodex.gpstracker.runningtracker.RunTrack.RunSharePermissions;
import com.jalnodex.gpstracker.runningtracker.RunTrack.SharePojo.PineappleDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * This one class receives every user and async event. It listens for toolbar, pencil and camera
 * taps, BottomMenu tab switches, strip selections from view holders, delayed images from delayable
 * categories and permission results.
 */
public class InsideOutShareActivity extends PineappleShareBaseActivity implements View.OnClickListener, OnImageReadyListener, BottomMenu.OnItemClickCallback, OnViewHolderClickListener, RunSharePermissions.PermissionCheckCallback {

    //fields for the MainImage;
    public ImageView mainImage;


    //category to sharing 
    public SharingAbstCategory mSharingAbstCategory;
    /**
     * Locked while the layouts are being built. It is unlocked once element loading answers, or at
     * once when the category has no elements.
     */
    public BottomMenu bottomMenu;
    /**
     * Shown only for PNIImageable categories; tapping it reopens the gallery-or-camera choice.
     */
    private FrameLayout cameraIcon;
    /**
     * Holds at most one bottom strip, because setBottomView clears it before adding the next.
     */
    private FrameLayout container;
    /**
     * Created fresh each time the text dialog opens, and read back by the dialog's OK handler.
     */
    public EditText etUserText;
    /**
     * Text shown in the text strip and pushed to PNITextable categories. It falls back to the
     * category's default text when empty.
     */
    public String userText;
    //saves last selected stats position index
    public int lastSelectedStatsIndex;
    /**
     * Position of the chosen element thumbnail. Like lastSelectedStatsIndex, it starts at 0 and is
     * used to scroll the strip and highlight the row.
     */
    public int lastSelectedBackgroundIndex;
    /**
     * Element list delivered by getElementsAsync. If loading returned null it stays null, and the
     * element strip is then built with no adapter and shows nothing.
     */
    public PineappleDetail[] mPineappleDetails;
    /**
     * Set once some strip has been made the default, so the later checks in
     * initLayoutsWithCategory do not replace it.
     */
    public boolean defaultViewSet = false;
    /**
     * Adapter of whichever strip was built last; onResume and the selection handlers refresh
     * through it.
     */
    private PNRecyclerViewAdapter PNRecyclerViewAdapter;
    /**
     * Path of the file handed to the camera app, read back when request 102 returns.
     */
    private String photoPath;
    /**
     * Glide signature built from a random UUID. Replacing it after each new photo gives thumbnail
     * loads a new cache key, so images cached under the old key are not reused.
     */
    public RequestOptions fileSignature = RequestOptions.signatureOf(new ObjectKey(UUID.randomUUID().toString()));
    /**
     * Stays true until buildLayouts runs. While it is true, cancelling the photo choice or
     * receiving any unhandled activity result closes the screen, since there is nothing to edit
     * yet.
     */
    public boolean finishActivity = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PineappleCategories.Ads_Pizza.Interstial_Counted(this);
        setContentView(R.layout.activity_inside_out_share);
        initToolbar(true, true);
        container = PNShareUtils.findView(this, R.id.share_edit_category_container);
        mainImage = PNShareUtils.findView(this, R.id.share_edit_category_main_image);

        cameraIcon = PNShareUtils.findView(this, R.id.share_edit_category_camera_icon);
        bottomMenu = PNShareUtils.findView(this, R.id.share_edit_category_bottom_bar);
        if (getIntent() != null)
            mSharingAbstCategory = getIntent().getParcelableExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_CATEGORY");

        // Photo categories need a picture before the canvas can be built, so they start with the
        // camera permission request, whose outcome leads to the photo choice or to a closing
        // alert. Other categories build their layouts straight away.
        if (mSharingAbstCategory instanceof PNIImageable) {
            RunSharePermissions.requestCameraPermission(this, this);
        } else {
            buildLayouts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the current strip when the screen returns, so its rows redraw with the current
        // selection and fileSignature.
        if (PNRecyclerViewAdapter != null) {
            PNRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    private void buildLayouts() {

        // Marks the layouts as built, which stops later cancels and unhandled results from
        // finishing the activity.
        if (finishActivity) finishActivity = false;
        //show progressbar
        ProgressBar pb = PNShareUtils.findView(this, R.id.share_edit_category_progressBar);
        pb.setVisibility(View.VISIBLE);



        // Registers for tab clicks, then locks the menu so tabs cannot be switched before the
        // element request answers.
        bottomMenu.setClickCallback(this);
        //before we setup layouts first lock bottomMenu
        bottomMenu.lockView(true);

        //Set Canvas picture
        mainImage.setImageBitmap(mSharingAbstCategory.setCanvas(this));

        //setup user text if implements PNITextable
        if (mSharingAbstCategory instanceof PNITextable) {
            // Text passed in from the app wins; the category's default text is used only when that
            // text is null or empty.
            userText = mSharingAbstCategory.getParamsObject().getTextFromApp();
            if (TextUtils.isEmpty(userText)) {
                userText = ((PNITextable) mSharingAbstCategory).getDefaultText(this);
            }
        }

        //setup camera icon if implements PNIImageable
        if (mSharingAbstCategory instanceof PNIImageable) {
            setCameraIcon();
        }

        //init all layouts that this category requires, setting bottom views.
        initLayoutsWithCategory();


        //set category of bottom menu
        bottomMenu.setCategory(mSharingAbstCategory);

    }

    /**
     * Shows the camera icon and routes its tap to onClick, which opens the photo choice again.
     */
    private void setCameraIcon() {
        cameraIcon.setVisibility(View.VISIBLE);
        cameraIcon.setOnClickListener(this);

    }

    /**
     * we set here all layouts depending on implemented interfaces from the category
     * to determine which layouts require the category which we pass to this activity
     */
    private void initLayoutsWithCategory() {

        //init layouts with PN Interface ands asign to bottom View if necessary
        if (mSharingAbstCategory instanceof PNIElement) {
            ((PNIElement) mSharingAbstCategory).getElementsAsync(new OnElementsReadyListener() {
                // Unlocks the menu first, so tabs work even when loading failed.
                @Override
                public void onElementsReady(PineappleDetail[] pineappleDetails) {
                    //Elements request completed
                    bottomMenu.lockView(false);

                    // A null result raises an alert that finishes the activity when closed. The
                    // lines below still run and build an empty element strip behind the alert.
                    if (pineappleDetails == null) {
                        //no connection library failed
                        showNoFlickrPicturesAlert();
                    }


                    mPineappleDetails = pineappleDetails;
                    //show collage bottom bar as default screen
                    setBottomView(101);
                    defaultViewSet = true;
                }
            });
        } else {
            //if there is no room for flicker pics we unlock bottom menu anyway
            bottomMenu.lockView(false);
        }
        // Stats become the default only when there are at least two options to pick from. This
        // check and the text check are skipped if the element listener has already fired; if it
        // fires later, its setBottomView(101) replaces whatever they chose.
        if (mSharingAbstCategory instanceof PNIStatsable && !defaultViewSet) {

            if (((PNIStatsable) mSharingAbstCategory).getStatsOptions() != null && ((PNIStatsable) mSharingAbstCategory).getStatsOptions().length > 1) {
                setBottomView(103);
                defaultViewSet = true;
            }
        }
        if (mSharingAbstCategory instanceof PNITextable) {
            if (!defaultViewSet) {
                // The text strip is the fallback default when neither elements nor stats claimed
                // the container.
                setBottomView(104);
                defaultViewSet = true;
            }
        }

        // Delayable categories deliver their image later through onImageReady.
        if (mSharingAbstCategory instanceof PNIDelayable) {
            ((PNIDelayable) mSharingAbstCategory).setOnImageReadyListener(this);
        }
    }

    /**
     * callback from PNIDelayable category
     */
    @Override
    public void onImageReady(Bitmap image) {
        mainImage.setImageBitmap(image);
    }

    /**
     * Maps a state to a strip: 101 shows element thumbnails, 103 shows stats options and 104 shows
     * the user text row. Any other value leaves the container empty.
     */
    public void setBottomView(int state) {
        resetContainer();
        switch (state) {
            case 101:
                container.addView(addScrollView(1));
                break;
            case 104:
                container.addView(addUserTextView());
                break;
            case 103:
                container.addView(addScrollView(2));
                break;
        }
    }

    private void resetContainer() {
        // removeAllViewsInLayout drops the old strip without requesting a layout pass; the addView
        // that follows triggers one.
        container.removeAllViewsInLayout();
    }

    /**
     * Builds a horizontal list: type 1 lists mPineappleDetails and type 2 lists the category's
     * stats options. When the data for the requested type is missing, the list has no adapter, and
     * PNRecyclerViewAdapter keeps its previous value.
     */
    private RecyclerView addScrollView(int viewType) {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutParams(getParamss());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        if (viewType == 1 && mPineappleDetails != null) {
            PNRecyclerViewAdapter = new PNRecyclerViewAdapter(this, mPineappleDetails);
            recyclerView.setAdapter(PNRecyclerViewAdapter);
            // Scrolls to the saved index so a reopened strip shows the current choice.
            recyclerView.getLayoutManager().scrollToPosition(lastSelectedBackgroundIndex);
            return recyclerView;
        }
        if (viewType == 2 && mSharingAbstCategory instanceof PNIStatsable) {
            PNRecyclerViewAdapter = new PNRecyclerViewAdapter(this, (PNIStatsable) mSharingAbstCategory);
            recyclerView.setAdapter(PNRecyclerViewAdapter);
            recyclerView.getLayoutManager().scrollToPosition(lastSelectedStatsIndex);
        }

        return recyclerView;
    }

    private View addUserTextView() {
        // Inflated with a null parent, so the layout params of the XML root are dropped and the
        // container's defaults apply.
        View view = LayoutInflater.from(this).inflate(R.layout.pineapple_edit_user_text, null);
        TextView textView = PNShareUtils.findView(view, R.id.scrollView_item_text_tv);
        textView.setText(userText);
        ImageView imageView = PNShareUtils.findView(view, R.id.scrollView_item_text_iv_pencil);
        // The pencil tap goes to onClick, which opens the text dialog.
        imageView.setOnClickListener(this);
        return view;
    }

    /**
     * Centres the strip and gives half of the bottom bar padding to each of the top and bottom
     * margins. For example, a 16px dimension gives 8px each, and integer division turns 15px into
     * 7px.
     */
    private FrameLayout.LayoutParams getParamss() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.bottom_bar_item_default_padding) / 2;
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.bottom_bar_item_default_padding) / 2;
        return params;
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.sharekit_toolbar_title_edit);
    }

    @Override
    public void setLeftAction(PNShareTextView leftTextView) {
        leftTextView.setText(getString(R.string.sharekit_toolbar_title_share_styles));
        leftTextView.setOnClickListener(this);
    }

    @Override
    public void setRightAction(PNShareTextView rightTextView) {
        rightTextView.setText(getString(R.string.sharekit_toolbar_share));
        rightTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_toolbar_left_action) {
            finish();
        }
        if (v.getId() == R.id.share_toolbar_right_action) {
            // generateImage is called here only as a check that the category can produce an image;
            // openShareView receives the category itself.
            if (mSharingAbstCategory.generateImage() != null) {
                openShareView(mSharingAbstCategory);
            }
        }
        if (v.getId() == R.id.scrollView_item_text_iv_pencil) {
            showUserTextDialog();
        }
        if (v.getId() == R.id.share_edit_category_camera_icon) {
            showPhotoSelectionAlert();
        }
    }

    @Override
    public void onOpenShareViewIntentIsReady(Intent intent) {
        //set chosen element to intent if necessary
        if (mSharingAbstCategory instanceof PNIElement) {
            // Adds the chosen element ID and stat ID as extras to the share intent prepared by
            // openShareView.
            intent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_ELEMENT_ID", ((PNIElement) mSharingAbstCategory).getSelectedElementID());
        }
        //set chosen stat to intent if necessary
        if (mSharingAbstCategory instanceof PNIStatsable) {
            intent.putExtra("com.jalnodex.gpstracker.runningtrackerpro.EXTRA_STAT_ID", ((PNIStatsable) mSharingAbstCategory).getSelectedStatsID());
        }
    }

    @Override
    public void itemCLicked(int id) {

        // BottomMenu IDs 1001, 1002 and 1003 select the element, stats and text strips; any other
        // ID is ignored.
        switch (id) {
            case 1001:
                setBottomView(101);
                break;
            case 1002:
                setBottomView(103);
                break;
            case 1003:
                setBottomView(104);
                break;
        }

    }

    @Override
    public void onViewHolderClick(int viewType, int position) {

        // View type 102 comes from an element thumbnail and 103 from a stats row. The index is
        // stored before notifyDataSetChanged so the rebind highlights the new row. The category
        // then redraws with that choice, and its bitmap replaces mainImage.
        if (viewType == 102) {
            lastSelectedBackgroundIndex = position;
            PNRecyclerViewAdapter.notifyDataSetChanged();
            SharingAbstCategory category = mSharingAbstCategory;
            Log.e("TAG", "onViewHolderClick: " + mPineappleDetails[position].getElementID());
            if (category instanceof PNIElement) {
                mainImage.setImageBitmap(((PNIElement) category).setElement(mPineappleDetails[position].getElementID()));
            }
        } else if (viewType == 103) {
            lastSelectedStatsIndex = position;
            PNRecyclerViewAdapter.notifyDataSetChanged();
            // The position indexes the same getStatsOptions array the adapter binds, so tapping
            // row 2 applies option [2].
            if (mSharingAbstCategory instanceof PNIStatsable && ((PNIStatsable) mSharingAbstCategory).getStatsOptions() != null) {
                Log.e("TAG", "onViewHolderClick: " + ((PNIStatsable) mSharingAbstCategory).getStatsOptions()[position]);
                mainImage.setImageBitmap(((PNIStatsable) mSharingAbstCategory).setStats(((PNIStatsable) mSharingAbstCategory).getStatsOptions()[position]));
            }

        }

    }

    /**
     * Edits userText in a one-line dialog capped at the category's character limit. The cast
     * assumes a PNITextable category, the only kind for which the text strip becomes the default.
     */
    private void showUserTextDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        etUserText = new EditText(this);
        etUserText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        etUserText.setSingleLine();
        etUserText.setGravity(Gravity.CENTER);
        // append inserts the current text with the cursor after it, and select-all on focus lets
        // new typing replace it.
        etUserText.append(userText);
        etUserText.setSelectAllOnFocus(true);
        etUserText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(((PNITextable) mSharingAbstCategory).getTextableCharLimit())});
        alertDialog.setView(etUserText);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the dialog closes, since the dialog window forces it
                // open.
                imm.hideSoftInputFromWindow(etUserText.getWindowToken(), 0);
                // An empty entry is replaced by the category's default text.
                userText = TextUtils.isEmpty(etUserText.getText().toString()) ? ((PNITextable) mSharingAbstCategory).getDefaultText(InsideOutShareActivity.this) : etUserText.getText().toString();
                // Rebuilds the text strip so it shows the new value. The category then takes the
                // text, and its regenerated image replaces mainImage.
                setBottomView(104);
                if (mSharingAbstCategory instanceof PNITextable) {
                    ((PNITextable) mSharingAbstCategory).setText(userText);
                    mainImage.setImageBitmap(mSharingAbstCategory.generateImage());
                }

            }
        });
        alertDialog.setNegativeButton(getString(R.string.sharekit_toolbar_cancel), null);
        AlertDialog ad = alertDialog.create();
        // Forces the keyboard open as soon as the dialog appears.
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ad.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        PNShareUtils.resetImagesCacheLibrary(this);
    }

    @Override
    public void permissionGranted() {

        showPhotoSelectionAlert();
    }

    @Override
    public void permissionDenied() {

        showCameraDeniedAlert();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to RunSharePermissions, passing this activity as the
        // PermissionCheckCallback. Its permissionGranted leads to the photo choice and its
        // permissionDenied to the closing alert.
        RunSharePermissions.requestPermissionsResult(requestCode, grantResults, this);
    }

    /**
     * Permission denied alert
     */
    private void showCameraDeniedAlert() {

        // Without camera permission a photo category has nothing to edit, so both the OK button
        // and any other dismissal finish the activity.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.cam_permission_alert_title))
                .setMessage(getString(R.string.cam_permission_alert_msg))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    public void showNoFlickrPicturesAlert() {

        // Shown when element loading returned null. As with the camera alert, every way of closing
        // it finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.no_flickr_alert_title))
                .setMessage(getString(R.string.no_flickr_alert_msg))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 is the gallery pick. The MediaStore DATA column of the returned URI gives a
        // file path. A null cursor, an empty result or a missing column leaves the path empty, and
        // the result is then ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            String chosenImagePath = "";
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0) chosenImagePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }

            if (!TextUtils.isEmpty(chosenImagePath)) {
                if (mSharingAbstCategory instanceof PNIImageable) {
                    // The picked image is resized, a new fileSignature is made so thumbnails do
                    // not show cached images, and the category receives an immutable ARGB_8888
                    // copy.
                    Bitmap bitmap = PNEditImageUtils.getResizedBitmap(chosenImagePath);
                    if (bitmap != null) {
                        if (mSharingAbstCategory instanceof PNIImageable) {
                            fileSignature = RequestOptions.signatureOf(new ObjectKey(UUID.randomUUID().toString()));
                            ((PNIImageable) mSharingAbstCategory).setImage(this, bitmap.copy(Bitmap.Config.ARGB_8888, false));
                            mainImage.setImageBitmap(mSharingAbstCategory.setCanvas(InsideOutShareActivity.this));
                        }
                        // buildLayouts runs after each accepted photo. It rebuilds the strips,
                        // draws the canvas again and clears finishActivity.
                        buildLayouts();


                    }
                }
            }

        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {

            // Request 102 is the camera. The picture is read from the file set up in openCamera,
            // because with EXTRA_OUTPUT the camera app writes there instead of returning data.
            if (photoPath != null) {
                Bitmap bitmap = PNEditImageUtils.getResizedBitmap(photoPath);
                if (bitmap != null) {
                    if (mSharingAbstCategory instanceof PNIImageable) {
                        fileSignature = RequestOptions.signatureOf(new ObjectKey(UUID.randomUUID().toString()));
                        ((PNIImageable) mSharingAbstCategory).setImage(this, bitmap.copy(Bitmap.Config.ARGB_8888, false));
                        mainImage.setImageBitmap(mSharingAbstCategory.setCanvas(InsideOutShareActivity.this));
                    }
                    buildLayouts();


                }
            }

        } else {
            // Any other outcome, such as a cancelled pick, closes the screen only while no layout
            // exists. After the first photo, a cancelled change keeps the current edit.
            if (finishActivity) finish();
        }
    }

    /**
     * Serves one of two strips, chosen by constructor: type 1 for element thumbnails and type 2
     * for stats options. Rows compare their position with the activity's last selected index to
     * decide whether they are highlighted, which is why the selection handlers call
     * notifyDataSetChanged.
     */
    public class PNRecyclerViewAdapter extends RecyclerView.Adapter {

        /**
         * Defaults to 1; only the stats constructor sets 2.
         */
        int type = 1;
        private PNIStatsable category;
        private PineappleDetail[] pineappleDetails;
        private Context context;

        PNRecyclerViewAdapter(Context context, PNIStatsable category) {
            type = 2;
            this.context = context;
            this.category = category;

        }

        PNRecyclerViewAdapter(Context context, PineappleDetail[] pineappleDetails) {
            this.context = context;
            this.pineappleDetails = pineappleDetails;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (type == 2) {
                View stats = LayoutInflater.from(context).inflate(R.layout.viewholder_row_stat_score, parent, false);
                return new ShareStatsViewHolder(stats, InsideOutShareActivity.this);

            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.viewholder_item_pineapple_detail, parent, false);
                return new PNElementItemViewHolder(view, InsideOutShareActivity.this);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (type == 2) {
                // Each row shows the stats option at its position and is marked when it is the
                // chosen index.
                int option = category.getStatsOptions()[position];
                ((ShareStatsViewHolder) holder).reset(position == lastSelectedStatsIndex, option);
            } else if (type == 1) {
                // Thumbnails load from the element's path with fileSignature, so a new signature
                // forces fresh loads.
                String path = pineappleDetails[position].getPathToThumbnail();
                ((PNElementItemViewHolder)holder).reset(position == lastSelectedBackgroundIndex, path, fileSignature);
            }

        }

        @Override
        public int getItemCount() {
            if (type == 2) {
                return category.getStatsOptions().length;
            } else if (type == 1) {
                return pineappleDetails.length;
            }
            return 0;
        }
    }

    /**
     * Launches the system picker for external images; the result arrives as request 101.
     */
    public void openPhotoGallery() {


        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 101);
    }

    /**
     * Does nothing when no app can take pictures. Otherwise it creates a target file, records its
     * path in photoPath and passes its URI as EXTRA_OUTPUT. If the file cannot be created, the
     * camera still starts, but without an output target.
     */
    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                photoPath = photoFile.getPath();
                Uri photoURI = getUri(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
            startActivityForResult(takePictureIntent, 102);
        }

    }

    private Uri getUri(File photoFile) {

        if (Build.VERSION.SDK_INT >= 24) {
            return getUriApi24(photoFile.getPath());
        } else {
            return getUriApi23(photoFile);
        }

    }

    private Uri getUriApi24(String photPath) {
        if (TextUtils.isEmpty(photPath)) return null;
        // The authority is the package name plus ".fileprovider", which must match a provider
        // declared for this app.
        return FileProvider.getUriForFile(this,
                this.getPackageName() + ".fileprovider",
                new File(photPath));
    }

    private Uri getUriApi23(File photoFile) {
        return Uri.fromFile(photoFile);
    }

    private File createImageFile() throws IOException {

        if (Build.VERSION.SDK_INT >= 24) {
            return createImageFileApi24();
        } else {
            return createImageFileApi23();
        }

    }

    /**
     * createTempFile adds a unique number to the prefix, for example userPicture123456.jpg, so
     * repeated shots do not overwrite each other in the cache dir.
     */
    private File createImageFileApi24() throws IOException {
        String imageFileName = "userPicture";
        File storageDir = getCacheDir();
        return File.createTempFile(imageFileName, ".jpg", storageDir);

    }

    /**
     * Uses one fixed file in the private files dir. Any old copy is deleted, then an empty file is
     * created in a mode that lets another app, such as the camera, write into it.
     */
    private File createImageFileApi23() throws IOException {
        String fileName = "userPicture";
        File fileToDelet = new File(getFilesDir(), fileName);
        fileToDelet.delete();
        FileOutputStream fileOutputStream = openFileOutput(fileName,
                Context.MODE_WORLD_WRITEABLE);
        fileOutputStream.close();
        return new File(getFilesDir(), fileName);

    }

    /**
     * Option order fixes the indexes: 0 opens the gallery and 1 the camera. Cancelling with back
     * finishes the screen while no layout exists, and touching outside cannot cancel the dialog.
     */
    private void showPhotoSelectionAlert() {
        final String[] options = new String[]{getResources().getString(R.string.edit_category_gallery), getResources().getString(R.string.edit_category_camera)};
        final AlertDialog dialog = new AlertDialog.Builder(this).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 1:
                        openCamera();
                        break;
                    case 0:
                        openPhotoGallery();
                        break;
                    default:
                        break;

                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (finishActivity) finish();
            }
        }).create();


        dialog.setTitle(getResources().getString(R.string.add_photo));


        dialog.setCanceledOnTouchOutside(false);



        dialog.getWindow().setGravity(Gravity.BOTTOM);


        dialog.show();


    }


}
