package com.fenvozo.stovesdkcore.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.GetPushResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A loader whose server answers with something that is not a result reports the failure alone.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadTaskTest {

    @Test
    public void failedServerCallDeliversOnlyOnLoadFail() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "Service Unavailable".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final List<String> events = new ArrayList<>();
        try {
            StoveURL.STOVE_SERVER_URL_MEMBER_GET_PUSHSTATE =
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/member/v2/status/service/push/member_no/%s";
            LoadManager.startLoad(new GetPushLoader(RuntimeEnvironment.getApplication(), new LoadTask.OnLoadListener<GetPushResult>() {
                @Override
                public void onLoadSuccess(GetPushResult result) {
                    events.add("success");
                }

                @Override
                public void onLoadFail(int code, String msg) {
                    events.add("fail " + code);
                }
            }));
            long deadline = System.currentTimeMillis() + 10000;
            while (events.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop(0);
        }
        assertEquals("[fail 39001]", events.toString());
    }
}
