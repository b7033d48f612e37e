/*
 * Robolectric tests that drive the module's screens and routers against a StubServer REST backend:
 * the network check in BaseFragment, pick-up code checks, login routing, pay links and the pay
 * screen, the points dialog, the home voucher popup and CustomDialog. Every test gets a new
 * StubServer, a DalvoMex client pointed at its URL, ShareConfig set up and a plain
 * FragmentActivity as host, and the server is stopped afterwards. Tests that need a session call
 * signIn first. Asynchronous results are awaited with Waiter, polling toasts, started activities
 * or dialogs, except where a test must show that nothing appears.
 */
package com.ixdelin.mobile.module.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalvomex.DalvoMex;
import com.dalvomex.Waiter;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.fragment.WithdrawalCodeFragment;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.util.AccountManager;
import com.ixdelin.mobile.module.common.util.IntegralDialogs;
import com.ixdelin.mobile.module.common.util.LoginRouter;
import com.ixdelin.mobile.module.common.util.PayRouter;
import com.ixdelin.mobile.module.common.util.ShareConfig;
import com.ixdelin.mobile.module.common.util.VoucherPopup;
import com.ixdelin.mobile.module.common.widget.dialog.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {
    /**
     * Started anew in setUp and stopped in tearDown; its REST URL is where DalvoMex sends this
     * test's requests.
     */
    private StubServer server;
    private Application app;
    /**
     * Host for fragments, routers and dialogs; Robolectric's setup() takes it through create,
     * start and resume, so fragment transactions can commit on it.
     */
    private FragmentActivity host;

    /** Hears the app's EventBus events. */
    public static class Events {
        /**
         * Filled by on() as events are posted; pickUpCodeScreen expects exactly one entry after a
         * successful check-off.
         */
        public final List<Object> received = new ArrayList<Object>();

        @Subscribe
        public void on(AMEvent.CommunityOrderVerified event) {
            received.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Every test binds the same fixed port, so tearDown has to stop the server or the next
        // setUp would find the port still taken.
        server = StubServer.start(StubServer.DEFAULT_REST_PORT);
        app = RuntimeEnvironment.getApplication();
        DalvoMex.initialize(app, "app", "key", server.restUrl());
        ShareConfig.init(app);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Saves a logged-in account through AccountManager as a login reply would. Only u1 gets a real
     * session token and a member at level 2 with 300 points; any other id gets the token none and
     * a member with no level or points.
     */
    private void signIn(String userId) throws Exception {
        JSONObject seedUser = userId.equals("u1")
                ? new JSONObject("{\"userId\":\"u1\",\"sessionToken\":\"token-u1\",\"member\":{\"id\":\"m1\",\"level\":{\"id\":2},\"integral\":300}}")
                : new JSONObject("{\"userId\":\"" + userId + "\",\"sessionToken\":\"none\",\"member\":{\"id\":\"mx\"}}");
        AccountManager.getInstance().saveLoginInfo(app, seedUser);
    }

    /**
     * ShadowToast reports only the newest toast, so this polls until that one has exactly this
     * text; an earlier toast is hidden by any later one.
     */
    private static void waitForToast(final String text) throws Exception {
        Waiter.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A screen of a module, checking the network as they do. */
    public static class CheckingFragment extends BaseFragment {
        /**
         * Exposes BaseFragment's checkNetwork to the tests: true while a network is active, false
         * otherwise.
         */
        public boolean check() {
            return checkNetwork();
        }
    }

    @Test
    public void baseFragmentWarnsOnceWithoutNetwork() {
        CheckingFragment fragment = new CheckingFragment();
        // commitNow attaches the headless fragment at once, so it has a context before check()
        // runs.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "base").commitNow();
        assertTrue(fragment.check());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // A null active network is how the shadow ConnectivityManager reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(fragment.check());
        assertEquals(app.getString(R.string.mcommon_error_net), ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes the next check provable: it must fail without a new
        // toast, so the warning shows only once while offline.
        ShadowToast.reset();
        assertFalse(fragment.check());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickUpCodeScreen() throws Exception {
        signIn("u1");
        Events events = new Events();
        // Registered before the screen opens so the check-off event is caught; the finally block
        // unregisters it so the shared default EventBus keeps no subscriber from this test.
        EventBus.getDefault().register(events);
        try {
            host.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new WithdrawalCodeFragment()).commitNow();
            EditText input = (EditText) host.findViewById(R.id.ed_withdrawal_code);
            Button confirm = (Button) host.findViewById(R.id.btn_confirm);

            // An empty field is rejected on the spot, so the toast is already there with no wait.
            confirm.performClick();
            assertEquals(app.getString(R.string.community_no_pick_up_code), ShadowToast.getTextOfLatestToast());
            input.setText("WRONG");
            confirm.performClick();
            // The rejection of a wrong code comes back asynchronously, so the test waits for its
            // toast.
            waitForToast("提货码无效");
            // Surrounding spaces must not matter: the padded code still passes the check.
            input.setText(" PK1001 ");
            confirm.performClick();
            waitForToast(app.getString(R.string.community_toast_check_off_success));
            // Success posts one CommunityOrderVerified event and finishes the host.
            assertEquals(1, events.received.size());
            assertTrue(host.isFinishing());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void loginRoutingWithoutAccountModuleAndOneKeyFallback() throws Exception {
        // With activity checks on, the shadow application treats an intent that no activity
        // matches as unresolvable, the case in which gotoLogin reports the account module as
        // absent.
        shadowOf(app).checkActivities(true);
        LoginRouter.gotoLogin(host);
        assertEquals(app.getString(R.string.login_toast_no_accout_module), ShadowToast.getTextOfLatestToast());

        shadowOf(app).checkActivities(false);
        // A ready SIM and both permissions set the scene for loginOrFallback; the test expects it
        // to end on the account login link with login action 10.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginRouter.loginOrFallback(host);
        // The login screen is started asynchronously, so the test waits before taking its intent.
        Waiter.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals("zxd://module.account.login", login.getDataString());
        assertEquals(10, login.getIntExtra("intent_key_login_action", 0));
    }

    @Test
    public void payLinksCreateTheCashierOrder() throws Exception {
        // No SIM and nobody signed in: the B2C pay link must send the user to login instead.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        PayRouter.openB2cPay(host, "http://h5/maxh5/pay/1990?billNum=B1");
        assertEquals("zxd://module.account.login", shadowOf(host).getNextStartedActivity().getDataString());

        signIn("u1");
        // A mall id the server does not know opens no pay screen; a toast names the missing mall.
        PayRouter.openBbcPay(host, "http://h5/maxh5/pay/500/nomall?billNum=B2");
        waitForToast("no mall nomall");
        // Path and query feed the PayActivity extras: 2500 from the path becomes order_price,
        // mall1 becomes mall_id, billNum B3 goes under the key bilNum and paramURL becomes
        // callback_url, while the subject is the store name the server returns.
        PayRouter.openBbcPay(host, "http://h5/maxh5/pay/2500/mall1?billNum=B3&paramURL=http://h5/done");
        Waiter.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent pay = shadowOf(host).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("城东店", pay.getStringExtra("order_subject"));
        assertEquals(2500, pay.getLongExtra("order_price", 0));
        assertEquals("mall1", pay.getStringExtra("mall_id"));
        assertEquals("B3", pay.getStringExtra("bilNum"));
        assertEquals(17, pay.getIntExtra("payType", 0));
        assertEquals("http://h5/done", pay.getStringExtra("callback_url"));
    }

    @Test
    public void payScreenPaysOnlyWhenTheChannelSaysSo() throws Exception {
        // order_price is in cents: 1990 is shown as 19.90.
        Intent intent = new Intent(app, PayActivity.class).putExtra("orderId", "1001")
                .putExtra("order_subject", "自营商城").putExtra("order_price", 1990L).putExtra("callback_url", "http://h5/done");
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        assertEquals("19.90", ((TextView) activity.findViewById(R.id.pay_price)).getText().toString());
        // With no result set for PayTask the payment counts as unpaid and the screen stays open.
        activity.findViewById(R.id.pay_confirm).performClick();
        waitForToast(app.getString(R.string.pay_unpaid));
        assertFalse(activity.isFinishing());

        // Only after PayTask is given this status does the screen finish with RESULT_OK and pass
        // the callback URL back in its result intent.
        PayTask.setNextResultForTest("9000");
        activity.findViewById(R.id.pay_confirm).performClick();
        Waiter.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://h5/done", shadowOf(activity).getResultIntent().getStringExtra("callback_url"));
    }

    @Test
    public void pointsDialogWithoutPointBuyingOnlySaysSo() {
        // A null third argument leaves out point buying, so the dialog only says that points are
        // short.
        IntegralDialogs.showIntegralDialog(host, R.string.cms_pay_integral_low, null);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.point_not_enough_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the dismissal posted by the button click take effect before
        // isShowing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The positive button must not start any activity here.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void homeVoucherPopupAtMostEvery12Hours() throws Exception {
        signIn("u1");
        // The popup loads its content in the background, so the dialog is awaited; u1 is expected
        // to get one voucher item.
        new VoucherPopup(host).showIfNeeded();
        Waiter.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新人礼包", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());

        // Clearing the dialog record means any dialog seen after this comes from the second call.
        ShadowDialog.reset();
        new VoucherPopup(host).showIfNeeded();
        // A second request right after the first must show nothing within the 12-hour window; the
        // sleep and idle give a late reply time to land before the check.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeVoucherPopupNotOnAScreenLeftMeanwhile() throws Exception {
        signIn("u1");
        new VoucherPopup(host).showIfNeeded();
        // The host finishes before the popup's content arrives; the dialog must then not open on a
        // screen that is gone.
        host.finish();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Waits up to about 20 seconds, in 1 ms steps, until the background reply posts work to
        // the main looper; the idle below then runs it.
        for (int i = 0; i < 20000 && shadowOf(android.os.Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(1);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void customDialogFillsItsLayout() {
        final List<String> clicks = new ArrayList<String>();
        // setOnClickListener binds a listener to a view id inside the dialog's layout, here the
        // message text.
        CustomDialog dialog = new CustomDialog.Builder(host).setMessage(R.string.point_not_enough_dialog_message)
                .setOnClickListener(R.id.dialog_message, v -> clicks.add("message")).useScaleAnimation().create();
        dialog.show();
        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        assertEquals(app.getString(R.string.point_not_enough_dialog_message), message.getText().toString());
        message.performClick();
        assertEquals(1, clicks.size());

        // With a given layout, setText fills the TextView with that id, here the pay screen's
        // subject.
        CustomDialog texts = new CustomDialog.Builder(host).setContentView(R.layout.mcommon_activity_pay)
                .setText(R.id.pay_subject, "subject").create();
        texts.show();
        assertEquals("subject", ((TextView) texts.findViewById(R.id.pay_subject)).getText().toString());
    }
}
