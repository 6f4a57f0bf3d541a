/*
 * Completes the shared profile screen with this app's pieces: permission-denied popups that show
 * only an OK button, the placeholder picture, and a calorie slider whose value is added to the
 * history and saved. The collection container hook does nothing here.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleFragement;

import android.widget.FrameLayout;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PineappleRunProfileFragment;
import com.jalnodex.gpstracker.runningtracker.R;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleHealthUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleRunTraclUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage.DataManager;

public class PineapplePineappleRunProfileFragment extends PineappleRunProfileFragment {

    @Override
    public void galleryDenied() {
        // Passes null for the second action and hides cancel, so the popup can only be dismissed
        // with OK.
        PineappleRunTraclUtils.showPopup(getActivity(), getString(R.string.gallery_permission_denied_dialog_title), getString(R.string.gallery_permission_denied_dialog_msg), getString(R.string.ok), null).hideCancelButton();
    }

    @Override
    public void cameraDenied() {
        PineappleRunTraclUtils.showPopup(getActivity(), getString(R.string.cam_permission_denied_dialog_title), getString(R.string.cam_permission_denied_dialog_msg), getString(R.string.ok), null).hideCancelButton();
    }

    @Override
    public int getPicPlaceholderResId() {
        return R.drawable.user_place_holder_pictures;
    }

    @Override
    public void onSet(double sliderValue) {
        // Adds the value to the history first, so the save that follows includes the new entry.
        PineappleHealthUtils.addCaloriesToHistoryArray(sliderValue);
        DataManager.getInstance().saveHistory();
    }

    @Override
    public void getCollectionContainer(FrameLayout container) {
    }
}
