/*
 * Drives the send-money screen end to end under Robolectric against a real HTTP server in a child
 * JVM. Each test starts that server on a free port, points AppUtils.BASE_URL at it, and reaches
 * MsendActivity through the launcher and the operations screen, as a user would.
 * Screens.finishTasks must follow any action that sends a request, because replies reach the
 * screen only after the AsyncTask ends and the main looper runs. The tests cover the loaded lists
 * and balance, the fee alert, form checks, sending, the saved-reply paths and the receipt dialog.
 */
package dorlania.yemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import dorlania.yemoney.helper.AppUtils;
import dorlania.yemoney.helper.LocalDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

/** The send-money screen, reached from the launcher, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MsendActivityTest {
    /**
     * Each test starts its own server process, and the tests rely on this to begin at the 1000.00
     * balance.
     */
    private Process server;
    private MsendActivity screen;

    @Before
    public void startServerAndScreen() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; the socket is closed at once so the server process
        // can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // java runs the single source file directly, with the port as its only argument; stderr is
        // merged so the first line read may also be a startup error.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TransferServer.java", "" + port)
                .redirectErrorStream(true).start();
        // Blocks until the server prints its first line, and the assertion shows that line as its
        // message if it lacks "listening".
        String started = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(started, started.contains("listening"));
        // Set before the screen opens, because AppUtils.buildRequest reads BASE_URL each time a
        // request is built.
        AppUtils.BASE_URL = "http://127.0.0.1:" + port + "/";
        Activity operations = Screens.open(Screens.launch(), R.id.btnoperations);
        screen = (MsendActivity) Screens.open(operations, R.id.btnsendmoney);
        // Lets the screen's startup requests finish, so every test begins with the lists and
        // balance already loaded.
        Screens.finishTasks();
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    private int rows(String table) {
        // Counts rows through a new LocalDatabase on the screen's context, which opens the same
        // "localdata" database that the screen writes.
        return (int) android.database.DatabaseUtils.queryNumEntries(new LocalDatabase(screen).getReadableDatabase(), table);
    }

    private String alertMessage() {
        // Reads the message of the last dialog shown, so earlier alerts in the same test do not
        // interfere.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Sets every field on each call, so a second fill replaces all the values of the first.
     */
    private void fill(String amount, String sender, String receiver, String mobile) {
        ((EditText) screen.findViewById(R.id.amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.sendername)).setText(sender);
        ((EditText) screen.findViewById(R.id.rcvrname)).setText(receiver);
        ((EditText) screen.findViewById(R.id.rcvrmobile)).setText(mobile);
        ((Spinner) screen.findViewById(R.id.currency)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.transfid)).setSelection(2);
    }

    private void sendAndConfirm() throws Exception {
        // The click shows a confirmation dialog; its positive button sends, and finishTasks waits
        // for the reply.
        screen.findViewById(R.id.btnsubmit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.finishTasks();
    }

    @Test
    public void loadsListsAndBalanceAndStoresThemOnlyOnFirstLoad() throws Exception {
        // Currencies show 4 entries for 3 stored rows and transfers 3 for 2, so each spinner holds
        // one entry more than its table.
        assertEquals(4, ((Spinner) screen.findViewById(R.id.currency)).getAdapter().getCount());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.transfid)).getAdapter().getCount());
        assertEquals("رصيدك: 1000.00", ((TextView) screen.findViewById(R.id.txtbalance)).getText().toString());
        assertEquals(3, rows("currencies"));
        assertEquals(2, rows("transfers"));
        // The balance reply is also kept in preferences under its request tag, as
        // AppUtils.cacheResponse stores replies.
        assertTrue(screen.getSharedPreferences("yemoney", Context.MODE_PRIVATE).getString("getbalance", "").contains("1000.00"));

        // Emptying the table and refreshing shows that the spinner is filled again from the server
        // while the table stays empty.
        new LocalDatabase(screen).getWritableDatabase().execSQL("delete from currencies");
        screen.refreshMyData();
        Screens.finishTasks();
        assertEquals(4, ((Spinner) screen.findViewById(R.id.currency)).getAdapter().getCount());
        assertEquals(0, rows("currencies"));
    }

    @Test
    public void leavingTheAmountShowsTheFeeOrTheServersError() throws Exception {
        EditText amount = (EditText) screen.findViewById(R.id.amount);
        // The amount is typed while focused, then focus moves to the sender field; the fee check
        // runs on leaving the field, and finishTasks delivers the reply as an alert.
        amount.requestFocus();
        amount.setText("250");
        screen.findViewById(R.id.sendername).requestFocus();
        Screens.finishTasks();
        // For 250 the alert must include 5.00; the message is passed as the assertion text so it
        // shows on failure.
        assertTrue(alertMessage(), alertMessage().contains("5.00"));

        amount.requestFocus();
        // A negative amount brings back the server's error text in the alert instead of a fee.
        amount.setText("-3");
        screen.findViewById(R.id.sendername).requestFocus();
        Screens.finishTasks();
        assertTrue(alertMessage(), alertMessage().contains("المبلغ غير صحيح"));
    }

    @Test
    public void sendChecksTheFormThenPostsTheTransfer() throws Exception {
        fill("100", "", "سعيد", "777000111");
        // The form check answers at once, without finishTasks, and puts focus on the empty sender
        // field.
        screen.findViewById(R.id.btnsubmit).performClick();
        assertEquals("يجب كتابة اسم المرسل", alertMessage());
        assertTrue(screen.findViewById(R.id.sendername).hasFocus());

        fill("100", "احمد", "سعيد", "777000111");
        sendAndConfirm();
        // The reply's transfer number, 100001, reaches the operations screen through the static
        // OperationActivity.statusText.
        assertEquals("تم ارسال الحوالة رقم 100001", OperationActivity.statusText.getText().toString());
        // The posted fields can be checked here: the typed 100 is sent as the price 100.00.
        assertEquals("1", MsendActivity.lastSentData.get("opitem_id"));
        assertEquals("100.00", MsendActivity.lastSentData.get("opitem_price"));
        assertEquals("2", MsendActivity.lastSentData.get("transfercms"));
        // After a successful send the amount is cleared and the note dialog is shown.
        assertEquals("", ((EditText) screen.findViewById(R.id.amount)).getText().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtnotepopup).isShown());
        // The balance goes from 1000.00 to 898.00, that is the 100.00 sent plus a further 2.00.
        assertEquals("رصيدك: 898.00", ((TextView) screen.findViewById(R.id.txtbalance)).getText().toString());
    }

    @Test
    public void aSaveReplyWithoutTransactionNumberOpensTheOperationsList() throws Exception {
        // onServerResponse is called directly with an "addeditop" reply whose data holds no
        // transaction number.
        screen.onServerResponse("{\"success\":\"تم الحفظ\",\"error\":\"\",\"data\":{},\"userbalance\":\"رصيدك: 900.00\"}", "addeditop");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OpsActivity.class.getName(), next.getComponent().getClassName());
        // The operations list opens with isserver "1" and the send screen finishes, while the
        // reply's userbalance text still updates the balance line.
        assertEquals("1", next.getStringExtra("isserver"));
        assertTrue(screen.isFinishing());
        assertEquals("رصيدك: 900.00", ((TextView) screen.findViewById(R.id.txtbalance)).getText().toString());
    }

    @Test
    public void aSaveReplyIsHandledWithoutTheOperationsScreenAndAnUnreadableOneIsReported() throws Exception {
        OperationActivity.statusText = null; // as when Android restores this screen alone
        fill("100", "احمد", "سعيد", "777000111");
        // Sending must still clear the amount and show the note dialog when the status line is
        // null.
        sendAndConfirm();
        assertEquals("", ((EditText) screen.findViewById(R.id.amount)).getText().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtnotepopup).isShown());

        // A reply that lacks the data and userbalance fields is reported with a toast rather than
        // crashing the screen.
        screen.onServerResponse("{\"success\":\"تم الحفظ\",\"error\":\"\",\"transno\":\"5\"}", "addeditop");
        assertEquals("خطأ اثناء قراءة البيانات", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTransferOverTheBalanceIsRefused() throws Exception {
        // 990 is under the 1000.00 balance yet refused, so the check is not on the amount alone;
        // the balance line stays unchanged.
        fill("990", "احمد", "سعيد", "777000111");
        sendAndConfirm();
        assertEquals("المبلغ أكبر من رصيدك", ShadowToast.getTextOfLatestToast());
        assertEquals("رصيدك: 1000.00", ((TextView) screen.findViewById(R.id.txtbalance)).getText().toString());
    }

    @Test
    public void noteDialogCopiesSharesAndPrintsTheSignedReceipt() throws Exception {
        // commit writes the sign-in values at once, before the send, so the print link can carry
        // cid 7 and a token derived from "secret".
        screen.getSharedPreferences("yemoney", Context.MODE_PRIVATE).edit().putString("client_id", "7").putString("token", "secret").commit();
        fill("100", "احمد", "سعيد", "777000111");
        sendAndConfirm();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) note.findViewById(R.id.txtnotepopup)).getText().toString();

        // Copy, share and print are each checked against the note dialog's own text.
        note.findViewById(R.id.btncopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        note.findViewById(R.id.btnsend).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(message, share.getStringExtra(Intent.EXTRA_TEXT));

        note.findViewById(R.id.btnprint).performClick();
        // The print intent is started for real so the WebView's loaded URL can be read from its
        // shadow.
        Activity web = Screens.start(shadowOf(screen).getNextStartedActivity());
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        Uri link = Uri.parse(url);
        assertEquals("7", link.getQueryParameter("cid"));
        // The token must equal the SHA-256 of the link's key, the stored token and "1", joined in
        // that order.
        assertEquals(AppUtils.hash(link.getQueryParameter("key") + "secret" + "1"), link.getQueryParameter("token"));
        // The receipt is fetched from the server over HTTP and must contain the sender's name from
        // fill.
        try (Scanner receipt = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(receipt.useDelimiter("\\A").next().contains("احمد"));
        }

        // The close button dismisses the note dialog.
        note.findViewById(R.id.btnclose).performClick();
        assertFalse(note.isShowing());
    }
}
