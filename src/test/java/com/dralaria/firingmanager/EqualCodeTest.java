/*
 * Drives the stocktaking screen end to end. Each test starts a StocktakingServer on a free port
 * and seeds it by calling the server directly. It then opens the screen through the toEqualCode JS
 * API with that server's URL, and simulates the scanner with broadcasts carrying a code's bytes
 * and length. Replies come on other threads, so checks that depend on the server wait with
 * waitFor, while checks made right after a scan show refusals the screen decides without the
 * server. The tests read the screen's infos rows, the count text, toasts, dialogs, row colours,
 * the per-document log file and the result code the screen ends with.
 */
package com.dralaria.firingmanager;

import static android.os.Looper.getMainLooper;
import static com.dralaria.firingmanager.TestSupport.startApp;
import static com.dralaria.firingmanager.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaria.firingmanager.activity.EqualCodeActivity;
import com.dralaria.firingmanager.activity.MainActivity;

import io.dcloud.EntryProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import stocktaking.StocktakingServer;

/** The stocktaking screen as the page opens it, against the stocktaking server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EqualCodeTest {
    private static final String BRICK = "6901234567892";
    private static final String BRICK2 = "6901234567908";
    private static final String WOOL = "6901234567915";
    private static final String SAGGAR = "6901234567922"; // warehouse CK02

    private final Application app = RuntimeEnvironment.getApplication();
    private StocktakingServer server;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reports for baseUrl.
        server = new StocktakingServer(0);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void scansAreCheckedCountedLoggedAndDeleted() throws Exception {
        // Seeded before opening, so the screen starts with this one row; total 3 caps it at three
        // codes.
        serverCall("/exec", "PD001", BRICK);
        EqualCodeActivity screen = open("PDRK", "PD001", 3, 1);
        ListView shops = (ListView) screen.findViewById(R.id.shop_list);
        // The shopinfo argument is split at its comma into these two shop rows.
        assertEquals(2, shops.getAdapter().getCount());
        assertEquals("门店A 华东路店", ((TextView) shops.getAdapter().getView(0, null, shops)).getText().toString());

        Button scanner = (Button) screen.findViewById(R.id.bar_Code);
        // The scanner button's text flips with each click.
        scanner.performClick();
        assertEquals("关闭扫描头", scanner.getText().toString());
        scanner.performClick();
        assertEquals("开启扫描头", scanner.getText().toString());

        scan(BRICK2);
        waitFor("second row", () -> count(screen).equals("2"));
        assertEquals("商品条码:" + BRICK2, screen.infos.get(1).get("sptm"));
        assertEquals("唯一码描述:耐火砖 230x114x65 批次A02", screen.infos.get(1).get("wymms"));
        // Each accepted scan appends the code and 1, ended by CRLF, to the document's log file.
        waitFor("log line", () -> log("PD001").equals(BRICK2 + " 1\r\n"));

        scan(BRICK2);
        // A duplicate is refused at once, with no server reply to wait for.
        assertEquals("该条码已存在,不能重复扫描", ShadowToast.getTextOfLatestToast());
        scan("123");
        // An unknown code is refused only after the server answers.
        waitFor("refusal", () -> "条码123不在商品资料中".equals(ShadowToast.getTextOfLatestToast()));
        scan(WOOL);
        waitFor("third row", () -> count(screen).equals("3"));
        scan(SAGGAR);
        // With three rows and total 3, the fourth code is refused without adding a row.
        assertEquals("条码数量已满", ShadowToast.getTextOfLatestToast());
        assertEquals(3, screen.infos.size());

        ListView codes = (ListView) screen.findViewById(R.id.code_list);
        // Deleting the middle row removes the code on the server too, and the log gets a line with
        // -1.
        codes.getAdapter().getView(1, null, codes).findViewById(R.id.delete).performClick();
        waitFor("deleted row", () -> count(screen).equals("2") && screen.infos.size() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("商品条码:" + WOOL, screen.infos.get(1).get("sptm"));
        waitFor("delete logged", () -> log("PD001").endsWith(BRICK2 + " -1\r\n"));
        assertFalse(serverCall("/getExecCode", "PD001", null).contains(BRICK2));

        View last = codes.getAdapter().getView(1, null, codes).findViewById(R.id.delete);
        int toasts = ShadowToast.shownToastCount();
        // Two clicks on the same row before either reply: both replies are toasted, but only that
        // one row goes, leaving BRICK.
        last.performClick();
        last.performClick();
        waitFor("both delete replies", () -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(1, screen.infos.size());
        assertEquals("商品条码:" + BRICK, screen.infos.get(0).get("sptm"));
    }

    @Test
    public void scansMadeBeforeTheFirstReplyKeepTheirOwnCodes() throws Exception {
        // Total 0 here still accepts both scans. Both codes are scanned before any reply, and the
        // set comparison lets the rows arrive in either order, but each must keep its own code.
        EqualCodeActivity screen = open("DHRK", "PD005", 0, 0);
        scan(BRICK, WOOL);
        waitFor("two rows", () -> count(screen).equals("2"));
        assertEquals(new HashSet<>(Arrays.asList("商品条码:" + BRICK, "商品条码:" + WOOL)),
                new HashSet<>(Arrays.asList(screen.infos.get(0).get("sptm"), screen.infos.get(1).get("sptm"))));
    }

    @Test
    public void serverCodesAreColouredAndSubmitMarksTheRows() throws Exception {
        serverCall("/exec", "PD002", BRICK);
        serverCall("/exec", "PD002", SAGGAR);
        // BRICK and SAGGAR are submitted before WOOL is scanned, so on opening BRICK's row is
        // green, SAGGAR's red and WOOL's uncoloured.
        serverCall("/submit", "PD002", null);
        serverCall("/exec", "PD002", WOOL);
        EqualCodeActivity screen = open("DHRK", "PD002", 0, 3);
        assertEquals(View.GONE, screen.findViewById(R.id.shop_list).getVisibility());
        assertEquals(app.getColor(R.color.green), rowColour(screen, 0));
        assertEquals(app.getColor(R.color.red), rowColour(screen, 1));
        assertNull(row(screen, 2).getBackground());

        screen.findViewById(R.id.submit).performClick();
        waitFor("summary", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        // After submitting all three, two succeed and WOOL's row turns green while SAGGAR's stays
        // red; the message must match exactly, trailing CRLF and space included.
        assertEquals("共提交3条,提交成功2条,提交失败1条\r\n ", shadowOf(summary).getMessage().toString());
        assertEquals(app.getColor(R.color.green), rowColour(screen, 2));
        assertEquals(app.getColor(R.color.red), rowColour(screen, 1));
        confirmEndsWithResult3(summary, screen);
    }

    @Test
    public void aDroppedNetworkIsToldAndLeavingAsksFirst() throws Exception {
        serverCall("/exec", "PD003", BRICK);
        EqualCodeActivity screen = open("DHRK", "PD003", 0, 1);
        // Removing the active network and broadcasting the change makes the screen show its
        // offline dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals("断网喽！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Back asks before leaving, and confirming ends the screen with result code 3.
        screen.onBackPressed();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出吗？", shadowOf(leave).getMessage().toString());
        confirmEndsWithResult3(leave, screen);
    }

    @Test
    public void anUnreachableServerIsTold() throws Exception {
        // The port is bound and then released, so nothing listens there and every request fails to
        // connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        EqualCodeActivity screen = open("DHRK", "PD004", 0, 0);
        waitFor("load failure", () -> "网络异常,数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
        scan(BRICK);
        waitFor("scan failure", () -> "扫码失败,网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // A scan whose request fails adds no row.
        assertEquals(0, screen.infos.size());
    }

    /** Opens the screen as the page does, and waits for the rows the server already has. */
    private EqualCodeActivity open(String type, String djh, int total, int rows) throws Exception {
        MainActivity main = startApp();
        // total is passed as a string, and shopinfo as comma-separated shops.
        JSONObject args = new JSONObject().put("background", "#3a8ee6").put("type", type).put("title", "扫码盘点")
                .put("djh", djh).put("wddm", "WD01").put("ckbm", "CK01_一号仓库").put("baseUrl", baseUrl)
                .put("yhmc", "华东窑业").put("total", String.valueOf(total)).put("shopinfo", "门店A 华东路店,门店B 江北店");
        // toEqualCode returns nothing; it only makes MainActivity start the screen for a result.
        assertNull(EntryProxy.exec("toEqualCode", "[" + args + "]"));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        EqualCodeActivity screen = Robolectric.buildActivity(EqualCodeActivity.class, intent).setup().get();
        assertEquals("单据号：" + djh, ((TextView) screen.findViewById(R.id.order_num)).getText().toString());
        // Waits until both the rows and the count text match the codes the server already had.
        waitFor("codes on the server", () -> screen.infos.size() == rows && count(screen).equals(String.valueOf(rows)));
        return screen;
    }

    private static void confirmEndsWithResult3(AlertDialog dialog, EqualCodeActivity screen) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /**
     * Calls the server directly, bypassing the app; the warehouse is always CK01, and code may be
     * null for calls that take none.
     */
    private String serverCall(String path, String djh, String code) {
        Map<String, String> query = new HashMap<>();
        query.put("djh", djh);
        query.put("code", code);
        query.put("ckbm", "CK01");
        return server.answer(path, query);
    }

    /** Scans the codes one after another, before any reply can come. */
    private void scan(String... codes) {
        for (String code : codes) {
            // All broadcasts are sent before the looper runs, so the screen gets every scan before
            // any reply.
            app.sendBroadcast(new Intent("urovo.rcv.message").putExtra("barocode", code.getBytes()).putExtra("length", code.length()));
        }
        shadowOf(getMainLooper()).idle();
    }

    private static String count(EqualCodeActivity screen) {
        return screen.countRemindText.getText().toString();
    }

    private static View row(EqualCodeActivity screen, int position) {
        ListView codes = (ListView) screen.findViewById(R.id.code_list);
        return codes.getAdapter().getView(position, null, codes);
    }

    private static int rowColour(EqualCodeActivity screen, int position) {
        // Rows without a background return null here, so uncoloured rows are checked through row
        // instead.
        return ((ColorDrawable) row(screen, position).getBackground()).getColor();
    }

    private static String log(String djh) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "firingManager/barcodes/" + djh + ".txt");
            // A missing log reads as empty, so waitFor keeps polling instead of failing.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
