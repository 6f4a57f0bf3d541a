/*
 * Runs DataManager's initial load on an AsyncTask worker thread, then tells an optional listener
 * that loading is done.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleAppManage;

import android.os.AsyncTask;

class BackgroundDataManagerLoader extends AsyncTask<Void, Void, Void> {
    private DataManager.PineappleDataManagerLoadingFinishListener pineappleDataManagerLoadingFinishListener;

    BackgroundDataManagerLoader(DataManager.PineappleDataManagerLoadingFinishListener pineappleDataManagerLoadingFinishListener) {
        this.pineappleDataManagerLoadingFinishListener =
                pineappleDataManagerLoadingFinishListener;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Uses the DataManager singleton directly, so it loads the shared instance rather than one
        // passed in.
        DataManager.getInstance().initialLoad();

        // The listener runs on the background thread because it is called inside doInBackground,
        // so it must not touch views directly.
        if (pineappleDataManagerLoadingFinishListener != null)
            pineappleDataManagerLoadingFinishListener.onLoadFinish();

        return null;
    }
}
