/*
 * Collects a student ID and name, stores them in private SharedPreferences together with a
 * registered flag, and then opens StudentMain as a fresh task. The register button starts
 * disabled. Two text watchers re-check both fields on every edit and enable the button only when
 * neither field is blank after trimming. The click handler normalises the ID before saving. It
 * then launches StudentMain and finishes every activity below it in the task.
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

public class StudentRegistration extends AppCompatActivity {

    Button studentRegistrationRegisterButton;
    EditText editTextStudentRegistrationStudentId, editTextStudentRegistrationStudentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_registration);

        studentRegistrationRegisterButton                = findViewById(R.id.student_registration_register_button);
        editTextStudentRegistrationStudentId             = findViewById(R.id.student_registration_student_id_edit_text);
        editTextStudentRegistrationStudentName           = findViewById(R.id.student_registration_student_name_edit_text);

        // Both fields start empty, so the button starts in the same disabled state the watchers
        // would choose.
        studentRegistrationRegisterButton.setEnabled(false);
        studentRegistrationRegisterButton.setBackgroundResource(R.drawable.initiate_registration_disabled_button_shape);

        // This file name and the keys written below must match wherever the registration is read
        // back.
        SharedPreferences mPrefs = getSharedPreferences("SharedPreferencesFileNameKey", MODE_PRIVATE);
        // A single editor is created here and reused by every click of the register button.
        SharedPreferences.Editor editor = mPrefs.edit();

        editTextStudentRegistrationStudentId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both fields are read here, not only the one that changed, because one edit can
                // leave the other field blank; for example, ID "  " with name "Ali" trims to
                // length 0, so the button stays disabled.
                if ((editTextStudentRegistrationStudentId.getText().toString().trim().length() == 0) ||
                        (editTextStudentRegistrationStudentName.getText().toString().trim().length() == 0)){

                    studentRegistrationRegisterButton.setEnabled(false);
                    studentRegistrationRegisterButton.setBackgroundResource(R.drawable.initiate_registration_disabled_button_shape);

                } else {
                    studentRegistrationRegisterButton.setEnabled(true);
                    studentRegistrationRegisterButton.setBackgroundResource(R.drawable.initiate_registration_button_shape);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This check mirrors the one in the ID watcher, so the button state stays correct
        // whichever field is edited last.
        editTextStudentRegistrationStudentName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if ((editTextStudentRegistrationStudentId.getText().toString().trim().length() == 0) ||
                        (editTextStudentRegistrationStudentName.getText().toString().trim().length() == 0)){

                    studentRegistrationRegisterButton.setEnabled(false);
                    studentRegistrationRegisterButton.setBackgroundResource(R.drawable.initiate_registration_disabled_button_shape);

                } else {
                    studentRegistrationRegisterButton.setEnabled(true);
                    studentRegistrationRegisterButton.setBackgroundResource(R.drawable.initiate_registration_button_shape);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        studentRegistrationRegisterButton.setOnClickListener(view -> {

            // The ID is trimmed, stripped of space characters and upper-cased, so " ab 12 "
            // becomes "ab 12", then "ab12", then "AB12"; replaceAll(" ", "") removes only plain
            // spaces, not tabs or other whitespace.
            editor.putString("StudentIdKey", editTextStudentRegistrationStudentId.getText().toString().trim().replaceAll(" ", "").toUpperCase());
            // The name keeps its inner spaces and letter case; only leading and trailing
            // whitespace is trimmed.
            editor.putString("StudentNameKey", editTextStudentRegistrationStudentName.getText().toString().trim());
            editor.putBoolean("Student Registration Key", true);
            /** apply() writes the changes asynchronously */
            editor.apply();

            startActivity(new Intent(StudentRegistration.this, StudentMain.class));
            // finishAffinity removes this activity and every one below it in the task, so pressing
            // back from StudentMain cannot return to the registration form.
            finishAffinity();

        });

    }
}
