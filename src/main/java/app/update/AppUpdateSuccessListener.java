/*
 * Starts a Play in-app update on the current Unity activity once an update check succeeds, but
 * only if an update is available and this listener's type is allowed. The hub supplies the update
 * manager, the preferences and an optional listener, and is registered for install state updates
 * just before the flow starts. Flexible prompts are throttled by a stored timestamp. Launch state
 * is written to preferences before the flow starts and cleared again if launching throws.
 */
package app.update;

import android.content.IntentSender;
import android.content.SharedPreferences;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.pelvedex.inappupdate.AppUpdateHub;
import com.unity3d.player.UnityPlayer;

public class AppUpdateSuccessListener implements OnSuccessListener<AppUpdateInfo> {
    public final AppUpdateHub hub;
    /**
     * An AppUpdateType value; it picks the flow that is launched and whether the daily throttle
     * applies.
     */
    public final int updateType;


    public AppUpdateSuccessListener(AppUpdateHub appUpdateHub, int updateType) {
        this.hub = appUpdateHub;
        this.updateType = updateType;
    }

    @Override
    public void onSuccess(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(updateType)) {

                // 24L * 3600 * 1000 is 86,400,000 ms. A missing timestamp reads as 0, so the first
                // flexible prompt always passes, and any non-flexible type short-circuits past the
                // check.
                try {
                    //TH1: Force update: luôn luôn show
                    //TH2: Flexible update: cho phép hiển thị mỗi ngày 1 lần
                    if (updateType != AppUpdateType.FLEXIBLE || (System.currentTimeMillis() - hub.getPreferences().getLong("last_ask_flexible", 0)) > 24L * 3600 * 1000) {
                        hub.appUpdateManager.registerListener(hub);
                        SharedPreferences.Editor editor = hub.getPreferences().edit();
                        if (updateType == AppUpdateType.FLEXIBLE) {
                            // The catch path does not roll this timestamp back, so a flexible
                            // launch that throws still waits out the full day.
                            editor.putLong("last_ask_flexible", System.currentTimeMillis());
                        }
                        editor.putBoolean("is_started_update", true)
                                .putInt("current_update_type", updateType).apply();
                        // Request code 1232 identifies this flow's result in the activity's
                        // onActivityResult.
                        hub.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, UnityPlayer.currentActivity, 1232);
                        if (updateType == AppUpdateType.IMMEDIATE)
                            UnityPlayer.currentActivity.finish();

                    }
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    // No flow began: undo the registration and the started flag, and tell the caller.
                    hub.appUpdateManager.unregisterListener(hub);
                    hub.getPreferences().edit().putBoolean("is_started_update", false).apply();
                    if (hub.getListener() != null) {
                        hub.getListener().onFetchAppUpdateFailed();
                    }
                }

            } else {
                // The disallowed-type case notifies the listener, as a flow that fails to start
                // does; an update that is unavailable returns silently.
                if (hub.getListener() != null) {
                    hub.getListener().onFetchAppUpdateFailed();
                }
            }
        }
    }
}
