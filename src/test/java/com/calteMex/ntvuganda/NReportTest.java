/*
 * Robolectric tests for the "My reports" screen reached from MainActivity's drawer, its report
 * editors and the upload broadcast receiver. setUp makes a media folder and a single account whose
 * email matches the reports inserted through DatabaseHandler. openReports starts MainActivity on
 * its first call only, taps the drawer row by its label, and lays the list out by hand so rows
 * exist as children for getChildAt. Tests then read rows, follow started intents into
 * TemplateStory or CustomStory, and reopen the list to see saved changes.
 */
package com.calteMex.ntvuganda;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.model.NReportStory;
import com.calteMex.ntvuganda.nreport.CustomStory;
import com.calteMex.ntvuganda.nreport.TemplateStory;
import com.calteMex.ntvuganda.nreport.upload.AbstractUploadServiceReceiver;
import com.calteMex.ntvuganda.nreport.upload.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.*;

import static com.calteMex.ntvuganda.TestHost.findText;
import static com.calteMex.ntvuganda.TestHost.idle;
import static com.calteMex.ntvuganda.TestHost.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHandler db;
    private MainActivity main;
    private ActivityController<MainActivity> mainController;
    // Each of the three media words is in the folder's name, as it may be on a device.
    private File dir;

    @Before
    public void setUp() {
        db = new DatabaseHandler(app);
        dir = new File(app.getCacheDir(), "my image video audio");
        dir.mkdirs();
        // The email must equal the one passed to insertNReportStory, or reports would not be
        // listed for this user.
        app.getSharedPreferences(MainActivity.PREFS_FILE_NAME, 0).edit().putInt(MainActivity.USER_ACCOUNTS, 1)
                .putString("email1", "me@example.com").commit();
    }

    /**
     * Writes a file into the media folder and returns its path; images are a real 4x4 PNG so a
     * thumbnail can be decoded, other media just three bytes.
     */
    private String file(String name, boolean png) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        if (png) Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        else out.write(new byte[]{1, 2, 3});
        out.close();
        return f.getPath();
    }

    /** Taps "My reports" in the drawer and returns the reports list. */
    private RecyclerView openReports() {
        // The activity is built once per test, so later calls reuse it and shadowOf(main) sees
        // every started intent.
        if (main == null) {
            TestHost.bindMessengerService();
            mainController = Robolectric.buildActivity(MainActivity.class).setup();
            main = mainController.get();
        }
        View entry = findText(main.getWindow().getDecorView(), main.getString(R.string.drawer_reports));
        while (!(entry.getParent() instanceof RecyclerView)) entry = (View) entry.getParent();
        entry.performClick();
        idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler);
        // A fixed 480x4000 measure and layout makes the list create rows for every report; tests
        // that scroll shrink it afterwards.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * The attachment thumbnails sit two levels inside the thumbnails view, one child per shown
     * attachment.
     */
    private static ViewGroup thumbs(View row) {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) row.findViewById(R.id.thumbnails)).getChildAt(0)).getChildAt(0);
    }

    private boolean hintShown() {
        return main.findViewById(R.id.hintText).getVisibility() == View.VISIBLE;
    }

    @Test
    public void savedReportsAreListedWithStatusDateAndThumbnails() throws Exception {
        // With no reports the list is empty and the hint shows.
        assertTrue(openReports().getAdapter().getItemCount() == 0 && hintShown());
        String img = file("a.png", true), vid = file("b.mp4", false), aud = file("c.3gp", false);
        // Each attachment is "path type"; the fourth path does not exist, so it raises the "File
        // not found" toast and is not shown, leaving three thumbnails.
        db.insertNReportStory("Flood", "News", "Custom", new ArrayList<>(Arrays.asList(img + " image",
                vid + " video", aud + " audio", dir + "/gone.png image")), "me@example.com");
        long sent = db.insertNReportStory("Fire", "Sports", "Template", new ArrayList<String>(), "me@example.com");
        // Marking one report sent makes it "Submitted" in green, while the others stay red
        // "Pending".
        db.updateNreportStatus(sent);
        db.insertNReportStory("Rain", "News", "Custom", new ArrayList<String>(), "me@example.com");

        RecyclerView list = openReports();
        assertFalse(hintShown());
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        View row = list.getChildAt(0), sentRow = list.getChildAt(1);
        assertEquals("Flood", text(row, R.id.storyTitle_tv));
        assertEquals("News", text(row, R.id.storyCategory));
        TextView status = (TextView) row.findViewById(R.id.storyStatus);
        assertEquals("Pending", status.getText().toString());
        assertEquals(app.getResources().getColor(R.color.md_red_900), status.getCurrentTextColor());
        status = (TextView) sentRow.findViewById(R.id.storyStatus);
        assertEquals("Submitted", status.getText().toString());
        assertEquals(app.getResources().getColor(R.color.md_green_800), status.getCurrentTextColor());
        // A pending row bound after it does not recolour the submitted row's icon.
        assertNotSame(((ImageView) sentRow.findViewById(R.id.statusImage)).getDrawable(),
                ((ImageView) list.getChildAt(2).findViewById(R.id.statusImage)).getDrawable());

        Calendar c = Calendar.getInstance();
        // Row 0 is the first report inserted, so its creation time drives the expected date
        // fields.
        c.setTimeInMillis(db.getNReportStories("").get(0).getDateCreated());
        assertEquals(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), text(row, R.id.date_tv));
        // Calendar.MONTH starts at 0, so the month name is read one place further along the array.
        assertEquals(app.getResources().getStringArray(R.array.spinner3_arr)[c.get(Calendar.MONTH) + 1], text(row, R.id.month_tv));
        assertEquals(String.valueOf(c.get(Calendar.YEAR)), text(row, R.id.year_tv));
        assertEquals(com.calteMex.ntvuganda.programLineUp.Reminder.Util.getActualTime(
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)), text(row, R.id.time_tv));

        ViewGroup thumbs = thumbs(row);
        assertEquals(3, thumbs.getChildCount());
        String[] types = {"image/*", "video/*", "audio/*"};
        String[] paths = {img, vid, aud};
        // Each thumbnail opens its file with ACTION_VIEW and the MIME family of its media word.
        for (int i = 0; i < 3; i++) {
            thumbs.getChildAt(i).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(types[i], view.getType());
            assertEquals(paths[i], view.getData().getPath());
        }
        assertEquals(0, thumbs(sentRow).getChildCount());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnThumbnails() throws Exception {
        // Eight reports of one image each; shrinking the list to 600 high and scrolling 3000
        // pixels forces rows to be recycled.
        for (int i = 0; i < 8; i++) {
            db.insertNReportStory("R" + i, "News", "Custom",
                    new ArrayList<>(Arrays.asList(file(i + ".png", true) + " image")), "me@example.com");
        }
        RecyclerView list = openReports();
        list.layout(0, 0, 480, 600);
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 300);
        }
        // A recycled row must clear the previous report's thumbnails, leaving exactly one.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(1, thumbs(list.getChildAt(i)).getChildCount());
        }
    }

    @Test
    public void deleteAsksThenRemovesReportAndAttachments() throws Exception {
        long id = db.insertNReportStory("Flood", "News", "Custom",
                new ArrayList<>(Arrays.asList(file("a.png", true) + " image")), "me@example.com");
        RecyclerView list = openReports();
        list.getChildAt(0).findViewById(R.id.deleteStory).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The report is still stored while the confirmation dialog is open.
        assertEquals(1, db.getNReportStories("").size());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Confirming removes the report and its attachment rows, and the empty list shows the hint
        // again.
        assertTrue(db.getNReportStories("").isEmpty());
        assertTrue(db.getAttachments(id).isEmpty());
        assertTrue(hintShown());
    }

    @Test
    public void tappingAReportOpensItsEditorWhichSavesTheChange() throws Exception {
        String img = file("a.png", true);
        long id = db.insertNReportStory("Flood", "News", "Template",
                new ArrayList<>(Arrays.asList(img + " image")), "me@example.com");
        db.insertNReportStory("Fire", "Sports", "Custom", new ArrayList<String>(), "me@example.com");

        // Row 1 is the Custom report and opens CustomStory; row 0, the Template report, opens
        // TemplateStory with its id.
        openReports().getChildAt(1).performClick();
        assertEquals(CustomStory.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        openReports().getChildAt(0).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(TemplateStory.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("storyID", -1));

        TemplateStory editor = Robolectric.buildActivity(TemplateStory.class, edit).setup().get();
        assertEquals("Flood", ((EditText) editor.findViewById(R.id.editHeadline)).getText().toString());
        assertEquals("News", ((EditText) editor.findViewById(R.id.editSection)).getText().toString());
        // The editor lists each attachment as its path followed by its type in brackets.
        assertEquals(img + " (image)", ((TextView) editor.findViewById(R.id.editAttachments)).getText().toString());
        ((EditText) editor.findViewById(R.id.editHeadline)).setText("Flood in Kampala");
        ((EditText) editor.findViewById(R.id.editContent)).setText("Water everywhere");
        editor.findViewById(R.id.saveStory).performClick();
        // Saving finishes the editor, which returns to the reports list.
        assertTrue(editor.isFinishing());

        // Reopening the list shows the edited headline and keeps the one attachment.
        View row = openReports().getChildAt(0);
        assertEquals("Flood in Kampala", text(row, R.id.storyTitle_tv));
        assertEquals(1, thumbs(row).getChildCount());
        assertEquals("Water everywhere", db.getNReportStories("").get(0).getmContent());
    }

    @Test
    public void newReportButtonSavesANewPendingReport() {
        openReports();
        main.findViewById(R.id.newReport).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomStory.class.getName(), intent.getComponent().getClassName());
        CustomStory editor = Robolectric.buildActivity(CustomStory.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.editHeadline)).setText("Road closed");
        ((EditText) editor.findViewById(R.id.editSection)).setText("News");
        ((EditText) editor.findViewById(R.id.editContent)).setText("At Jinja road");
        editor.findViewById(R.id.saveStory).performClick();
        // Back on the main screen, which the reports list left for the editor: the tabs show.
        mainController.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());

        View row = openReports().getChildAt(0);
        assertEquals("Road closed", text(row, R.id.storyTitle_tv));
        assertEquals("Pending", text(row, R.id.storyStatus));
        // A report made from the new button is saved as Custom with the typed content.
        NReportStory saved = db.getNReportStories("").get(0);
        assertEquals("Custom", saved.getmStoryType());
        assertEquals("At Jinja road", saved.getmContent());
    }

    @Test
    public void uploadEventsReachARegisteredReceiverOnly() {
        final List<String> got = new ArrayList<>();
        // Each callback records its arguments so the order and content of events can be checked.
        AbstractUploadServiceReceiver receiver = new AbstractUploadServiceReceiver() {
            public void onProgress(String id, int progress) { got.add("progress " + id + " " + progress); }
            public void onError(String id, Exception e) { got.add("error " + id + " " + e.getMessage()); }
            public void onCompleted(String id, int code, String msg) { got.add("done " + id + " " + code + " " + msg); }
        };
        receiver.register(app);
        // Only intents with this action should reach the receiver; status 1 is progress, 2
        // completion and 3 error.
        String action = UploadService.getActionBroadcast();
        app.sendBroadcast(new Intent(action).putExtra("status", 1).putExtra("id", "u").putExtra("progress", 40));
        app.sendBroadcast(new Intent(action).putExtra("status", 2).putExtra("id", "u")
                .putExtra("serverResponseCode", 200).putExtra("serverResponseMessage", "OK"));
        app.sendBroadcast(new Intent(action).putExtra("status", 3).putExtra("id", "u")
                .putExtra("errorException", new RuntimeException("lost")));
        // A different action must be ignored even though it carries a status.
        app.sendBroadcast(new Intent("other.action").putExtra("status", 1).putExtra("id", "x"));
        idle();
        receiver.unregister(app);
        // After unregistering, the "late" event must not be recorded.
        app.sendBroadcast(new Intent(action).putExtra("status", 1).putExtra("id", "late"));
        idle();
        assertEquals(Arrays.asList("progress u 40", "done u 200 OK", "error u lost"), got);
    }
}
