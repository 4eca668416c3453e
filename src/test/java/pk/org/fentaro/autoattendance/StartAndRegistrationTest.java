/*
 * Drives the app as a user would, through Robolectric. It starts from the manifest's launcher
 * intent, lets the splash screen's delay pass, and checks which screen the splash picks from the
 * registration flags saved in shared preferences. It then walks from the registration start
 * through the profile choice to the student form. Each step opens the intent that the previous
 * screen actually started, so the checks follow the real navigation and not screens opened
 * directly.
 */
package pk.org.fentaro.autoattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.org.fentaro.autoattendance.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAndRegistrationTest {

    /** Starts the manifest's launcher activity and returns the screen it opens after its delay. */
    private Intent start() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = open(launch);
        assertEquals(Splash.class, splash.getClass());
        // The main looper is paused, so the splash's delayed work runs only once its clock is
        // advanced; two seconds is all this test allows for that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        // Only the started intent is read here and the next screen is not opened, so callers just
        // compare its class name.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started " + splash.getClass().getSimpleName() + ", landed on " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void startWithNothingSavedOpensRegistration() {
        assertEquals(InitiateRegistration.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void startOpensTheSavedProfileWithTheStudentFirst() {
        // With only the teacher flag set, the splash picks TeacherMain.
        prefs().edit().putBoolean(SharedPreferenceKeys.TEACHER_REGISTRATION_KEY, true).commit();
        assertEquals(TeacherMain.class.getName(), start().getComponent().getClassName());
        // The teacher flag stays set, so the student screen wins when both flags are saved.
        prefs().edit().putBoolean(SharedPreferenceKeys.STUDENT_REGISTRATION_KEY, true).commit();
        assertEquals(StudentMain.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void registeringAsAStudentSavesTheNormalisedIdAndName() {
        InitiateRegistration initiate = open(InitiateRegistration.class);
        click(initiate, R.id.initiate_registration_button);
        ProfileTypeSelection profiles = follow(initiate, ProfileTypeSelection.class);
        click(profiles, R.id.btn_student_profile);
        StudentRegistration registration = follow(profiles, StudentRegistration.class);
        type(registration, R.id.student_registration_student_id_edit_text, " ab 12c ");
        // A student ID alone is not enough: the register button needs both fields.
        assertFalse(registration.findViewById(R.id.student_registration_register_button).isEnabled());
        // A name of only spaces still leaves the button disabled, so blank input counts as empty.
        type(registration, R.id.student_registration_student_name_edit_text, "   ");
        assertFalse(registration.findViewById(R.id.student_registration_register_button).isEnabled());
        type(registration, R.id.student_registration_student_name_edit_text, " Student A ");
        assertTrue(registration.findViewById(R.id.student_registration_register_button).isEnabled());
        // Clearing the ID disables the button again, so both fields are checked on every change.
        type(registration, R.id.student_registration_student_id_edit_text, "");
        assertFalse(registration.findViewById(R.id.student_registration_register_button).isEnabled());
        type(registration, R.id.student_registration_student_id_edit_text, " ab 12c ");

        click(registration, R.id.student_registration_register_button);
        started(registration, StudentMain.class);
        assertTrue(registration.isFinishing());
        // The typed " ab 12c " is stored as "AB12C": the spaces are removed and the letters
        // uppercased.
        assertEquals("AB12C", prefs().getString(SharedPreferenceKeys.STUDENT_ID_KEY, null));
        assertEquals("Student A", prefs().getString(SharedPreferenceKeys.STUDENT_NAME_KEY, null));
        assertTrue(prefs().getBoolean(SharedPreferenceKeys.STUDENT_REGISTRATION_KEY, false));
    }
}
