/*
 * Shows two buttons. The teacher button starts TeacherRegistration and the student button starts
 * StudentRegistration, and neither Intent carries extras. The activity does not call finish, so
 * back returns here from either registration screen.
 */
package pk.org.fentaro.autoattendance;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class ProfileTypeSelection extends AppCompatActivity {

    Button btnTeacherProfile;
    Button btnStudentProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_type_selection);

        btnTeacherProfile = findViewById(R.id.btn_teacher_profile);

        btnStudentProfile = findViewById(R.id.btn_student_profile);



        btnTeacherProfile.setOnClickListener(v -> {

            Intent intent = new Intent(ProfileTypeSelection.this, TeacherRegistration.class);

            startActivity(intent);

        });



        btnStudentProfile.setOnClickListener(v -> {

            Intent intent = new Intent(ProfileTypeSelection.this, StudentRegistration.class);

            startActivity(intent);

        });

    }
}
