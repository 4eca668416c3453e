/*
 * Registration screen for the teacher. The register button is enabled only while the name field
 * holds something other than spaces. Pressing it saves the trimmed name and a registered flag to
 * the app's shared preferences, then starts TeacherMain. The preferences editor is created once in
 * onCreate and reused by the click handler. The text watcher keeps the button's enabled state and
 * its background drawable in step on every edit.
 */
package pk.org.fentaro.autoattendance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Collects the teacher's name once, stores it in shared preferences and hands over to
 * TeacherMain.
 */
public class TeacherRegistration extends AppCompatActivity {

    Button teacherRegistrationRegisterButton;
    EditText editTextTeacherRegistrationTeacherName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_registration);

        teacherRegistrationRegisterButton = findViewById(R.id.teacher_registration_register_button);
        editTextTeacherRegistrationTeacherName = findViewById(R.id.teacher_registration_teacher_name_edit_text);

        // The button starts disabled because the field is empty when the layout first loads.
        teacherRegistrationRegisterButton.setEnabled(false);
        // The disabled drawable is set together with setEnabled(false) so the button also looks
        // inactive; every state change below swaps both together.
        teacherRegistrationRegisterButton.setBackgroundResource(R.drawable.initiate_registration_disabled_button_shape);

        SharedPreferences mPrefs = getSharedPreferences(SharedPreferenceKeys.SHARED_PREFERENCES_FILE_NAME_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();

        // Runs on each edit, so the button follows the field. For example, typing a letter enables
        // it, and deleting back to only spaces disables it again.
        editTextTeacherRegistrationTeacherName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text made only of spaces counts as empty.
                if (s.toString().trim().length() == 0) {
                    teacherRegistrationRegisterButton.setEnabled(false);
                    teacherRegistrationRegisterButton.setBackgroundResource(R.drawable.initiate_registration_disabled_button_shape);
                } else {
                    // Any character other than whitespace is enough to register; no other check is
                    // made on the name.
                    teacherRegistrationRegisterButton.setEnabled(true);
                    teacherRegistrationRegisterButton.setBackgroundResource(R.drawable.initiate_registration_button_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        teacherRegistrationRegisterButton.setOnClickListener(view -> {

            // The name is saved trimmed, so "  Teacher A " is stored as "Teacher A". The watcher
            // has already made sure the trimmed text is not empty.
            editor.putString(SharedPreferenceKeys.TEACHER_NAME_KEY, editTextTeacherRegistrationTeacherName.getText().toString().trim());
            // The flag is set in the same edit as the name, so the two are written together by the
            // single apply below.
            editor.putBoolean(SharedPreferenceKeys.TEACHER_REGISTRATION_KEY, true);
            // apply saves the edit in memory at once and writes it to disk in the background, so
            // TeacherMain can read both values as soon as it starts.
            editor.apply();

            startActivity(new Intent(TeacherRegistration.this, TeacherMain.class));
            // Back from TeacherMain leaves the app instead of returning to registration.
            finishAffinity();
        });
    }
}
