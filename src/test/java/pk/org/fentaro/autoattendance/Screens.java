package pk.org.fentaro.autoattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Test helper: opens screens the way the app starts them and follows the screens they start. */
final class Screens {

    /**
     * Holds each opened screen's controller so that leave can drive that screen's lifecycle.
     * Entries are keyed by the activity instance.
     */
    private static final Map<Activity, ActivityController<?>> opened = new HashMap<>();

    private Screens() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(SharedPreferenceKeys.SHARED_PREFERENCES_FILE_NAME_KEY, Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and resumes the activity that the intent names, with that intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The screen's class comes from the intent's component, so an intent with no component
            // throws here. A missing class fails the test as an AssertionError.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
            opened.put(controller.get(), controller);
            // Runs the tasks the screen posted to the main looper while starting, so the test sees
            // the screen after that work.
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(new Intent(app(), screen));
    }

    /** The user leaves the screen: it is paused, stopped and destroyed. */
    static void leave(Activity activity) {
        // Throws NullPointerException for a screen not opened through open, or one that has
        // already been left.
        opened.remove(activity).pause().stop().destroy();
        idle();
    }

    /** The intent of the next screen that this one started, checked against the expected screen. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        // Reading the next started intent takes it off the queue, so a second call gives the one
        // after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        // Compares class names, so a start that names another class fails even when that class
        // extends the expected one.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the next screen that this one started, after checking that it is the expected one. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return open(started(from, expected));
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // An id missing from the layout gives null here, so the click throws.
        view.performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The action bar's menu, where the action views of the items live. */
    static Menu menu(Activity activity) {
        // Works only where the action bar is the appcompat one, whose bar view has this id.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /** Opens the action bar's search view of the item and types the query into it. */
    static SearchView search(Activity activity, int itemId, String query) {
        SearchView search = (SearchView) menu(activity).findItem(itemId).getActionView();
        // Expands the view before typing. With submit set to false only the text-change listener
        // fires, never the submit one.
        search.setIconified(false);
        search.setQuery(query, false);
        idle();
        return search;
    }

    static void menuAction(Activity activity, int itemId) {
        menu(activity).performIdentifierAction(itemId, 0);
        idle();
    }

    static AlertDialog dialog() {
        // The latest dialog shown in this process, or null if none was shown. A dialog that is not
        // an appcompat AlertDialog fails the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogTitle() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static View row(Activity activity, int listId, int position) {
        // Gives null for a position that is not laid out, off screen or past the end, so reading
        // itemView throws.
        return list(activity, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void touch(Activity activity, int action, long downTime, float x, float y) {
        // Every event of one gesture shares its down time, so the views treat them as a single
        // touch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    private static float[] centre(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Uses window coordinates because the events enter at the decor view. A 200 by 60 view at
        // (100, 40) gives (200, 70).
        return new float[]{location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    /** A finger's tap on the middle of the view, through the window. */
    static void tap(Activity activity, View view) {
        float[] at = centre(view);
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, down, at[0], at[1]);
        touch(activity, MotionEvent.ACTION_UP, down, at[0], at[1]);
        idle();
    }

    /** A finger's drag from the middle of the view by dx pixels, through the window. */
    static void swipe(Activity activity, View view, float dx) {
        float[] at = centre(view);
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, down, at[0], at[1]);
        for (int step = 1; step <= 4; step++) {
            // Moves in quarters, so dx of -400 passes -100, -200, -300 and -400 before the finger
            // lifts at the full distance.
            touch(activity, MotionEvent.ACTION_MOVE, down, at[0] + dx * step / 4, at[1]);
        }
        touch(activity, MotionEvent.ACTION_UP, down, at[0] + dx, at[1]);
        idle();
    }

    /** The database helper is a singleton that outlives a test's application: each test starts a new one. */
    static void freshDatabase() {
        // Clearing the instance makes the next getInstance build a helper on the current test's
        // application.
        if (CentralDatabase.instance != null) {
            CentralDatabase.instance.close();
            CentralDatabase.instance = null;
        }
    }

    static boolean tableExists(String table) {
        try (Cursor cursor = CentralDatabase.getInstance(app()).getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return cursor.moveToFirst();
        }
    }

    /** A course as CourseEnrollment stores it, with its students and their history tables. */
    static void course(String title, int counter, StudentEnrollmentModel... students) {
        CentralDatabase database = CentralDatabase.getInstance(app());
        // Lower-cases the title and removes only spaces, so "Data Structures" becomes
        // "datastructures". Titles that differ only in case or spaces share one table.
        String table = title.toLowerCase().replaceAll(" ", "");
        database.insertCourse(new CourseModel(title, table, counter));
        database.createStudentTable(table);
        for (StudentEnrollmentModel student : students) {
            database.insertStudent(student, table);
            // Each student of the course gets a history table.
            database.createDetailTable(student.getStudentId(), table);
        }
    }

    static StudentEnrollmentModel student(String id, String name, int counter) {
        return new StudentEnrollmentModel(id, name, counter);
    }
}
