package com.lorrazo.common.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.VideoView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Robolectric's VideoView decodes nothing: the player's answers (prepared, error, completion) are
 * given through the listeners the activity set on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    /**
     * VIDEO_URL is set before gotoURL, since the ${GPARAM[VIDEO_URL]} placeholder is replaced when
     * the URL is opened; the extra is checked to hold the replaced value.
     */
    private static PlayVideoActivity open(String videoUrl) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserApp.curApp().setGParamValue("VIDEO_URL", videoUrl);
        assertTrue(AppUrlManager.gotoURL(host, null, "app://playvideo/?vedioUrl=${GPARAM[VIDEO_URL]}"));
        Intent it = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(videoUrl, it.getStringExtra("vedioUrl"));
        return Robolectric.buildActivity(PlayVideoActivity.class, it).setup().get();
    }

    @Test
    public void playsTheUrlWithControlsAndClosesWhenDone() {
        String url = UserApp.getBaServerUrl() + "files/demo.mp4";
        PlayVideoActivity act = open(url);
        VideoView vv = (VideoView) act.findViewById(R.id.videoView);
        ShadowVideoView svv = shadowOf(vv);
        assertEquals(url, svv.getVideoURIString());
        // START means the activity has already asked the view to play during setup.
        assertEquals(ShadowVideoView.START, svv.getCurrentVideoState());
        // The latest dialog is the loading dialog the activity opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A null player is passed, and the activity's listener still closes the dialog.
        svv.getOnPreparedListener().onPrepared(null);
        assertFalse(progress.isShowing());
        svv.getOnCompletionListener().onCompletion(null);
        assertTrue(act.isFinishing());
    }

    @Test
    public void aMissingFileEndsInTheErrorToast() {
        PlayVideoActivity act = open(UserApp.getBaServerUrl() + "files/missing.mp4");
        ShadowVideoView svv = shadowOf((VideoView) act.findViewById(R.id.videoView));
        Dialog progress = ShadowDialog.getLatestDialog();
        // These error codes lead to the generic "unknown error" text checked below; the dialog is
        // closed as well.
        svv.getOnErrorListener().onError(null, 1, -1004);
        assertFalse(progress.isShowing());
        assertEquals("Failed to play video: unknown error", ShadowToast.getTextOfLatestToast());
    }
}
