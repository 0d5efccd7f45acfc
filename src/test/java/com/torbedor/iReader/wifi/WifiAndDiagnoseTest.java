/*
 * Robolectric tests for Wi-Fi transfer in both directions and for the network diagnosis screen.
 * For receiving, WifiSendActivity serves a page at the address shown in its text view; the test
 * announces and uploads files over HTTP and checks the shelf and the back button. For sending,
 * WifiClientManager.start returns an address that computers fetch books from by id, while
 * WifiSendlistFragment follows each transfer. The diagnosis reads its server from the
 * diagnose.server system property and saves its picture through a content provider registered
 * under the media authority. The manager is a singleton, so tearDown stops it after every test.
 */
package com.torbedor.iReader.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.BookItem;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.item.ShelfBookItem;
import com.torbedor.iReader.plugin.dync.PluginNavigator;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WifiAndDiagnoseTest extends StandInTest {
    private ActivityBase shelf;

    @Before
    public void setUp() throws Exception {
        shelf = (ActivityBase) AppLauncher.launch();
    }

    @After
    public void tearDown() {
        // Stops the singleton's server so it does not carry over into the next test.
        WifiClientManager.getInstance().stop();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 300 rounds: a 10 ms sleep for background threads, then 20 ms of looper time
        // for their posted work. The final assert fails the test if the condition never became
        // true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sends the body only when one is given. The response is read as UTF-8; an error status makes
     * getInputStream throw, so a failed request fails the test.
     */
    private static String request(String method, String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Scans the shelf for a book with this exact name. Shelf items with no book are skipped.
     */
    private static boolean onShelf(String name) {
        for (ShelfBookItem item : DBAdapter.getInstance().queryShelf(false)) {
            if (item.book != null && name.equals(item.book.mName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aBookSentToTheReceivePageEndsOnTheShelf() throws Exception {
        assertTrue(PluginNavigator.open(shelf, "plugin://main/com.torbedor.iReader.ui.activity.WifiSendActivity", null));
        WifiSendActivity wifi = (WifiSendActivity) AppLauncher.settle(shelf, 0);
        String address = ((TextView) wifi.findViewById(R.id.wifi_address)).getText().toString().replaceAll(".*(http://\\S+)", "$1");
        // The root page is the upload form, with a file input.
        assertTrue(request("GET", address + "/", null).contains("<input type=\"file\""));

        // The computer announces two files, separated by a newline, but only the first is
        // uploaded, which leaves one file pending.
        request("POST", address + "/filelist?device=pc", "远方.txt\n近处.txt".getBytes(StandardCharsets.UTF_8));
        // The name is URL-encoded as UTF-8 because it is not ASCII.
        request("POST", address + "/upload?device=pc&name=" + java.net.URLEncoder.encode("远方.txt", "UTF-8"),
                "第1章 开始\n在远方。\n".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> ((TextView) wifi.findViewById(R.id.wifi_received)).getText().toString().contains("远方.txt"));
        // The book appears on the shelf under the file name without its .txt extension.
        assertTrue(onShelf("远方"));
        // one announced file has not come: back waits
        wifi.onBackPressed();
        // Back is refused while an announced file has not arrived, with a toast saying so.
        assertFalse(wifi.isFinishing());
        assertEquals("还有文件正在传输", ShadowToast.getTextOfLatestToast());
        // the computer leaves: nothing is pending any more
        request("GET", address + "/exit?device=pc", null);
        // The exit is handled through the main looper, so it is idled before back is tried again.
        shadowOf(Looper.getMainLooper()).idle();
        wifi.onBackPressed();
        assertTrue(wifi.isFinishing());
    }

    @Test
    public void theTransferListFollowsASentBookAClearAndAFailure() throws Exception {
        // Two files are written to the app's files directory: a short text, and 16 << 20 =
        // 16,777,216 zero bytes, which is large enough that a read can stop part way.
        File small = new File(RuntimeEnvironment.getApplication().getFilesDir(), "small.txt");
        File big = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.txt");
        try (OutputStream out = new FileOutputStream(small)) {
            out.write("第1章\n短短的书。\n".getBytes(StandardCharsets.UTF_8));
        }
        try (OutputStream out = new FileOutputStream(big)) {
            out.write(new byte[16 << 20]);
        }
        // insertBook returns the row id, which the computer side uses in /book?id=.
        long smallId = DBAdapter.getInstance().insertBook(new BookshelfItem.Builder().bookName("短").type(BookItem.TYPE_TXT).file(small.getPath()).build());
        long bigId = DBAdapter.getInstance().insertBook(new BookshelfItem.Builder().bookName("长").type(BookItem.TYPE_TXT).file(big.getPath()).build());
        String address = WifiClientManager.getInstance().start();
        assertTrue(PluginNavigator.open(shelf, "page://main/WifiSendlistFragment", null));
        shadowOf(Looper.getMainLooper()).idle();
        WifiSendlistFragment list = (WifiSendlistFragment) shelf.getCoverFragmentManager().getTopFragment();
        View empty = list.getView().findViewById(R.id.wifi_send_empty);
        RecyclerView rows = list.getView().findViewById(R.id.wifi_send_recycle);
        // Before any transfer, the list shows its empty view.
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The GET returns the book's content, and the list then shows one row marked as
        // successful.
        assertTrue(request("GET", address + "/book?id=" + smallId, null).contains("短短的书"));
        waitFor(() -> rows.getChildCount() == 1
                && "传输成功".equals(((TextView) rows.getChildAt(0).findViewById(R.id.progress)).getText().toString()));

        // clear, confirmed in its dialog
        list.getView().<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.menu_wifisend_id, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the clear is confirmed, the list is empty again.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // the computer stops taking a book half way
        HttpURLConnection connection = (HttpURLConnection) new java.net.URL(address + "/book?id=" + bigId).openConnection();
        // Only 1024 bytes are read before disconnecting, so the transfer of the large file cannot
        // complete.
        connection.getInputStream().read(new byte[1024]);
        connection.disconnect();
        // A failure shows both a dialog and a row marked as failed; the test waits for all of
        // these together.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && rows.getChildCount() == 1
                && "传输失败".equals(((TextView) rows.getChildAt(0).findViewById(R.id.progress)).getText().toString()));
        AlertDialog fail = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message names the file by its file name and not by its shelf name.
        assertEquals("《big.txt》传输失败", shadowOf(fail).getMessage().toString());
        fail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the failure dialog takes the user off the list screen.
        assertTrue(shelf.getCoverFragmentManager().getTopFragment() != list);
    }

    @Test
    public void aDiagnosisShowsEachStepAndASecondRunStartsClean() throws Exception {
        // The diagnosis server is pointed at loopback port 1, and the first run is expected to end
        // in the failure result.
        System.setProperty("diagnose.server", "http://127.0.0.1:1");
        assertTrue(PluginNavigator.open(shelf, "plugin://main/com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment", null));
        shadowOf(Looper.getMainLooper()).idle();
        NetworkDiagnoseFragment diagnose = (NetworkDiagnoseFragment) shelf.getCoverFragmentManager().getTopFragment();
        TextView result = diagnose.getView().findViewById(R.id.diagnose_result);
        waitFor(() -> "网络异常，请检查网络设置".equals(result.getText().toString()));
        // The DNS row shows the host that was resolved.
        assertTrue(((TextView) diagnose.getView().findViewById(R.id.diagnose_link_dns)).getText().toString().contains("127.0.0.1"));
        // The CDN check also fails in this run.
        assertTrue(((TextView) diagnose.getView().findViewById(R.id.diagnose_cdn_http)).getText().toString().startsWith("CDN 连接：失败"));

        System.setProperty("diagnose.server", URL.URL_BASE_PHP);
        // A second run is started through the presenter with the working server and reaches the
        // normal result.
        diagnose.mPresenter.startTasks();
        waitFor(() -> "网络正常".equals(result.getText().toString()));
        assertTrue(((TextView) diagnose.getView().findViewById(R.id.diagnose_link_http)).getText().toString().startsWith("接口连接：正常"));
        // the DNS server row is filled (by the lookup when the phone names no server)
        assertFalse(((TextView) diagnose.getView().findViewById(R.id.diagnose_dns_server)).getText().toString().equals("诊断中…"));

        // a gallery that cannot take the picture: saving fails and says so
        gallery(null);
        // With a null file, the provider refuses to open the picture, and saving reports failure.
        diagnose.getView().findViewById(R.id.diagnose_save).performClick();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        // The provider is registered again, this time with a real file.
        gallery(picture);
        diagnose.getView().findViewById(R.id.diagnose_save).performClick();
        waitFor(() -> "诊断结果已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save writes the picture's bytes into that file.
        assertTrue(picture.length() > 0);

        diagnose.getView().findViewById(R.id.diagnose_setting).performClick();
        // The settings button starts the system settings action and finishes the shelf activity.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals("android.settings.SETTINGS", settings.getAction());
        assertTrue(shelf.isFinishing());
    }

    /**
     * Registers a fresh provider under the media authority. Registering again replaces the
     * previous one, which is how the test switches from a failing gallery to a working one.
     */
    private static void gallery(File file) {
        Gallery gallery = new Gallery(file);
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = "media";
        gallery.attachInfo(RuntimeEnvironment.getApplication(), info);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", gallery);
    }

    /** The phone's gallery: each picture saved goes to one file (none: it refuses to write). */
    private static class Gallery extends android.content.ContentProvider {
        /**
         * The file that every picture is written to; when it is null, writing is refused.
         */
        private final File mFile;

        Gallery(File file) {
            mFile = file;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Every insert gets a URI, so when saving fails it fails later, at openFile.
            return android.net.Uri.withAppendedPath(uri, "1");
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            if (mFile == null) {
                throw new java.io.FileNotFoundException("the gallery is full");
            }
            // The file is opened for reading and writing, and created if it is missing.
            return android.os.ParcelFileDescriptor.open(mFile, android.os.ParcelFileDescriptor.MODE_READ_WRITE | android.os.ParcelFileDescriptor.MODE_CREATE);
        }
    }
}
