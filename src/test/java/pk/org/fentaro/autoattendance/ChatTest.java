/*
 * Robolectric tests of course chat. A teacher screen goes online for a course; student screens,
 * opened in the same application under ids written to shared preferences, discover it, join, and
 * exchange messages and a file. setUp gives every test an empty database, the advertised name
 * "Teacher A", location and storage permissions, and location turned on. Each screen's view of the
 * conversation is read back from its chat list as one string, so who sent what can be compared in
 * a single assertion.
 */
package pk.org.fentaro.autoattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.org.fentaro.autoattendance.Screens.*;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        Screens.freshDatabase();
        prefs().edit().putString(SharedPreferenceKeys.TEACHER_NAME_KEY, "Teacher A").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    /**
     * Both the teacher and the student chat screens hold the online toggle as the action view of a
     * menu item with this id.
     */
    private static SwitchCompat onlineSwitch(Activity chat) {
        return (SwitchCompat) menu(chat).findItem(R.id.menu_switch_chat_teacher_side).getActionView();
    }

    /**
     * Opens the chat for the course at position and turns it online. The status reads working
     * until idle() lets the start finish, then online.
     */
    private static ChatTeacherSide teacherChat(int position) {
        TeacherMain main = open(TeacherMain.class);
        click(main, R.id.teacher_main_chat_image_button);
        ChatGroupSelection groups = follow(main, ChatGroupSelection.class);
        tap(groups, row(groups, R.id.chat_group_selection_recycler_view, position).findViewById(R.id.row_view_chat_group_selection_button));
        ChatTeacherSide chat = follow(groups, ChatTeacherSide.class);
        onlineSwitch(chat).setChecked(true);
        assertEquals(app().getString(R.string.working), text(chat, R.id.chat_teacher_side_connection_status_text_view));
        idle();
        assertEquals(app().getString(R.string.online), text(chat, R.id.chat_teacher_side_connection_status_text_view));
        return chat;
    }

    /** A student registered under the id and name opens the chat, goes online and picks the first teacher. */
    private static ChatStudentSide studentChat(String id, String name) {
        // Both values are written before StudentMain opens. The name is what the other chat
        // members see on this student's messages.
        prefs().edit().putString(SharedPreferenceKeys.STUDENT_ID_KEY, id).putString(SharedPreferenceKeys.STUDENT_NAME_KEY, name).commit();
        StudentMain main = open(StudentMain.class);
        // materialCardView2 is the StudentMain entry that leads to ChatStudentSide, as the follow
        // below checks.
        click(main, R.id.materialCardView2);
        ChatStudentSide chat = follow(main, ChatStudentSide.class);
        onlineSwitch(chat).setChecked(true);
        assertEquals(app().getString(R.string.discovering), text(chat, R.id.chat_student_side_connection_status_text_view));
        idle();
        // Found teachers are listed in a dialog. The first row's text starts with the advertised
        // name followed by " ( ", and clicking it asks to join, which idle() then completes.
        RecyclerView teachers = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recyclerview);
        View teacher = teachers.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(rowText(teacher, R.id.row_view_dialog_recycler_view_text_view).startsWith("Teacher A ( "));
        teacher.performClick();
        idle();
        return chat;
    }

    private static void send(Activity chat, int editTextId, int buttonId, String message) {
        type(chat, editTextId, message);
        click(chat, buttonId);
    }

    /** The chat rows as "name: message" for received ones and "me: message" for sent ones. */
    private static String messages(Activity chat, int listId) {
        StringBuilder rows = new StringBuilder();
        RecyclerView list = list(chat, listId);
        // findViewHolderForAdapterPosition only returns rows that are laid out, so this expects
        // the whole conversation to fit on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Sent rows have chat_sender_text_view and received rows do not, which tells the two
            // kinds apart. Each row ends with a newline, so two rows read like "me: x\nName: y\n".
            View sent = row.findViewById(R.id.chat_sender_text_view);
            rows.append(sent != null ? "me: " + rowText(row, R.id.chat_sender_text_view)
                    : rowText(row, R.id.chat_receiver_name_text_view) + ": " + rowText(row, R.id.chat_receiver_text_view)).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void chatGroupsListTheCoursesWithSearch() {
        course("Algorithms", 0);
        course("Data Structures", 0);
        TeacherMain main = open(TeacherMain.class);
        click(main, R.id.teacher_main_chat_card_view);
        ChatGroupSelection groups = follow(main, ChatGroupSelection.class);
        assertEquals(2, list(groups, R.id.chat_group_selection_recycler_view).getAdapter().getItemCount());
        // The first row's button is kept from before the search so it can be tapped once its row
        // is stale.
        View algorithms = row(groups, R.id.chat_group_selection_recycler_view, 0).findViewById(R.id.row_view_chat_group_selection_button);
        SearchView search = (SearchView) menu(groups).findItem(R.id.menu_auto_attendance_class_selection_search_view).getActionView();
        search.setIconified(false);
        search.setQuery("struct", false);
        // A row tapped while the list is rebuilt is ignored.
        algorithms.performClick();
        // The stale tap starts nothing. After idle() the filtered list holds only Data Structures,
        // at row 0.
        assertNull(shadowOf(groups).getNextStartedActivity());
        idle();
        tap(groups, row(groups, R.id.chat_group_selection_recycler_view, 0).findViewById(R.id.row_view_chat_group_selection_button));
        ChatTeacherSide chat = follow(groups, ChatTeacherSide.class);
        // The chat screen's title is the picked course's title.
        assertEquals("Data Structures", chat.getSupportActionBar().getTitle().toString());
        search.setQuery("zzz", false);
        // A query with no match shows the no-item text, which names the query.
        assertEquals("No item found for 'zzz'", text(groups, R.id.chat_group_selection_no_item_found_text_view));
    }

    @Test
    public void teacherAndStudentsChatAndTheTeacherRelaysEachStudentsMessage() {
        course("Data Structures", 0, student("A1", "Ann", 0), student("B2", "Bob", 0));
        ChatTeacherSide teacher = teacherChat(0);
        // A1 and then B2 each join the teacher, and both report connected.
        ChatStudentSide ann = studentChat("A1", "Ann");
        ChatStudentSide bob = studentChat("B2", "Bob");
        assertEquals(app().getString(R.string.connected), text(ann, R.id.chat_student_side_connection_status_text_view));
        assertEquals(app().getString(R.string.connected), text(bob, R.id.chat_student_side_connection_status_text_view));

        send(teacher, R.id.chat_teacher_side_send_message_edit_text, R.id.chat_teacher_side_send_message_image_button, "Hello class");
        send(ann, R.id.chat_student_side_send_message_edit_text, R.id.chat_student_side_send_message_image_button, "Hi, Ann here");
        assertEquals("me: Hello class\nAnn: Hi, Ann here\n", messages(teacher, R.id.chat_teacher_side_recycler_view));
        assertEquals("Teacher A: Hello class\nme: Hi, Ann here\n", messages(ann, R.id.chat_student_side_recycler_view));
        // B2 sees A1's message under A1's name, so the teacher passes each student's message on to
        // the others together with the sender's name.
        assertEquals("Teacher A: Hello class\nAnn: Hi, Ann here\n", messages(bob, R.id.chat_student_side_recycler_view));

        // A student going offline disconnects only that student. When the teacher goes offline,
        // idle() lets the remaining student be disconnected too, and its switch turns off.
        onlineSwitch(bob).setChecked(false);
        assertEquals(app().getString(R.string.disconnected), text(bob, R.id.chat_student_side_connection_status_text_view));
        onlineSwitch(teacher).setChecked(false);
        idle();
        assertEquals(app().getString(R.string.offline), text(teacher, R.id.chat_teacher_side_connection_status_text_view));
        assertEquals(app().getString(R.string.disconnected), text(ann, R.id.chat_student_side_connection_status_text_view));
        assertFalse(onlineSwitch(ann).isChecked());
    }

    @Test
    public void aStudentWhoIsNotEnrolledIsRejected() {
        course("Data Structures", 0, student("A1", "Ann", 0));
        teacherChat(0);
        // "A" is not enrolled in the course, so the join is refused. The status reads rejected,
        // and the dialog's OK sends the phone back to StudentMain.
        ChatStudentSide stranger = studentChat("A", "Al");
        assertEquals(app().getString(R.string.rejected), text(stranger, R.id.chat_student_side_connection_status_text_view));
        assertEquals("Connection Request Rejected!", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        started(stranger, StudentMain.class);
    }

    @Test
    public void aFileSentByAStudentReachesTheTeacherUnderItsName() throws IOException {
        course("Data Structures", 0, student("A1", "Ann", 0));
        ChatTeacherSide teacher = teacherChat(0);
        ChatStudentSide ann = studentChat("A1", "Ann");
        // nanoTime makes the file name distinct, so the path check below matches only this file.
        String name = "notes" + System.nanoTime() + ".txt";
        File picked = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("chapter one".getBytes(StandardCharsets.UTF_8));
        }

        // The attachment icon starts a document picker. receiveResult hands the picked file back
        // as if the user had chosen it, and a confirm dialog follows before sending.
        click(ann, R.id.chat_student_side_image_view_attachment);
        Intent chooser = shadowOf(ann).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        shadowOf(ann).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("Send a file", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);

        // Keeps the last notification titled "File received" among those posted for the teacher
        // screen.
        Notification received = null;
        for (Notification notification : shadowOf((NotificationManager) teacher.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("File received".equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                received = notification;
            }
        }
        assertNotNull(received);
        // The notification opens a content URI under the app's own authority whose path ends in
        // the sent name. Reading that URI gives back the bytes written above.
        Uri opened = shadowOf(received.contentIntent).getSavedIntent().getData();
        assertEquals("pk.org.fentaro.autoattendance", opened.getAuthority());
        assertTrue(opened.getPath().endsWith("/" + name));
        try (InputStream in = app().getContentResolver().openInputStream(opened)) {
            assertEquals("chapter one", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
