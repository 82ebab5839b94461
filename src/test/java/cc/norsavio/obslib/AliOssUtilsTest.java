package cc.norsavio.obslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;

import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zallevan.mobile.word.ApiServerTestBase;
import stubs.api.ApiServer;

/**
 * The storage calls as the report and the slide editor make them, through the OSS SDK, against the
 * local storage stand-in that norsavio.server points at.
 */
@RunWith(RobolectricTestRunner.class)
public class AliOssUtilsTest extends ApiServerTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Override
    protected ApiServer newServer() throws Exception {
        return ApiServer.start(0, temp.newFolder("oss"));
    }

    /** What a callback got: the code (0 on success), the request and the result. */
    static class Outcome extends OSSResultHandleCallback {
        final CountDownLatch done = new CountDownLatch(1);
        int code;
        OSSRequest request;
        OSSResult result;
        String content;

        @Override
        public void onSuccess(OSSRequest request, OSSResult result) {
            super.onSuccess(request, result);
            this.request = request;
            this.result = result;
            try {
                if (result instanceof GetObjectResult) {
                    content = new String(((GetObjectResult) result).getObjectContent().readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                content = e.toString();
            }
            done.countDown();
        }

        @Override
        public void onUploadFailure(int code, OSSRequest request, Exception e) {
            super.onUploadFailure(code, request, e);
            this.code = code;
            done.countDown();
        }
    }

    static Outcome await(Consumer<OSSResultHandleCallback> call) throws InterruptedException {
        Outcome outcome = new Outcome();
        call.accept(outcome);
        assertTrue("no answer", outcome.done.await(20, TimeUnit.SECONDS));
        return outcome;
    }

    @Test
    public void reportUploadIsReadBackFromItsUrl() throws Exception {
        AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(ctx, "report");
        assertNotNull(token);
        assertTrue(token.getBaseUrl(), token.getBaseUrl().startsWith(server.baseUrl()));
        File picture = temp.newFile("shot.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});

        Outcome put = await(cb -> AliOssUtils.upload(ctx, "report", token, "cn.zallevan.mobile.word/2026-01-01/shot.png", picture.getPath(), cb));
        assertEquals(0, put.code);
        String url = token.getBaseUrl() + ((PutObjectRequest) put.request).getObjectKey();
        try (java.io.InputStream in = new URL(url).openStream()) {
            assertEquals(new String(Files.readAllBytes(picture.toPath()), StandardCharsets.ISO_8859_1),
                    new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
    }

    @Test
    public void editorDiffIsAppendedReadByRangeAndHeaded() throws Exception {
        AliOssStsTokenBean token = TokenUtils.getAliOssStsToken(ctx, "data");
        assertNotNull(token);
        String key = "data.diff/user-token/doc-key.DIFF";

        // no diff yet: head answers "absent", so the editor appends at 0
        assertEquals(OSSResultHandleCallback.CODE_ABSENT, await(cb -> AliOssUtils.getFileInfo(ctx, "data", token, key, cb)).code);
        Outcome first = await(cb -> AliOssUtils.appendUpload(ctx, "data", token, key, "r1".getBytes(StandardCharsets.UTF_8), 0, cb));
        assertEquals(2, ((AppendObjectResult) first.result).getNextPosition());
        Outcome second = await(cb -> AliOssUtils.appendUpload(ctx, "data", token, key, ",r22".getBytes(StandardCharsets.UTF_8), 2, cb));
        assertEquals(6, ((AppendObjectResult) second.result).getNextPosition());
        // an append at a stale position is refused
        assertEquals(OSSResultHandleCallback.CODE_REFUSED,
                await(cb -> AliOssUtils.appendUpload(ctx, "data", token, key, ",r3".getBytes(StandardCharsets.UTF_8), 2, cb)).code);

        HeadObjectResult head = (HeadObjectResult) await(cb -> AliOssUtils.getFileInfo(ctx, "data", token, key, cb)).result;
        assertEquals("6", head.getMetadata().getRawMetadata().get("x-oss-next-append-position").toString());
        assertEquals(6, head.getMetadata().getContentLength());

        assertEquals("r1,r22", await(cb -> AliOssUtils.downRange(ctx, "data", token, key, 0, -1L, cb)).content);
        assertEquals("1,r22", await(cb -> AliOssUtils.downRange(ctx, "data", token, key, 2 - 1, -1L, cb)).content);
        assertEquals("r22", await(cb -> AliOssUtils.downRange(ctx, "data", token, key, 3, 6 - 1, cb)).content);
        assertTrue(HuaweiObsUtils.getToken(ctx, "data", false, true).getHistory().getBaseUrl().startsWith(server.baseUrl()));
    }
}
