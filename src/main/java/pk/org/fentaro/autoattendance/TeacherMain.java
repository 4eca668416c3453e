/*
 * Teacher home screen. It picks the action-bar colour from the current night-mode setting, then
 * wires four entries (courses, automatic attendance, manual attendance and chat) to their
 * selection screens. Each entry answers to two views, an image button and the card around it, and
 * openOnClick gives both the same target. No state is kept between taps: each tap builds a new
 * Intent and starts the screen.
 */
package pk.org.fentaro.autoattendance;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;

import java.util.Objects;

/**
 * Teacher home screen; each entry opens its screen from either the image button or its enclosing
 * card.
 */
public class TeacherMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_main);

        // Only the night bits of uiMode are compared. When they are undefined, neither case
        // matches and the action bar keeps the background its theme gives it.
        switch (this.getBaseContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                // requireNonNull throws if the theme gives this activity no support action bar, so
                // the screen depends on a theme that has an app bar.
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_app_bar)));
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_case)));
                break;
        }

        // All four entries are wired the same way; to add an entry, pass its button id, its card
        // id and the screen class to start.
        openOnClick(R.id.teacher_main_courses_image_button, R.id.teacher_main_courses_card_view, CurrentEnrollments.class);
        openOnClick(R.id.teacher_main_auto_attendance_image_button, R.id.teacher_main_auto_attendance_card_view, AutoAttendanceClassSelection.class);
        openOnClick(R.id.teacher_main_manual_attendance_image_button, R.id.teacher_main_manual_attendance_card_view, ManualAttendanceClassSelection.class);
        openOnClick(R.id.teacher_main_chat_image_button, R.id.teacher_main_chat_card_view, ChatGroupSelection.class);
    }

    /**
     * Both listeners start the same class, so a tap on the picture and a tap anywhere else on the
     * card behave alike. The card is cast to MaterialCardView, so cardViewId must name such a view
     * in the layout.
     */
    private void openOnClick(int imageButtonId, int cardViewId, Class<?> screen) {
        findViewById(imageButtonId).setOnClickListener(view -> startActivity(new Intent(TeacherMain.this, screen)));
        MaterialCardView cardView = findViewById(cardViewId);
        cardView.setOnClickListener(view -> startActivity(new Intent(TeacherMain.this, screen)));
    }
}
