/*
 * Reads the student and teacher registration flags from shared preferences. After a two-second
 * delay it opens the matching main screen, or InitiateRegistration when neither flag is set. It
 * then finishes, so back does not return to the splash.
 */
package pk.org.fentaro.autoattendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        boolean studentRegistrationDone = getSharedPreferences(SharedPreferenceKeys.SHARED_PREFERENCES_FILE_NAME_KEY, Context.MODE_PRIVATE).getBoolean(SharedPreferenceKeys.STUDENT_REGISTRATION_KEY, false);

        boolean teacherRegistrationDone = getSharedPreferences(SharedPreferenceKeys.SHARED_PREFERENCES_FILE_NAME_KEY, Context.MODE_PRIVATE).getBoolean(SharedPreferenceKeys.TEACHER_REGISTRATION_KEY, false);

        // Both flags are read before the delay starts, so a change made during the two seconds is
        // not seen.
        new Handler().postDelayed(() -> {

            // The student flag is checked first, so if both flags are true the student main screen
            // opens.
            if(studentRegistrationDone) {

                Intent intent = new Intent(Splash.this, StudentMain.class);

                startActivity(intent);
            }

            else if(teacherRegistrationDone) {

                Intent intent = new Intent(Splash.this, TeacherMain.class);

                startActivity(intent);
            }

            else {

                Intent intent = new Intent(Splash.this, InitiateRegistration.class);

                startActivity(intent);
            }

            finish();

        }, 2000);
    }
}
