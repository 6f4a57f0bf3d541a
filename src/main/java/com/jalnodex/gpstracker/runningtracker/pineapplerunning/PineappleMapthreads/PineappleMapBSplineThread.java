/*
 * Runs route smoothing off the main thread on a background-priority HandlerThread that starts
 * itself in the constructor. startBSpline posts a task that smooths the given points, then sends
 * the result as message.obj to the same Handler, with the pause flag under "BSpline.isPause" in
 * the data bundle. Because that Handler uses this thread's looper, the caller's callback receives
 * the message on this background thread.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleMapthreads;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers.PineappleMapLocationRouteUtils;
import com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo.PineappleMapLocationPoint;

import java.util.ArrayList;

public class PineappleMapBSplineThread extends HandlerThread{

    private static final String THREAD_NAME = "bSpline.thread";
    public Handler mHandler;

    public PineappleMapBSplineThread(Handler.Callback callback){
        super(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper, which returns null for a thread that is not
        // running.
        start();
        mHandler = new Handler(getLooper(), callback);
    }

    public void startBSpline(ArrayList<PineappleMapLocationPoint> routePoints, boolean pause){
        mHandler.post( new PineappleBSTask(routePoints, pause));
    }

    private class PineappleBSTask implements Runnable{

        private ArrayList<PineappleMapLocationPoint> points;
        private boolean pause;

        PineappleBSTask(ArrayList<PineappleMapLocationPoint> points, boolean pause){
            this.points = points;
            this.pause = pause;
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            Bundle b = new Bundle();
            b.putBoolean("BSpline.isPause",pause);
            message.setData(b);
            message.obj = PineappleMapLocationRouteUtils.getSmoothMapRoute(points);
            mHandler.sendMessage(message);

        }
    }

}
