package com.fentera.comi.task.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentera.comi.activity.HomeTesting;
import com.fentera.comi.data.ComiDB;
import com.fentera.comi.data.model.RecArea;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The showcase's cache-then-server rule: the first start has no cache, the second shows the cache and then an unchanged reply. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecTaskTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private static List<Object[]> request(int areaFor) throws InterruptedException {
        List<Object[]> calls = new ArrayList<>();
        HomeRecTask.requestHomeRec(areaFor, false, (type, code, items) -> calls.add(new Object[]{type, code, items}));
        // the task ends by storing the areas, after its second callback
        assertTrue(HomeTesting.waitFor(() -> calls.size() >= 2 && ComiDB.loadHomePageArea(areaFor) != null));
        assertEquals(2, calls.size());
        return calls;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void firstStartFetchesThenSecondShowsCacheAndKeepsIt() throws Exception {
        List<Object[]> first = request(1);
        assertEquals(HomeRecTask.SHOWCASE_DATA_FROM_DB, first.get(0)[0]);
        assertEquals(498, first.get(0)[1]);
        assertNull(first.get(0)[2]);
        assertEquals(HomeRecTask.SHOWCASE_DATA_FROM_NET, first.get(1)[0]);
        assertEquals(HomeRecTask.SHOWCASE_EVENT_CODE_UPDATED, first.get(1)[1]);
        List<RecArea> rows = (List<RecArea>) first.get(1)[2];
        // The banner area comes first (ordered by area_order), and a spacer row ends the list.
        assertEquals(0, rows.get(0).getAreaType());
        assertEquals(6, rows.get(rows.size() - 1).getAreaType());

        List<Object[]> second = request(1);
        assertEquals(499, second.get(0)[1]);
        assertNotNull(second.get(0)[2]);
        assertEquals(rows.size(), ((List<RecArea>) second.get(0)[2]).size());
        // Same update_time on every area: the cached areas stand and the reply counts as old.
        assertEquals(HomeRecTask.SHOWCASE_EVENT_CODE_OLD, second.get(1)[1]);
    }

    @Test
    public void changedAreaThatGainsATitleIsMergedIntoTheCache() throws Exception {
        request(1);
        StubServer server = StubServer.start();
        StubServer.Handler home = server.handler("/homepage");
        // Every area has changed, and those cached without a title (area_info) now carry one.
        server.register("/homepage", r -> {
            JsonObject out = JsonParser.parseString(new String(home.handle(r).body, "UTF-8")).getAsJsonObject();
            for (JsonElement e : out.getAsJsonArray("area_list")) {
                JsonObject area = e.getAsJsonObject();
                area.addProperty("update_time", area.get("update_time").getAsLong() + 1);
                if (!area.has("area_info")) {
                    JsonObject info = new JsonObject();
                    info.addProperty("area_title", "New Title");
                    area.add("area_info", info);
                }
            }
            return StubServer.Response.json(out);
        });
        try {
            assertEquals(HomeRecTask.SHOWCASE_EVENT_CODE_UPDATED, request(1).get(1)[1]);
        } finally {
            server.register("/homepage", home);
        }
    }
}
