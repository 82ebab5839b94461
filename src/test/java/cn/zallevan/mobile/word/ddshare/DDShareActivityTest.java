/*
 * Checks that the DingTalk callback activity finishes as soon as it receives one response.
 */
package cn.zallevan.mobile.word.ddshare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zallevan.mobile.word.AppTestBase;

/**
 * DingTalk's callback: the activity lives for one response.
 */
@RunWith(RobolectricTestRunner.class)
public class DDShareActivityTest extends AppTestBase {

    @Test
    public void responseEndsTheCallbackScreen() {
        // setup() runs the activity through create, start and resume, so it is fully live before
        // the response.
        DDShareActivity activity = Robolectric.buildActivity(DDShareActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // An empty SendAuth.Resp is enough: any response ends the screen.
        activity.onResp(new SendAuth.Resp());
        assertTrue(activity.isFinishing());
    }
}
