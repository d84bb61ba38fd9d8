/*
 * Opens the app list from MoreActivity against the local BackendServer that AppTestBase sets as
 * the HTTPS proxy. The tests cover page loading, a failed page, and the download dialog. openList
 * waits for the first page, and apps counts only data rows. dragToTheEnd scrolls with real touch
 * events so the list's scroll listener sees the scroll end in an idle state.
 */
package com.ixvozo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.ui.more.activity.AppCommentActivity;
import com.ixvozo.lock.ui.more.activity.MoreActivity;
import com.ixvozo.lock.ui.more.module.AppComment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AppCommentTest extends AppTestBase {

    private static ListView openList() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.app).performClick();
        AppCommentActivity list = next(more);
        ListView listView = (ListView) list.findViewById(R.id.listview);
        // The header and footer count as two adapter rows, so a count above 2 means a page has
        // arrived.
        waitFor(() -> listView.getAdapter().getCount() > 2);
        return listView;
    }

    private static int apps(ListView listView) {
        // For a first page of ten apps: 12 minus 1 header minus 1 footer gives 10.
        return listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    /** Drags the list up by three of its heights, slowly enough not to fling, and lets go. */
    private static void dragToTheEnd(ListView listView) {
        // Twelve moves, each a quarter of the height, drag the finger three heights up at 50 ms
        // steps. The release comes 200 ms after the last step at the same point, so the speed has
        // dropped and no fling follows.
        long start = SystemClock.uptimeMillis();
        float height = listView.getHeight();
        for (int i = 0; i <= 13; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 13 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            listView.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 50 + (i == 13 ? 200 : 0), action,
                    10, height - Math.min(i, 12) * height / 4, 0));
        }
    }

    @Test
    public void listsPageByPageUntilTheEnd() throws Exception {
        ListView listView = openList();
        TextView more = (TextView) listView.findViewById(R.id.listview_foot_more);
        assertEquals(10, apps(listView));
        // Position 0 is the header, so position 1 is the first app.
        assertEquals("日历", ((AppComment) listView.getItemAtPosition(1)).getApp_name());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        // With no scroll nothing more loads, and the footer keeps the more label.
        idle(1000);
        assertEquals(10, apps(listView));
        assertEquals("更多", more.getText().toString());

        // The drag reaches the footer; the second page adds two apps and the footer switches to
        // the end text.
        dragToTheEnd(listView);
        waitFor(() -> apps(listView) > 10);
        assertEquals(12, apps(listView));
        assertEquals("没有更多应用了", more.getText().toString());
        // With hasMore false, a further drag to the end loads nothing.
        dragToTheEnd(listView);
        idle(1000);
        assertEquals(12, apps(listView));
    }

    @Test
    public void failedPageWaitsForTheNextScroll() throws Exception {
        ListView listView = openList();
        TextView more = (TextView) listView.findViewById(R.id.listview_foot_more);
        // The finally block restores the real port, so the second drag and later tests reach the
        // server again.
        String port = goOffline();
        try {
            dragToTheEnd(listView);
            // The footer changes to the loading label during the drag, before any answer arrives.
            assertEquals("加载中…", more.getText().toString());
            waitFor(() -> "更多".equals(more.getText().toString()));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        // After the failure only another scroll retries; waiting alone leaves ten apps.
        idle(1000);
        assertEquals(10, apps(listView));
        dragToTheEnd(listView);
        waitFor(() -> apps(listView) == 12);
    }

    @Test
    public void tapAsksThenDownloadsOnlyOnYes() throws Exception {
        ListView listView = openList();
        DownloadManager manager = (DownloadManager) listView.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        AppComment first = (AppComment) listView.getItemAtPosition(1);

        // Position 1 is the first app; the dialog asks before any download starts.
        listView.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否下载日历", shadowOf(dialog).getMessage().toString());
        // No on the dialog closes it and queues nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals(0, shadowOf(manager).getRequestCount());

        listView.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The single queued request is found through its id column and checked for the app's link,
        // title, a file name ending in the app name plus .apk, and a toast.
        Cursor cursor = manager.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        DownloadManager.Request request = shadowOf(manager)
                .getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals(first.getDlink(), shadowOf(request).getUri().toString());
        assertEquals("日历", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/日历.apk"));
        assertEquals("开始下载日历", ShadowToast.getTextOfLatestToast());
    }
}
