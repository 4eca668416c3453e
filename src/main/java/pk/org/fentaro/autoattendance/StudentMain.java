/*
 * Shows the student's home screen, which offers two destinations: attendance discovery and the
 * student chat. onCreate sets the action bar colour from the current night-mode flag, looks up two
 * image buttons and two card views, and gives each a click listener. Each destination has two
 * triggers, its image button and its card.
 */
package pk.org.fentaro.autoattendance;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;

import java.util.Objects;

public class StudentMain extends AppCompatActivity {
    ImageButton imageButtonStudentMainAutoAttendance, imageButtonStudentMainChatBox;
    MaterialCardView materialCardViewStudentMainAutoAttendance, materialCardViewStudentMainChatBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_main);

        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits; any value other than
        // YES or NO (such as UNDEFINED) matches no case, so the action bar keeps its theme
        // background.
        switch (this.getBaseContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                // requireNonNull throws if the activity's theme provides no support action bar,
                // instead of failing later with a bare NullPointerException.
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_app_bar)));
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_case)));
                break;
        }

        imageButtonStudentMainAutoAttendance = findViewById(R.id.student_main_auto_attendance_image_button);
        imageButtonStudentMainChatBox = findViewById(R.id.student_main_chat_box_image_button);

        // Each card repeats the action of the button above it, so tapping anywhere on a card also
        // navigates.
        materialCardViewStudentMainAutoAttendance = findViewById(R.id.materialCardView);
        materialCardViewStudentMainChatBox = findViewById(R.id.materialCardView2);

        imageButtonStudentMainAutoAttendance.setOnClickListener(view -> {

            startActivity(new Intent(StudentMain.this, StudentSideDiscovery.class));

        });

        imageButtonStudentMainChatBox.setOnClickListener(view -> {

            startActivity(new Intent(StudentMain.this, ChatStudentSide.class));

        });

        materialCardViewStudentMainAutoAttendance.setOnClickListener(view -> {

            startActivity(new Intent(StudentMain.this, StudentSideDiscovery.class));

        });

        materialCardViewStudentMainChatBox.setOnClickListener(view -> {

            startActivity(new Intent(StudentMain.this, ChatStudentSide.class));

        });

    }
}
