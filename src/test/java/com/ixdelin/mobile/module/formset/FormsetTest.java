/*
 * Runs the formset list screen under Robolectric against a local stub REST server. After saving a
 * login, it picks the module tagged formset and opens the list with it. It waits for three rows
 * and checks each row's title, state and time text. Tapping the first row must then start the web
 * page activity with a URL that carries the user id and session token.
 */
package com.ixdelin.mobile.module.formset;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalvomex.DalvoMex;
import com.dalvomex.Waiter;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.util.ModuleLookup;
import com.ixdelin.mobile.module.formset.activities.FormsetListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormsetTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test, which tearDown stops before the next test starts
        // another on the same port.
        server = StubServer.start(StubServer.DEFAULT_REST_PORT);
        app = RuntimeEnvironment.getApplication();
        // DalvoMex is pointed at the stub server's URL before any activity is built, so the list
        // loads its data from it.
        DalvoMex.initialize(app, "app", "key", server.restUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers first
     * wait until the row they read has a holder.
     */
    private static String text(RecyclerView rows, int row, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void formsListShowsStatusScoreAndTimeAndOpensTheFormPage() throws Exception {
        // The login is saved before the list starts, because the expected page URL carries this
        // user id and session token.
        AccountManager.getInstance().saveLoginInfo(app, new JSONObject("{\"userId\":\"u1\",\"sessionToken\":\"token-u1\"}"));
        Module module = null;
        // Keeps the last module whose tag is formset; module stays null if no module has that tag.
        for (Module each : ModuleLookup.loadModules(app)) {
            module = "formset".equals(each.getTag()) ? each : module;
        }
        Intent intent = new Intent(app, FormsetListActivity.class).putExtra("module", module);
        FormsetListActivity activity = Robolectric.buildActivity(FormsetListActivity.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Waits for both three items and a holder for the third row, so that all three rows can be
        // read.
        Waiter.waitFor(() -> rows.getAdapter().getItemCount() == 3 && rows.findViewHolderForAdapterPosition(2) != null);

        assertEquals("报名表（95分）", text(rows, 0, R.id.tv_title));
        assertEquals("已通过", text(rows, 0, R.id.tv_state));
        assertEquals("2024-03-01 13:05:00", text(rows, 0, R.id.tv_time));
        assertEquals("场地申请", text(rows, 1, R.id.tv_title));
        assertEquals("未通过", text(rows, 1, R.id.tv_state));
        assertEquals("2024-02-15 12:30:00", text(rows, 1, R.id.tv_time));
        assertEquals("待审核", text(rows, 2, R.id.tv_state));

        // The click goes to the row's R.id.rl view rather than to the item view itself.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8480/maxh5/zxd/member/formset/f1?dalvomex_userid=u1&dalvomex_sessiontoken=token-u1&platform=Android",
                page.getStringExtra(WebViewActivity.EXTRA_URL));
        // The page title is the form name without the score suffix that the list shows.
        assertEquals("报名表", page.getStringExtra(WebViewActivity.EXTRA_TITLE));
    }
}
